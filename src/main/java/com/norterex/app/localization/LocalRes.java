/*
 * Looks up user-facing strings by key from a dictionary supplied at run time, and keeps a copy of
 * that dictionary on disk. initStringStore keeps the given map in a static field and writes each
 * entry into the private SharedPreferences file PREF_LOC_DICTIONARY. getString reads the in-memory
 * map and falls back to that file only when no map has been set in this process. Both paths give
 * an empty string for a missing key, so callers never get null for an unknown entry. The constants
 * are the keys callers pass to getString.
 */
package com.norterex.app.localization;

import android.content.Context;
import android.content.SharedPreferences;

import com.norterex.app.common.NorterexApplication;

import java.util.Map;

public class LocalRes {

    /**
     * Both methods share this map; it is null until initStringStore runs, and that null is what
     * sends getString to the preferences file.
     */
    private static Map<String, String> strStore;

    /**
     * Its value differs from its name, so code that passes the text TXT_tts_text instead of this
     * constant finds nothing.
     */
    public static final String TXT_tts_text = "TXT_read_txt";

    /**
     * Each constant is a compile-time String constant, so Java copies its value into the classes
     * that use it, and changing a value means recompiling those callers too. Unless a comment says
     * otherwise, a key's value equals the constant's own name.
     */
    public static final String TXT_add_highlight = "TXT_add_highlight";

    public static final String TXT_share = "TXT_share";

    public static final String TXT_note = "TXT_note";

    public static final String TXT_note_page = "TXT_note_page";

    public static final String TXT_link = "TXT_link";

    public static final String TXT_links = "TXT_links";

    public static final String TXT_stop = "TXT_stop";

    public static final String TXT_bookmark = "TXT_bookmark";

    public static final String TXT_cancel = "TXT_cancel";

    public static final String TXT_settings = "TXT_settings";

    public static final String TXT_add_bookmark = "TXT_add_bookmark";

    public static final String TXT_clear = "TXT_clear";

    public static final String TXT_all_layers = "TXT_all_layers";

    public static final String TXT_edit_bookmark = "TXT_edit_bookmark";

    public static final String TXT_delete_bookmark = "TXT_delete_bookmark";

    public static final String TXT_bookmark_added = "TXT_bookmark_added";

    public static final String TXT_notes = "TXT_notes";

    public static final String TXT_highlights = "TXT_highlights";

    public static final String TXT_add_link = "TXT_add_link";

    public static final String TXT_speak = "TXT_speak";

    public static final String TXT_copy_text = "TXT_copy_text";

    public static final String TXT_all_my_students = "TXT_all_my_students";

    public static final String TXT_logout = "TXT_logout";

    public static final String TXT_bookmark_name ="TXT_bookmark_name";

    public static final String TXT_go_to = "TXT_go_to";

    public static final String TXT_page = "TXT_page";

    public static final String TXT_search = "TXT_search";

    public static final String TXT_layers = "TXT_layers";

    public static final String TXT_to_exit_press_again = "TXT_to_exit_press_again";

    public static final String TXT_lock_orientation = "TXT_lock_orientation";

    public static final String TXT_night_mode = "TXT_night_mode";

    public static final String TXT_add_note = "TXT_add_note";

    public static final String TXT_add_and_share_note = "TXT_add_and_share_note";

    public static final String TXT_choose_color = "TXT_choose_color";

    public static final String TXT_main_screen = "TXT_main_screen";

    public static final String TXT_speed_reading = "TXT_speed_reading";

    public static final String TXT_more_settings = "TXT_more_settings";

    public static final String TXT_brightness = "TXT_brightness";

    /**
     * These three keys differ only in their book, chapter or page suffix, and each needs its own
     * dictionary entry.
     */
    public static final String TXT_layers_book_filter = "TXT_layers_book_filter";

    public static final String TXT_layers_chapter_filter = "TXT_layers_chapter_filter";

    public static final String TXT_layers_page_filter  = "TXT_layers_page_filter";

    public static final String TXT_layers_on_page = "TXT_layers_on_page";

    public static final String TXT_filtered = "TXT_filtered";

    public static final String TXT_search_in_book = "TXT_search_in_book";

    public static final String TXT_jump_to_page = "TXT_jump_to_page";

    public static final String TXT_add_link_to_page = "TXT_add_link_to_page";

    public static final String TXT_add_link_to_selection_text = "TXT_add_link_to_selection_text";

    public static final String TXT_cance_add_link = "TXT_cance_add_link";

    public static final String TXT_link_title_placeholder ="TXT_link_title_placeholder";

    public static final String TXT_link_book_layer_title = "TXT_link_book_layer_title";

    public static final String TXT_save = "TXT_save";

    public static final String TXT_save_button = "TXT_save_button";

    public static final String TXT_index_layers = "TXT_index_layers";

