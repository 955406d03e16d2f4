// Stand-in for yuku's IconContextMenu library: a dialog listing a menu's items with their icons
// and titles; choosing one calls the listener with the item.
package yuku.iconcontextmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Builds a new AlertDialog on each show(), with one TextView row per menu item showing its title
 * and its icon on the left, padded 12 dp. A tap hands the listener, if set, the tapped MenuItem
 * and a null info object.
 */
public class IconContextMenu {

    public interface IconContextItemSelectedListener {
        void onIconContextItemSelected(MenuItem item, Object info);
    }

    private final Context mContext;
    private final Menu mMenu;
    private CharSequence mTitle;
    private IconContextItemSelectedListener mListener;
    private AlertDialog mDialog;

    public IconContextMenu(Context context, Menu menu) {
        mContext = context;
        mMenu = menu;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
        mListener = listener;
    }

    public void show() {
        BaseAdapter adapter = new BaseAdapter() {
            @Override public int getCount() { return mMenu.size(); }
            @Override public MenuItem getItem(int position) { return mMenu.getItem(position); }
            @Override public long getItemId(int position) { return mMenu.getItem(position).getItemId(); }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(mContext);
                int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.setCompoundDrawablePadding(padding);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setText(getItem(position).getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), null, null, null);
                return row;
            }
        };
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onIconContextItemSelected(mMenu.getItem(which), null);
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
