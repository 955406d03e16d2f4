// Stand-in for the GreenDroid library (a fork) greendroid.widget.QuickActionWidget: a popup
// listing QuickActions; choosing one calls the listener with the action's View and position.
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickActionWidget extends PopupWindow {

    public interface OnQuickActionClickListener {
        void onQuickActionClicked(QuickActionWidget widget, View view, int position);
    }

    private final Context mContext;
    private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
    private OnQuickActionClickListener mOnQuickActionClickListener;

    public QuickActionWidget(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public Context getContext() {
        return mContext;
    }

    public void addQuickAction(QuickAction action) {
        mQuickActions.add(action);
    }

    public void clearAllQuickActions() {
        mQuickActions.clear();
    }

    public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
        mOnQuickActionClickListener = listener;
    }

    public void show(View anchor) {
        ViewGroup container = createContainer();
        for (int i = 0; i < mQuickActions.size(); i++) {
            final View view = mQuickActions.get(i).mView;
            final int position = i;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnQuickActionClickListener != null) {
                        mOnQuickActionClickListener.onQuickActionClicked(QuickActionWidget.this, view, position);
                    }
                    dismiss();
                }
            });
            container.addView(view);
        }
        setContentView(container);
        showAsDropDown(anchor);
    }

    /**
     * Makes the empty group the actions' views are listed in.
     */
    protected abstract ViewGroup createContainer();
}
