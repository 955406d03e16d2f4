// Stand-in for the GreenDroid library (a fork) greendroid.widget.QuickActionBar: a QuickActionWidget
// that lists its actions in one horizontal row.
package greendroid.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class QuickActionBar extends QuickActionWidget {

    public QuickActionBar(Context context) {
        super(context);
    }

    @Override
    protected ViewGroup createContainer() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }
}
