/*
 * Static UI helpers shared across the app, with state that init(Context) must set before the rest
 * is used. init stores the context, decodes the note and annotation icons into a bitmap cache
 * keyed by drawable id, and reads ANNOT_SIZE. Later, getColor, initButton and getBitmap read that
 * state. getBitmap turns highlights into a cached icon: one highlight gets an icon chosen by its
 * color and shared flag, and two or more get the multi icon. The many layout getters read the
 * "ui_direction" preference on every call and return an LTR or RTL layout id; any stored value
 * other than "ltr" counts as RTL. The class also sets up WebViews, shows a one-button dialog on
 * the UI thread, and holds the selected main-menu item in memory.
 */
package com.norterex.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.reader.data.Highlight;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class will provide support for functions that initialize the UI according
 * to the page direction, LTR or RTL.
 */
public class UiUtils {

    /**
     * Log tag for the WebView setup messages in this class.
     */
    private static final String TAG = "UiUtils";

    /**
     * Only this exact, case-sensitive value in the "ui_direction" preference selects LTR.
     */
    private static final String DIR_LTR = "ltr";

    public static final int LINK_X_OFFSET = 120;
    public static final int PAGE_Y_TOP_OFFSET = 100;

    public static final int NOTE_ICON_WIDTH = 30;
    /**
     * Starts at 0 and stays 0 until init reads it from an integer resource; it is rewritten on
     * every init call.
     */
    public static int ANNOT_SIZE;

    /**
     * Stays null until init runs, so getColor and the RTL branch of initButton depend on init
     * having been called.
     */
    private static Context sContext;
    /**
     * Keyed by drawable resource id, and only the ids put in init are present. Hashtable rejects
     * null values, so each listed drawable must decode to a bitmap or init throws.
     */
    private static Hashtable<Integer, Bitmap> sIcons;

    /**
     * Kept only in static memory and starts empty, so it is lost when the process ends.
     */
    private static String mMainMenuSelectedItem = "";


