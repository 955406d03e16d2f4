// Stand-in for the GreenDroid library (a fork) greendroid.widget.QuickAction: one action of a
// QuickActionWidget, shown as the View it is given.
package greendroid.widget;

import android.view.View;

public class QuickAction {

    final View mView;

    public QuickAction(View view) {
        mView = view;
    }
}
