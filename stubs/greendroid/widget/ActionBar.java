// Stand-in for the GreenDroid library (a fork) greendroid.widget.ActionBar: a horizontal bar with
// a title and item views; a click on an item is reported by its position.
package greendroid.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LinearLayout {

    public enum Type {
        Normal, Dashboard, Empty, ImageLeftTextRight, ImageLeftImageRight
    }

    public interface OnActionBarListener {
        void onActionBarItemClicked(int position);
    }

    private final TextView mTitleView;
    private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
    private OnActionBarListener mOnActionBarListener;

    private final OnClickListener mClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mItems.size(); i++) {
                ActionBarItem item = mItems.get(i);
                if (v == item.getItemView() || v == item.getItemView().findViewById(R.id.gd_action_bar_item)) {
                    item.onItemClicked();
                    if (mOnActionBarListener != null) {
                        mOnActionBarListener.onActionBarItemClicked(i);
                    }
                    return;
                }
            }
        }
    };

    public ActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setSingleLine(true);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Every type is drawn alike here: the title, then the items.
     */
    public void setType(Type type) {
    }

    public void setOnActionBarListener(OnActionBarListener listener) {
        mOnActionBarListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public ActionBarItem addItem(ActionBarItem.Type type, int itemId) {
        // GreenDroid gives the item the type's own drawable and description; this stub sets no
        // drawable, so the placeholder icon shows, and uses the type's name as description.
        ActionBarItem item = newActionBarItem(NormalActionBarItem.class);
        item.setContentDescription(type.name());
        return addItem(item, itemId);
    }

    public ActionBarItem addItem(ActionBarItem item, int itemId) {
        if (item.mActionBar == null) {
            item.setActionBar(this);
        }
        item.setItemId(itemId);
        View itemView = item.getItemView();
        View clickable = itemView.findViewById(R.id.gd_action_bar_item);
        (clickable != null ? clickable : itemView).setOnClickListener(mClickHandler);
        addView(itemView);
        mItems.add(item);
        return item;
    }

    public ActionBarItem getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    public void removeItem(int position) {
        if (position >= 0 && position < mItems.size()) {
            removeView(mItems.remove(position).getItemView());
        }
    }

    public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
        try {
            ActionBarItem item = klass.newInstance();
            item.setActionBar(this);
            return item;
        } catch (Exception e) {
            throw new IllegalArgumentException("The given klass must have a default constructor", e);
        }
    }
}
