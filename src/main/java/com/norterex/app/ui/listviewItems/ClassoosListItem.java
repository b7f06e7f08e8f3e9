/*
 * Holds one list-view entry: two icon ids, a display name and a web-app action string.
 */
package com.norterex.app.ui.listviewItems;

import java.util.UUID;

public class ClassoosListItem {
    public static final int NO_ICON = -1;
    /**
     * Built by the no-arg constructor, so its icons stay NO_ICON, its name empty, its action null
     * and its item id 0.
     */
    public static final ClassoosListItem SEPERATOR = new ClassoosListItem();
    private int mIconId = NO_ICON;
    private int mWhiteIconId = NO_ICON;
    private String mItemName = "";
    private String mWebappAction;

    public enum MenuAction {NAVIGATE_WEB_APP, ACTION};

    private int mItemID;


    public ClassoosListItem() {
        mItemName = "";
    }

    public ClassoosListItem(int iconId, int whiteIconId, String itemName, String webappAction) {
        this.mIconId = iconId;
        mWhiteIconId = whiteIconId;
        mItemName = itemName;
        this.mWebappAction = webappAction;
        // A random UUID's hashCode folds 128 bits into an int, so two items can still share an id.
        mItemID = UUID.randomUUID().hashCode();
    }

    public int getIconId() {
        return mIconId;
    }
    public int getWhiteIconId() {
        return mWhiteIconId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getmWebappAction() {
        return mWebappAction;
    }

    public int getItemID() {
        return mItemID;
    }

}
