// Stand-in for the GreenDroid library (a fork) greendroid.widget.NormalActionBarItem: an
// ActionBar item shown as an image button (a placeholder icon until setDrawable gives one).
package greendroid.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sybevo.android.greendroid.R;

public class NormalActionBarItem extends ActionBarItem {

    @Override
    protected View createItemView() {
        ImageButton button = new ImageButton(mContext);
        button.setId(R.id.gd_action_bar_item);
        return button;
    }

    @Override
    protected void prepareItemView() {
        super.prepareItemView();
        mItemView.setContentDescription(mContentDescription);
        onDrawableChanged();
    }

    @Override
    protected void onDrawableChanged() {
        View button = mItemView.findViewById(R.id.gd_action_bar_item);
        if (button instanceof ImageView) {
            ((ImageView) button).setImageDrawable(mDrawable != null ? mDrawable
                    : mContext.getDrawable(android.R.drawable.ic_menu_more));
        }
    }
}