    public static final String TXT_settings_bookmark = "TXT_settings_bookmark";

    public static final String TXT_filter_all_bookmarks = "TXT_filter_all_bookmarks";

    public static final String TXT_filter_this_month ="TXT_filter_this_month";

    public static final String TXT_filter_this_year = "TXT_filter_this_year";

    public static final String TXT_filter_all_the_time = "TXT_filter_all_the_time";

    public static final String TXT_filter_oldest_to_newst = "TXT_filter_oldest_to_newst";

    public static final String TXT_filter_newest_to_oldest = "TXT_filter_newest_to_oldest";

    public static final String TXT_filter_bookmarks_with_comment = "TXT_filter_bookmarks_with_comment";

    public static final String TXT_filter_bookmarks_without_comment ="TXT_filter_bookmarks_without_comment";

    public static final String TXT_filter_creates_highlight = "TXT_filter_creates_highlight";

    public static final String TXT_filter_creates_note = "TXT_filter_creates_note";

    public static final String TXT_filter_creates_link = "TXT_filter_creates_link";

    public static final String TXT_filter_this_week = "TXT_filter_this_week";

    public static final String TXT_filter_all_highlights = "TXT_filter_all_highlights";

    public static final String TXT_filter_all_notes = "TXT_filter_all_notes";

    public static final String TXT_filter_all_links = "TXT_filter_all_links";

    public static final String TXT_filter_all_colors = "TXT_filter_all_colors";

    public static final String TXT_filter_today = "TXT_filter_today";

    public static final String TXT_filter_owner = "TXT_filter_owner";

    public static final String TXT_filter_color = "TXT_filter_color";

    public static final String TXT_filter_bookmark_type = "TXT_filter_bookmark_type";

    public static final String TXT_filter_running_order = "TXT_filter_running_order";

    public static final String TXT_filter_order_of = "TXT_filter_order_of";

    public static final String TXT_filter_by = "TXT_filter_by";

    public static final String TXT_filter_date_add = "TXT_filter_date_add";

    public static final String TXT_close = "TXT_close";

    public static final String TXT_no_color = "TXT_no_color";

    public static final String TXT_private_note = "TXT_private_note";

    public static final String TXT_public_note = "TXT_public_note";

    public static final String TXT_delete = "TXT_delete";

    public static final String TXT_show_hide_layers = "TXT_show_hide_layers";

    public static final String TXT_bookmarks = "TXT_bookmarks";

    public static final String TXT_audio = "TXT_audio";

    public static final String TXT_audio_indexes = "TXT_audio_indexes";

    public static final String TXT_add_info_layer = "TXT_add_info_layer";

    public static final String TXT_help = "TXT_help";

    public static final String TXT_settings_of_reader = "TXT_settings_of_reader";

    public static final String TXT_bookshelf = "TXT_bookshelf";

    public static final String TXT_publisher = "TXT_publisher";

    public static final String TXT_empty_data = "TXT_empty_data";

    public static final String TXT_add_share_link = "TXT_add_share_link";

    /**
     * Unlike the keys around it, this value neither starts with TXT_ or ERR_ nor matches the
     * constant's name.
     */
    public static final String ERR_matah_error = "matahError";

    /**
     * The value ends in an underscore, unlike every other key here, so it is not the constant's
     * name as written.
     */
    public static final String ERR_GOOGLE_SSO = "ERR_GOOGLE_SSO_";


    /**
     * The download failure keys share the ERR_download_book_failed prefix, and each one is looked
     * up as a whole, separate key.
     */
    public static final String ERR_download_book_failed_timeout = "ERR_download_book_failed_timeout";

    public static final String ERR_download_book_failed_connection_lost = "ERR_download_book_failed_connection_lost";

    public static final String ERR_download_book_failed_temp_connection_lost = "ERR_download_book_failed_temp_connection_lost";

    public static final String ERR_download_book_failed_file_not_found = "ERR_download_book_failed_file_not_found";

    public static final String ERR_download_book_failed_permission_denied = "ERR_download_book_failed_permission_denied";

    public static final String ERR_download_book_failed_duplicate_transaction = "ERR_download_book_failed_duplicate_transaction";

    public static final String ERR_download_book_failed_book_downloaded_by_other_device = "ERR_download_book_failed_book_downloaded_by_other_device";

    /**
     * A lookup for one of the more specific keys above never falls back to this one, because
     * getString matches whole keys only.
     */
    public static final String ERR_download_book_failed = "ERR_download_book_failed";

    public static final String TXT_update_app_version = "TXT_update_app_version";

    public static final String TXT_update_app_version_later  = "TXT_update_app_version_later";

    /**
     * These two keys use an Error_ prefix rather than ERR_, and their values keep that spelling.
     */
    public static final String Error_GeneralError = "Error_GeneralError";