    /**
     * Decodes every icon up front. A second call replaces both the stored context and the whole
     * icon cache.
     */
    public static void init(Context c) {
        sContext = c;
        // A fresh table on each call drops any bitmaps decoded by an earlier init.
        sIcons = new Hashtable<Integer, Bitmap>();
        // this is for sharing mode
        sIcons.put(R.drawable.note_yellow_shared, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_yellow_shared));
        sIcons.put(R.drawable.note_green_shared, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_green_shared));
        sIcons.put(R.drawable.note_orange_shared, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_orange_shared));
        sIcons.put(R.drawable.note_blue_shared, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_blue_shared));
        sIcons.put(R.drawable.note_pink_shared, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_pink_shared));
        sIcons.put(R.drawable.note_no_color_shared, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_no_color_shared));

        sIcons.put(R.drawable.note_yellow, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_yellow));
        sIcons.put(R.drawable.note_green, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_green));
        sIcons.put(R.drawable.note_orange, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_orange));
        sIcons.put(R.drawable.note_blue, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_blue));
        sIcons.put(R.drawable.note_pink, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_pink));
        sIcons.put(R.drawable.note_no_color, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_no_color));

        // getBitmap returns this icon whenever two or more highlights share one spot.
        sIcons.put(R.drawable.note_multi, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.note_multi));
        sIcons.put(R.drawable.link_blue_icon, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.link_blue_icon));

        // load annotation icons
        sIcons.put(R.drawable.icon_audio_mobile, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_audio_mobile));
        sIcons.put(R.drawable.icon_audio_tablet, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_audio_tablet));
        sIcons.put(R.drawable.icon_audio_play_tablet, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_audio_play_tablet));
        sIcons.put(R.drawable.icon_audio_play_mobile, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_audio_play_mobile));

        sIcons.put(R.drawable.icon_assignment_mobile, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_assignment_mobile));
        sIcons.put(R.drawable.icon_assignment_tablet, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_assignment_tablet));
        sIcons.put(R.drawable.icon_link_mobile, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_link_mobile));
        sIcons.put(R.drawable.icon_link_tablet, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_link_tablet));
        sIcons.put(R.drawable.icon_video_mobile, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_video_mobile));
        sIcons.put(R.drawable.icon_video_tablet, BitmapFactory.decodeResource(sContext.getResources(), R.drawable.icon_video_tablet));

        // annotation icon size
        ANNOT_SIZE = sContext.getResources().getInteger(R.integer.anno_size_for_tron_new_ver);
    }

    /**
     * Resolves a color resource id to its ARGB int through the context stored by init.
     */
    public static int getColor(int color) {
        return ContextCompat.getColor(sContext, color);
    }

    /**
     * Returns null for any id that init did not load.
     */
    public static Bitmap getIconByDrawableId(int id) {
        return sIcons.get(id);
    }

    /**
     * Tries the highlight color against five popup button colors in order, and the first exact int
     * match wins. The shared flag picks the shared icon family. Example: a shared highlight whose
     * color equals btn3 gives note_green_shared. The same color unshared gives note_green.
     */
    public static int getDrawableIdForHighlight(Context context, Highlight h) {
        // This default covers a null highlight and an unshared highlight whose color matches no
        // button.
        int res = R.drawable.note_no_color;

        if (h != null) {
            if(h.mIsShared){
                if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn1_color)) {
                    res = R.drawable.note_yellow_shared;
                } else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn2_color)) {
                    res = R.drawable.note_orange_shared;
                }else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn3_color)) {
                    res = R.drawable.note_green_shared;
                } else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn4_color)) {
                    res = R.drawable.note_blue_shared;
                } else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn5_color)) {
                    res = R.drawable.note_pink_shared;
                }else{
                    // Shared highlights with an unmatched color get their own no-color icon rather
                    // than the default.
                    res = R.drawable.note_no_color_shared;
                }

            }else {
                if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn1_color)) {
                    res = R.drawable.note_yellow;
                } else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn2_color)) {
                    res = R.drawable.note_orange;
                }else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn3_color)) {
                    res = R.drawable.note_green;
                } else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn4_color)) {
                    res = R.drawable.note_blue;
                } else if (h.mColor == Utils.getColorAsInt(context, R.color.mark_popup_btn5_color)) {
                    res = R.drawable.note_pink;
                }
            }
        }

        return res;
    }

    /**
     * Merges the stored annotations with the optional new highlight and picks one icon from the
     * cache. Example: one annotation plus a non-null mNew makes two entries, which gives
     * note_multi. A single annotation with a null mNew goes through getDrawableIdForHighlight.
     * Colors are compared through the application context, not the caller's.
     */
    public static Bitmap getBitmap(Highlight mNew, List<Highlight> annotations) {
        // manage note mode icon ...
        if (mNew == null && (annotations == null || annotations.size() == 0)) {
            // Nothing to draw: no new highlight and no annotations.
            return null;
        }

        int resId = 0;
        // The caller's list is copied so that adding mNew never changes it.
        List<Highlight> temp = new ArrayList<Highlight>();
        if (annotations != null) {
            temp.addAll(annotations);
        }
        if (mNew != null) {
            temp.add(mNew);
        }
        // After the early return, temp holds at least one entry, so resId is always set before the
        // lookup.
        if (temp.size() == 1) {
            // only one highlight in here
            resId = getDrawableIdForHighlight(NorterexApplication.getAppContext(), temp.get(0));
        } else if (temp.size() > 1) {
            // multiple highlights in here
            resId = R.drawable.note_multi;
        }

        // Before using the below code (sIcons Hash table) be sure to
        // add the drawable to the sIcons in the init function, we cannot
        // get the drawable using resId directly.
        Bitmap resBitmap = getIconByDrawableId(resId);
        return resBitmap;
    }


    /**
     * Sets up a WebView for pages that call back into Java. It turns on JavaScript, DOM storage,
     * the database and the 16 MiB app cache, plus file access. context may be null, in which case
     * the paths fall back to a fixed package name.
     */
    public static void initWebView(Context context, WebView webView, Object functions) {
        final int api = Build.VERSION.SDK_INT;
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes the functions object to page scripts as the global "cpjs". Per WebView rules it
        // becomes visible only on the next page load, so it must be added before loading.
        webView.addJavascriptInterface(functions, "cpjs");
        s.setDomStorageEnabled(true);
        // Used only to build the database path below.
        String packageName = (context != null) ? context.getPackageName() : "com.norterex.android.app";
        s.setDatabaseEnabled(true);
        s.setDatabasePath("/data/data/" + packageName + "/databases/");

        // 16 * 1024 * 1024 = 16,777,216 bytes.
        s.setAppCacheMaxSize(16 * 1024 * 1024);
        // With a null context, the cache path is built by hand from the fixed package name instead
        // of the app cache directory.
        s.setAppCachePath((context != null) ? context.getCacheDir().getAbsolutePath() : "/data/user/0/" + "com.norterex.android.app" + "/cache");
        s.setAllowFileAccess(true);
        s.setAppCacheEnabled(true);
        s.setLightTouchEnabled(false);
        s.setSupportZoom(false);

        // On KitKat and later, cached resources are used even when stale, and the network is hit
        // only on a cache miss.
        if (api >= android.os.Build.VERSION_CODES.KITKAT) {
            s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Remote content debugging is on only for builds flagged debuggable in their
            // ApplicationInfo. A null context turns it off.
            WebView.setWebContentsDebuggingEnabled(context != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            KsLog.i(TAG, "WebView settings, CacheMode Set to LOAD_CACHE_ELSE_NETWORK");
        }

        if (api >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode leaves it to WebView to decide, per content type, whether
            // insecure subresources may load into a secure page.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            KsLog.i(TAG, "WebView settings, MIXED_CONTENT_COMPATIBILITY_MODE set");
        }

        s.setSavePassword(false);
        s.setLightTouchEnabled(false);
        s.setSupportZoom(false);

        // Make sure we don't see the inner scroll bars.
        webView.setScrollContainer(false);
        // Scroll bars stay hidden in both directions, together with turning off the scroll
        // container above.
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Long clicks are turned off, and cancelLongPress drops any long press already pending.
        webView.setLongClickable(false);
        webView.cancelLongPress();

    }

    /**
     * Same setup as initWebView, with three differences: context must not be null because there is
     * no fallback, the cache mode is LOAD_DEFAULT on every API level, and content debugging is
     * never toggled.
     */
    public static void initWebViewForDefaultCache(Context context, WebView webView, Object functions) {
        final int api = Build.VERSION.SDK_INT;
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(functions, "cpjs");
        s.setDomStorageEnabled(true);
        String packageName = context.getPackageName();
        s.setDatabaseEnabled(true);
        String databasePath = "/data/data/" + packageName + "/databases/";
        s.setDatabasePath(databasePath);

        s.setAppCacheMaxSize(16 * 1024 * 1024);
        s.setAppCachePath(context.getCacheDir().getAbsolutePath());
        s.setAllowFileAccess(true);
        s.setAppCacheEnabled(true);
        s.setLightTouchEnabled(false);
        s.setSupportZoom(false);
        // LOAD_DEFAULT follows normal HTTP cache rules instead of preferring stale cached copies.
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        KsLog.i(TAG, "WebView settings, CacheMode Set to LOAD_DEFAULT");

        if (api >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            KsLog.i(TAG, "WebView settings, MIXED_CONTENT_COMPATIBILITY_MODE set");
        }

        s.setSavePassword(false);
        s.setLightTouchEnabled(false);
        s.setSupportZoom(false);

        // Make sure we don't see the inner scroll bars.
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLongClickable(false);
        webView.cancelLongPress();

    }

    /**
     * Posts to the UI thread, so any thread may call it. title and msg are string resource ids. A
     * null activity shows nothing.
     */
    public static void createDialog(final Activity activity, final int title, final int msg, final boolean exit_if_cancel) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                AlertDialog.Builder pleaseWaitDialog = new AlertDialog.Builder(activity);
                pleaseWaitDialog.setTitle(title);
                pleaseWaitDialog.setMessage(msg);
                // The single button dismisses the dialog, then closes the activity only when
                // exit_if_cancel is true. Dismissing with Back leaves the activity open, because
                // only this listener calls finish.
                pleaseWaitDialog.setPositiveButton(R.string.no_network_dialog_btn, (dialog, which) -> {
                    dialog.dismiss();
                    if (exit_if_cancel) {
                        activity.finish();
                    }
                });
                pleaseWaitDialog.create().show();
            });
        }
    }

    /**
     * Reads the preference on every call, so a direction change applies to the next layout
     * request. A missing or null value compares unequal to DIR_LTR and gives RTL.
     */
    public static UiDirection getUiDirection() {
        if (DIR_LTR.equals(KsSharedPrefs.INSTANCE.getString("ui_direction"))) {
            return UiDirection.LTR;
        }
        // RTL is default !
        return UiDirection.RTL;
    }

    public static boolean isRTL() {
        return getUiDirection() == UiDirection.RTL;
    }

    public static boolean isLTR() {
        return getUiDirection() == UiDirection.LTR;
    }

    /**
     * Returns R.layout.browsing_layout_rtl for both directions.
     */
    public static int getBrowserActivity() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.browsing_layout_rtl;
        }

        return R.layout.browsing_layout_rtl;
    }

    /**
     * The layout getters below all follow one pattern: the _ltr layout when the direction is LTR,
     * otherwise the RTL or unsuffixed layout.
     */
    public static int getListHeaderLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.list_header_ltr;
        }

        return R.layout.list_header;
    }

    public static int getMainManuItemLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.list_group_ltr;
        }

        return R.layout.list_group_rtl;
    }

    public static int getMainManuChildItemLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.list_item_ltr;
        }

        return R.layout.list_item_rtl;
    }

    public static int getReaderLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.main_ltr;
        }

        return R.layout.main_rtl;
    }

    public static int getActionBarLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.reader_action_bar_ltr;
        }

        return R.layout.reader_action_bar_rtl;
    }

    /**
     * Also logs the chosen direction under the tag "getTocLayout".
     */
    public static int getTocLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            KsLog.d("getTocLayout", "ltr");
            return R.layout.toc_title_ltr;
        }
        KsLog.d("getTocLayout", "rtl");

        return R.layout.toc_title_rtl;
    }

    public static int getLinkIndexItem() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.link_list_item_ltr;
        }

        return R.layout.link_list_item;
    }

    public static int getSettingsWindowLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.settings_screen_ltr;
        }

        return R.layout.settings_screen_rtl;
    }

    public static int getSearchDialogLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.search_results_ltr;
        }
        return R.layout.search_results_rtl;
    }

    public static int getNoteEditorLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.note_edit_dialog_ltr;
        }

        return R.layout.note_edit_dialog_rtl;
    }

    public static int getWebBrowserLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.internal_web_browser_ltr;
        }

        return R.layout.internal_web_browser_rtl;
    }


    public static int getBookmarkAddLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.bookmark_dialog_ltr;
        }

        return R.layout.bookmark_dialog_rtl;
    }

    public static int getAddLinkAndSharingDialog() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.add_link_and_sharing_ltr;
        }

        return R.layout.add_link_and_sharing_rtl;
    }

    // Sharing screen
    public static int getSharingGroupItem() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.sharing_group_item_ltr;
        }

        return R.layout.sharing_group_item;
    }

    public static int getLinkDisplay() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.link_display_ltr;
        }

        return R.layout.link_display;
    }

    public static int getBookReaderSlideManuItem() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.book_reader_slide_manu_item_ltr;
        }
        return R.layout.book_reader_slide_manu_item;
    }

    // Internal blue bar
    public static int getInternalBlueBar() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.internal_blue_bar_layout_ltr;
        }
        return R.layout.internal_blue_bar_layout;
    }

    public static int getAddNoteAndSharing() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.add_note_and_sharing_ltr;
        }
        return R.layout.add_note_and_sharing_rtl;
    }

    /**
     * Returns the same pair of layouts as getAddLinkAndSharingDialog.
     */
    public static int getAddLinkLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.add_link_and_sharing_ltr;
        }
        return R.layout.add_link_and_sharing_rtl;
    }

    // mobile ui
    public static int getReaderViewPagerLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.book_reader_view_pager_mobile_ltr;
        }
        return R.layout.book_reader_view_pager_mobile;
    }

    public static int getNoteItem() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.note_item_mobile_ltr;
        }
        return R.layout.note_item_mobile;
    }

    public static int getHighlightsItemForMobileLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.highlight_item_mobile_ltr;
        }
        return R.layout.highlight_item_mobile;
    }

    public static int getBookmarkItemForMobileLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.bookmark_item_mobile_ltr;
        }
        return R.layout.bookmark_item_mobile;
    }

    public static int getListViewFragment() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.mobile_list_view_fragment_ltr;
        }
        return R.layout.mobile_list_view_fragment;
    }

    public static int getAudioItemForMobileLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.audio_item_ltr;
        }
        return R.layout.audio_item_rtl;
    }

    public static int getGoToPageForMobileLayout() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.go_to_page_mobile_ltr;
        }
        return R.layout.go_to_page_mobile_rtl;
    }

    public static int getFilterItem() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.filter_item_ltr;
        }
        return R.layout.filter_item_rtl;
    }

    public static int getTocItem() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.toc_item_ltr;
        }
        return R.layout.toc_item_rtl;
    }

    /**
     * Puts the icon on the side where text starts for the current direction. RTL loads it through
     * the stored context onto the right. LTR loads it through r with a fresh theme onto the left.
     * The label comes from LocalRes by key.
     */
    public static void initButton(Resources r, Button btn, int res, String key) {
        Drawable drawableLeft = null;
        Drawable drawableRight = null;

        if (isRTL()) {
            drawableRight = ContextCompat.getDrawable(sContext, res);
        } else {
            drawableLeft = ResourcesCompat.getDrawable(r, res, r.newTheme());
        }

        // One side is always null, so only one icon shows, drawn at its intrinsic size.
        btn.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);
        btn.setText(LocalRes.getString(key));
    }

    /**
     * Holds any string, null included, with no check. getManuItemSelected returns it unchanged.
     */
    public static void setManuItemSelected(String value) {
        mMainMenuSelectedItem = value;
    }

    public static String getManuItemSelected() {
        return mMainMenuSelectedItem;
    }

    /**
     * Maps a color int to a name. -1 (0xFFFFFFFF, opaque white) is checked before the five button
     * colors, so it always reads "WHITE". Example: a color equal to btn5 gives "PURPLE", and any
     * unmatched color gives "WITHOUT_COLOR".
     */
    public static String getColorAsString(Context context, int color) {
        String res;
        if (color == -1) {
            res = "WHITE";
        } else if (color == Utils.getColorAsInt(context, R.color.mark_popup_btn1_color)) {
            res = "YELLOW";
        } else if (color == Utils.getColorAsInt(context, R.color.mark_popup_btn2_color)) {
            res = "ORANGE";
        } else if (color == Utils.getColorAsInt(context, R.color.mark_popup_btn3_color)) {
            res = "GREEN";
        } else if (color == Utils.getColorAsInt(context, R.color.mark_popup_btn4_color)) {
            res = "BLUE";
        } else if (color == Utils.getColorAsInt(context, R.color.mark_popup_btn5_color)) {
            res = "PURPLE";
        } else {
            res = "WITHOUT_COLOR";
        }
        return res;
    }

    public static int getStickyHeaderItem() {
        if (getUiDirection() == UiDirection.LTR) {
            return R.layout.sticky_header_ltr;
        }

        return R.layout.sticky_header;
    }

    /**
     * Shrinks text by dividing its current pixel size by scale. Example: 30px with scale 1.5
     * becomes 20px. getTextSize returns pixels, so the size is set back in PX units. A scale of
     * 1.0 or less, or a null view, leaves the text as it is. Calling again shrinks it again, for
     * example 20px becomes 13.33px.
     */
    public static void setFontSize(TextView myText, float scale) {
        try {
            if (scale > 1.0 && myText != null) {
                float defaultSize = myText.getTextSize();
                myText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (defaultSize / scale));
            }
        } catch (NumberFormatException e) {
            // reset the stored font scale
            KsSharedPrefs.INSTANCE.putString("font_scale", "1.0", true);
        }
    }

    /**
     * One layout for both directions.
     */
    public static int getInternalListViewPage() {
        return R.layout.filter_layout;
    }

    /**
     * The two reading directions. RTL is the fallback whenever the preference is not "ltr".
     */
    public enum UiDirection {
        LTR,
        RTL
    }
}
