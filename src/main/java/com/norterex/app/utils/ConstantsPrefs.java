/*
 * Holds string constants that name stored settings: a few preference file names (the PREF_FILE
 * ones) and the keys of individual values. The class has no behavior. Its use is to give every
 * reader and writer of a setting the same spelling, since a value written under one string can
 * only be read back under that same string.
 */
package com.norterex.app.utils;

/**
 * Renaming a constant is harmless, because callers refer to the Java name. Changing a string value
 * changes the stored key, and anything saved under the old string would no longer be found.
 */
public class ConstantsPrefs {
    public static final String APP_MANIFEST_VERSION = "app_manifest_version";
    public static final String APP_VERSION = "application_version";

    /**
     * PREF_FILE and the PREF_FILE_FOR_ constants name files rather than keys. Nothing in this
     * class ties a key to the file it belongs in, so that pairing rests with the caller.
     */
    public static final String PREF_FILE = "MainReaderBookManager";
    public static final String PREF_FILE_FOR_APP_MANIFEST_VERSION = "pref_file_for_app_manifest_version";

    public static final String IDLE_SINCE = "idle_since";
    public static final String IS_FOREGROUND = "is_foreground";
    public static final String IS_FIRST_LOGIN = "is_first_login";
    public static final String IS_FIRST_RUN = "is_first_run";
    public static final String UI_DIRECTION = "ui_direction";
    public static final String PREF_FILE_FOR_FIRST_LOGIN = "SpForFirstLogin";
    public static final String PREF_FILE_FOR_UI_DIRECTION = "MainReaderBookManagerForUIDirection";
    public static final String PREF_FILE_FOR_FCM_TOKEN = "pref_file_for_fcm_token";

    public static final String MATACH_BOOKS = "matach_books";
    public static final String MATACH_ADVANCED_BOOKS = "matach_advanced_books";
    public static final String MATACH_BROWSER_BOOKS = "matach_browser_books";
    public static final String USER_TOKEN = "user_token";
    public static final String IS_USE_THE_SALT_GENERATE_KEY = "is_use_the_salt_generate_key";
    public static final String USER_SALT = "user_salt";
    public static final String USER_LANGUAGE = "user_language";

    public static final String BOOK_IDS_ENCRYPTED_BY_DVICE_ID = "by_device_id";
    public static final String BOOK_INFO_MAP = "book_info_map";

    public static final String BOOK_EXPIRATION_MAP = "book_expiration_map";

    public static final String BOOK_LICENSE_MAP = "book_license_map";

    public static final String MY_CLASS_FOR_HANDLE_GROUPS_OF_SHARING = "my_class_for_sharing";
    public static final String MY_CLASS_FOR_HANDLE_GROUPS_OF_EDIT_SHARING = "my_class_for_edit_sharing";
    public static final String MY_CLASS_FOR_HANDLE_GROUPS_OF_EDIT_SHARING_MOBILE = "my_class_for_edit_sharing_mobile";

    public static final String MY_ID = "my_id";
    public static final String MY_FIRST_NAME = "my_first_name";
    public static final String MY_LAST_NAME = "my_last_name";
    public static final String MY_TYPE = "my_type";
    public static final String MY_TYPE_ID = "my_type_id";
    public static final String MY_PROFILE_IMG = "my_profile_img";
    public static final String MY_SCHOOL_WEBSITE = "my_school_website";
    /**
     * NetworkStateReceiver writes its latest server check under this key, as the text "online" or
     * "offline".
     */
    public static final String NETWORK_STATE = "network_state";
    public static final String IS_GOOGLE_SSO_LOGIN = "is_google_sso_login";

    public static final String FONT_SCALE = "font_scale";


    public static final String IS_THE_USER_MAKE_ANDROID_Q_RESET = "is_the_user_make_android_q_reset";

    public static final String IS_NEW_APPMANIFEST = "is_new_appmanifest";

    public static final String REGISTRATION_ID = "registration_id";
    public static final String LOGIN_DONE = "login_done";

    /**
     * Unlike the constants around them, these two hold values rather than key names. This class
     * does not choose between them.
     */
    public static final String CLIENT_ID_TABLET_VALUE = "classoos-tablet";
    public static final String CLIENT_ID_MOBILE_VALUE = "classoos-mobile";
    public static final String CLIENT_ID_KEY = "client_id";

    public static final String USER_ENTER_DATE = "user_enter_date";
}
