// Stand-in for the GreenDroid library (a fork) greendroid.widget.ActionBarItem: an item of the
// ActionBar whose view is made once by createItemView and prepareItemView.
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ActionBarItem {

    public enum Type {
        List
    }

    protected Drawable mDrawable;
    protected CharSequence mContentDescription;
    protected View mItemView;
    protected Context mContext;
    protected ActionBar mActionBar;
    private int mItemId;

    void setActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
        mContext = actionBar.getContext();
    }

    public ActionBarItem setDrawable(int drawableId) {
        mDrawable = mContext.getDrawable(drawableId);
        if (mItemView != null) {
            onDrawableChanged();
        }
        return this;
    }

    public ActionBarItem setContentDescription(CharSequence contentDescription) {
        mContentDescription = contentDescription;
        if (mItemView != null) {
            mItemView.setContentDescription(contentDescription);
        }
        return this;
    }

    protected void onDrawableChanged() {
    }

    void setItemId(int itemId) {
        mItemId = itemId;
    }

    public int getItemId() {
        return mItemId;
    }

    public View getItemView() {
        if (mItemView == null) {
            mItemView = createItemView();
            prepareItemView();
        }
        return mItemView;
    }

    protected abstract View createItemView();

    protected void prepareItemView() {
    }

    protected void onItemClicked() {
    }
}
