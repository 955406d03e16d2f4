// Stand-in for yuku's copy of Android's internal MenuBuilder (used with IconContextMenu): a plain
// list of menu items, kept sorted by their order, that nothing draws on its own.
package yuku.androidsdk.com.android.internal.view.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps menu items in one list sorted by their order value, with each submenu held as another
 * MenuBuilder on its item. Shortcut keys and performIdentifierAction both end in Item.invoke,
 * which reads state that the group setters and item setters have written. No view, presenter or
 * callback is attached, so the items only change when their setters are called.
 */
public class MenuBuilder implements Menu {

    private final Context mContext;
    private final List<Item> mItems = new ArrayList<Item>();
    private boolean mQwertyMode;

    public MenuBuilder(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Walks back from the end past every item with a larger order, so items with equal order keep
     * the order they were added in; with orders 0, 2, 2, adding order 1 lands at index 1. The raw
     * order is compared as it stands, while Android's MenuBuilder first turns the category bits of
     * the order into a category priority and rejects unknown categories.
     */
    private Item addInternal(int groupId, int itemId, int order, CharSequence title) {
        Item item = new Item(groupId, itemId, order, title);
        int index = mItems.size();
        while (index > 0 && mItems.get(index - 1).mOrder > order) {
            index--;
        }
        mItems.add(index, item);
        return item;
    }

    @Override public MenuItem add(CharSequence title) { return addInternal(NONE, NONE, NONE, title); }
    @Override public MenuItem add(int titleRes) { return add(mContext.getText(titleRes)); }
    @Override public MenuItem add(int groupId, int itemId, int order, CharSequence title) { return addInternal(groupId, itemId, order, title); }
    @Override public MenuItem add(int groupId, int itemId, int order, int titleRes) { return add(groupId, itemId, order, mContext.getText(titleRes)); }
    @Override public SubMenu addSubMenu(CharSequence title) { return addSubMenu(NONE, NONE, NONE, title); }
    @Override public SubMenu addSubMenu(int titleRes) { return addSubMenu(mContext.getText(titleRes)); }
    @Override public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) { return addSubMenu(groupId, itemId, order, mContext.getText(titleRes)); }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        Item item = addInternal(groupId, itemId, order, title);
        item.mSubMenu = new SubMenuBuilder(mContext, item);
        return item.mSubMenu;
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivityOptions(caller, specifics, intent, 0);
        if ((flags & FLAG_APPEND_TO_GROUP) == 0) {
            removeGroup(groupId);
        }
        for (ResolveInfo ri : infos) {
            Intent target = new Intent(ri.specificIndex < 0 ? intent : specifics[ri.specificIndex]);
            target.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name));
            MenuItem item = add(groupId, itemId, order, ri.loadLabel(pm)).setIcon(ri.loadIcon(pm)).setIntent(target);
            if (outSpecificItems != null && ri.specificIndex >= 0) {
                outSpecificItems[ri.specificIndex] = item;
            }
        }
        return infos.size();
    }

    @Override
    public void removeItem(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).mItemId == id) {
                mItems.remove(i);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).mGroupId == groupId) {
                mItems.remove(i);
            }
        }
    }

    @Override public void clear() { mItems.clear(); }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (Item item : mItems) {
            if (item.mGroupId == group) {
                item.mCheckable = checkable;
                item.mExclusive = exclusive;
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (Item item : mItems) {
            if (item.mGroupId == group) {
                item.mVisible = visible;
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (Item item : mItems) {
            if (item.mGroupId == group) {
                item.mEnabled = enabled;
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (Item item : mItems) {
            if (item.mVisible) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        for (Item item : mItems) {
            if (item.mItemId == id) {
                return item;
            }
            if (item.mSubMenu != null && item.mSubMenu.findItem(id) != null) {
                return item.mSubMenu.findItem(id);
            }
        }
        return null;
    }

    @Override public int size() { return mItems.size(); }
    @Override public MenuItem getItem(int index) { return mItems.get(index); }

    /**
     * A MenuBuilder is never shown on its own, so there is nothing to close.
     */
    @Override public void close() { }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        Item item = findShortcut(event);
        return item != null && item.invoke();
    }

    @Override public boolean isShortcutKey(int keyCode, KeyEvent event) { return findShortcut(event) != null; }

    private Item findShortcut(KeyEvent event) {
        char key = Character.toLowerCase((char) event.getUnicodeChar());
        for (Item item : mItems) {
            char shortcut = mQwertyMode ? item.mAlphabeticShortcut : item.mNumericShortcut;
            if (key != 0 && item.mEnabled && Character.toLowerCase(shortcut) == key) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        Item item = (Item) findItem(id);
        return item != null && item.invoke();
    }

    @Override public void setQwertyMode(boolean isQwerty) { mQwertyMode = isQwerty; }

    private class Item implements MenuItem {
        final int mGroupId;
        final int mItemId;
        final int mOrder;
        CharSequence mTitle;
        CharSequence mTitleCondensed;
        Drawable mIcon;
        int mIconRes;
        Intent mIntent;
        char mNumericShortcut;
        char mAlphabeticShortcut;
        boolean mCheckable;
        boolean mExclusive;
        boolean mChecked;
        boolean mVisible = true;
        boolean mEnabled = true;
        SubMenuBuilder mSubMenu;
        OnMenuItemClickListener mClickListener;
        OnActionExpandListener mExpandListener;
        View mActionView;
        ActionProvider mActionProvider;
        boolean mActionViewExpanded;

        Item(int groupId, int itemId, int order, CharSequence title) {
            mGroupId = groupId;
            mItemId = itemId;
            mOrder = order;
            mTitle = title;
        }

        /**
         * Android's MenuItemImpl.invoke also asks the menu's callback and the action provider and
         * catches ActivityNotFoundException when starting the intent; this stub does none of
         * these, so an intent that no activity handles throws out of here.
         */
        boolean invoke() {
            if (!mEnabled) {
                return false;
            }
            if (mClickListener != null && mClickListener.onMenuItemClick(this)) {
                return true;
            }
            if (mIntent != null) {
                mContext.startActivity(mIntent);
                return true;
            }
            return false;
        }

        @Override public int getItemId() { return mItemId; }
        @Override public int getGroupId() { return mGroupId; }
        @Override public int getOrder() { return mOrder; }
        @Override public MenuItem setTitle(CharSequence title) { mTitle = title; return this; }
        @Override public MenuItem setTitle(int title) { return setTitle(mContext.getText(title)); }
        @Override public CharSequence getTitle() { return mTitle; }
        @Override public MenuItem setTitleCondensed(CharSequence title) { mTitleCondensed = title; return this; }
        @Override public CharSequence getTitleCondensed() { return mTitleCondensed != null ? mTitleCondensed : mTitle; }
        @Override public MenuItem setIcon(Drawable icon) { mIcon = icon; mIconRes = 0; return this; }
        @Override public MenuItem setIcon(int iconRes) { mIcon = null; mIconRes = iconRes; return this; }

        @Override
        public Drawable getIcon() {
            if (mIcon == null && mIconRes != 0) {
                mIcon = mContext.getDrawable(mIconRes);
            }
            return mIcon;
        }

        @Override public MenuItem setIntent(Intent intent) { mIntent = intent; return this; }
        @Override public Intent getIntent() { return mIntent; }
        @Override public MenuItem setShortcut(char numericChar, char alphaChar) { mNumericShortcut = numericChar; mAlphabeticShortcut = alphaChar; return this; }
        @Override public MenuItem setNumericShortcut(char numericChar) { mNumericShortcut = numericChar; return this; }
        @Override public char getNumericShortcut() { return mNumericShortcut; }
        @Override public MenuItem setAlphabeticShortcut(char alphaChar) { mAlphabeticShortcut = alphaChar; return this; }
        @Override public char getAlphabeticShortcut() { return mAlphabeticShortcut; }
        @Override public MenuItem setCheckable(boolean checkable) { mCheckable = checkable; return this; }
        @Override public boolean isCheckable() { return mCheckable; }

        @Override
        public MenuItem setChecked(boolean checked) {
            if (checked && mExclusive) {
                for (Item other : mItems) {
                    if (other.mGroupId == mGroupId && other.mExclusive) {
                        other.mChecked = false;
                    }
                }
            }
            mChecked = checked;
            return this;
        }

        @Override public boolean isChecked() { return mChecked; }
        @Override public MenuItem setVisible(boolean visible) { mVisible = visible; return this; }
        @Override public boolean isVisible() { return mVisible; }
        @Override public MenuItem setEnabled(boolean enabled) { mEnabled = enabled; return this; }
        @Override public boolean isEnabled() { return mEnabled; }
        @Override public boolean hasSubMenu() { return mSubMenu != null; }
        @Override public SubMenu getSubMenu() { return mSubMenu; }
        @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { mClickListener = listener; return this; }
        @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
        /**
         * The argument is ignored in this stub, unlike Android's MenuItemImpl, which stores it and
         * throws IllegalArgumentException for an invalid value.
         */
        @Override public void setShowAsAction(int actionEnum) { }
        @Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
        @Override public MenuItem setActionView(View view) { mActionView = view; return this; }
        @Override public MenuItem setActionView(int resId) { return setActionView(View.inflate(mContext, resId, null)); }
        @Override public View getActionView() { return mActionView; }
        @Override public MenuItem setActionProvider(ActionProvider actionProvider) { mActionProvider = actionProvider; return this; }
        @Override public ActionProvider getActionProvider() { return mActionProvider; }

        @Override
        public boolean expandActionView() {
            if (mActionView == null || mActionViewExpanded) {
                return false;
            }
            if (mExpandListener == null || mExpandListener.onMenuItemActionExpand(this)) {
                mActionViewExpanded = true;
            }
            return mActionViewExpanded;
        }

        @Override
        public boolean collapseActionView() {
            if (!mActionViewExpanded) {
                return false;
            }
            if (mExpandListener == null || mExpandListener.onMenuItemActionCollapse(this)) {
                mActionViewExpanded = false;
            }
            return !mActionViewExpanded;
        }

        @Override public boolean isActionViewExpanded() { return mActionViewExpanded; }
        @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { mExpandListener = listener; return this; }

        @Override public String toString() { return mTitle != null ? mTitle.toString() : ""; }
    }

    private static class SubMenuBuilder extends MenuBuilder implements SubMenu {
        private final MenuItem mItem;
        CharSequence mHeaderTitle;
        Drawable mHeaderIcon;
        View mHeaderView;

        SubMenuBuilder(Context context, MenuItem item) {
            super(context);
            mItem = item;
        }

        @Override public SubMenu setHeaderTitle(int titleRes) { return setHeaderTitle(getContext().getText(titleRes)); }
        @Override public SubMenu setHeaderTitle(CharSequence title) { mHeaderTitle = title; return this; }
        @Override public SubMenu setHeaderIcon(int iconRes) { return setHeaderIcon(getContext().getDrawable(iconRes)); }
        @Override public SubMenu setHeaderIcon(Drawable icon) { mHeaderIcon = icon; return this; }
        @Override public SubMenu setHeaderView(View view) { mHeaderView = view; return this; }
        @Override public void clearHeader() { mHeaderTitle = null; mHeaderIcon = null; mHeaderView = null; }
        @Override public SubMenu setIcon(int iconRes) { mItem.setIcon(iconRes); return this; }
        @Override public SubMenu setIcon(Drawable icon) { mItem.setIcon(icon); return this; }
        @Override public MenuItem getItem() { return mItem; }
    }
}
