// Stand-in for the GreenDroid library (a fork) greendroid.app.GDActivity: its window shows the
// ActionBar (title and items) above the content set by setActionBarContentView.
package greendroid.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity {

    private ActionBar mActionBar;
    private FrameLayout mContentView;

    public ActionBar getActionBars() {
        ensureLayout();
        return mActionBar;
    }

    public void setActionBarContentView(int resID) {
        ensureLayout();
        mContentView.removeAllViews();
        getLayoutInflater().inflate(resID, mContentView);
    }

    public void setActionBarContentView(View view) {
        ensureLayout();
        mContentView.removeAllViews();
        mContentView.addView(view);
    }

    /**
     * Called when an item of the action bar is clicked; returns true when the click was handled.
     */
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getActionBars().setTitle(title);
    }

    private void ensureLayout() {
        if (mActionBar != null) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mActionBar = new ActionBar(this);
        mActionBar.setTitle(getTitle());
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int position) {
                onHandleActionBarItemClick(mActionBar.getItem(position), position);
            }
        });
        mContentView = new FrameLayout(this);
        root.addView(mActionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }
}