    public static final String Error_NoInternetConnection ="Error_NoInternetConnection";

    /**
     * The Android Q title key is declared here, while its body and both Android P keys come near
     * the end of the class; declaration order has no effect on lookups.
     */
    public static final String TXT_Message_Android_Q_Title = "TXT_Message_Android_Q_Title";

    public static final String TXT_messages = "TXT_messages";

    public static final String TXT_allInboxMessages = "TXT_allInboxMessages";

    public static final String TXT_sentMessages ="TXT_sentMessages";

    public static final String TXT_archives_books = "TXT_archives_books";

    public static final String TXT_booksDownload = "TXT_booksDownload";

    public static final String TXT_booksWaiting = "TXT_booksWaiting";

    public static final String TXT_assignments = "TXT_assignments";

    public static final String TXT_new_assignments = "TXT_new_assignments";

    public static final String TXT_feedback_assignments = "TXT_feedback_assignments";

    public static final String TXT_archive_assignments = "TXT_archive_assignments";

    public static final String TXT_answers = "TXT_answers";

    public static final String TXT_book = "TXT_book";

    public static final String TXT_contacts = "TXT_contacts";

    public static final String TXT_groups_management = "TXT_groups_management";

    public static final String TXT_my_groups = "TXT_my_groups";

    public static final String TXT_books = "TXT_books";

    public static final String TXT_videos = "TXT_videos";

    public static final String TXT_staffMessages = "TXT_staffMessages";

    public static final String TXT_studentsMessages = "TXT_studentsMessages";

    public static final String TXT_systemMessages = "TXT_systemMessages";

    public static final String TXT_homeworkMessages = "TXT_homeworkMessages";

    /**
     * Month keys run January to December with one constant each, so month-name lookups need twelve
     * dictionary entries.
     */
    public static final String TXT_january = "TXT_january";

    public static final String TXT_february = "TXT_february";

    public static final String TXT_march = "TXT_march";

    public static final String TXT_april = "TXT_april";

    public static final String TXT_may = "TXT_may";

    public static final String TXT_june = "TXT_june";

    public static final String TXT_july = "TXT_july";

    public static final String TXT_august = "TXT_august";

    public static final String TXT_september = "TXT_september";

    public static final String TXT_october = "TXT_october";
    public static final String TXT_november = "TXT_november";

    public static final String TXT_december = "TXT_december";

    public static final String TXT_timetable = "TXT_timetable";

    public static final String TXT_shared = "TXT_shared";

    public static final String TXT_private = "TXT_private";

    public static final String TXT_share_groups = "TXT_share_groups";

    public static final String TXT_table_of_content ="TXT_table_of_content";

    public static final String TXT_school_site = "TXT_school_site";

    public static final String TXT_school = "TXT_school";

    public static final String TXT_main = "TXT_main";

    public static final String TXT_filters = "TXT_filters";

    public static final String TXT_composeMessage = "TXT_composeMessage";

    /**
     * Body keys for the Android Q and P messages; the Q title is declared earlier.
     */
    public static final String TXT_Message_Android_Q_Body = "TXT_Message_Android_Q_Body";

    public static final String TXT_Message_Android_P_Title =  "TXT_Message_Android_P_Title";

    public static final String TXT_Message_Android_P_Body =  "TXT_Message_Android_P_Body";


    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show up in getString
     * but are not written to the preferences file.
     */
    public static void initStringStore(Map<String, String> dictionary) {
        strStore = dictionary;

        // Needs a non-null dictionary and app context; if either is null, a NullPointerException
        // is thrown before anything is saved.
        Context context = NorterexApplication.getAppContext();
        // getString uses the same file name and private mode, so the two must change together.
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_LOC_DICTIONARY", Context.MODE_PRIVATE).edit();
        // Entries are added on top of what the file already holds; keys from an earlier dictionary
        // that are missing from this one are not removed.
        for (String key : strStore.keySet()) {
            editor.putString(key, strStore.get(key));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this call does not block on file I/O.
        editor.apply();
    }

    /**
     * Returns the text for a key, or an empty string when the key is unknown or there is nowhere
     * to read from.
     */
    public static String getString(String key) {
        // With no map set in this process, the text saved by an earlier initStringStore call is
        // read from the file instead.
        if (strStore == null) {
            Context context = NorterexApplication.getAppContext();
            // Without a context there is no file to read, so the lookup gives an empty string.
            if (context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("PREF_LOC_DICTIONARY", Context.MODE_PRIVATE);
                // A key that was never saved returns the default empty string.
                return sharedPreferences.getString(key, "");
            }
            return "";
        }
        // Once a map is set, only the map is consulted: a key missing from it returns an empty
        // string even if the file still holds an older entry for it.
        String value = strStore.get(key);
        return value == null ? "" : value;
    }
}
