// Stand-in for the GreenDroid library (a fork) greendroid.widget.LoaderActionBarItem: an image
// button that gives way to a progress spinner while loading.
package greendroid.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sybevo.android.greendroid.R;

public class LoaderActionBarItem extends NormalActionBarItem {

    private boolean mLoading = false;
    private View mButton;
    private ProgressBar mProgressBar;

    @Override
    protected View createItemView() {
        if (mDrawable == null) {
            mDrawable = mContext.getDrawable(android.R.drawable.ic_menu_rotate);
        }
        FrameLayout frame = new FrameLayout(mContext);
        mButton = super.createItemView();
        frame.addView(mButton);
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setId(R.id.gd_action_bar_item_progress_bar);
        mProgressBar.setVisibility(View.GONE);
        frame.addView(mProgressBar);
        return frame;
    }

    @Override
    protected void onItemClicked() {
        super.onItemClicked();
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        if (loading != mLoading) {
            getItemView();
            mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            mButton.setVisibility(loading ? View.GONE : View.VISIBLE);
            mLoading = loading;
        }
    }
}
