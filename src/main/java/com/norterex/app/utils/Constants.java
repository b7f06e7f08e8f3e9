/*
 * Holds the app's shared constants and works out which servers it talks to. The final field sMode
 * picks one environment. Each URL getter switches on sMode and joins a scheme, a host and a path
 * from the private pieces declared here. DEV_PLAYGROUND reuses the TEST or DEV servers wherever it
 * has no entry of its own. getHtmlRootUrl, getLicenseServerRootUrl and getMainScreenUrl build
 * their string once and keep it in a static field; this is sound because sMode never changes. The
 * remaining members are fixed codes for reader panels and item types, plus bundle keys, JSON keys
 * and string tags.
 */
package com.norterex.app.utils;

import android.content.Context;

public class Constants {
	/**
	 * Unlike the getters below, this complete address does not depend on sMode, so it stays the
	 * same in every mode.
	 */
	public static final String TEMP_DOMAIN_REL = "https://app.bookreader.example/iOSAndroid/v12.0/index.html";
	public static final String KS_LOCAL_PREFIX = "myapp";
	public static final String HTTP_PREFIX = "http";
	public static final String HTTPS_PREFIX = "https";
	public static final String URL_PROTOCOL_DELIM = "://";
	public static final String URL_SLASH = "/";
	/**
	 * Ends at the query parameter, so the search text is appended directly after it and must
	 * already be URL-encoded.
	 */
	public static final String GOOGLE_SEARCH_URL = "http://www.google.com/search?hl=en&q=";

	/**
	 * These are host-and-path pieces with no scheme, because getHtmlRootUrl and getHtmlDomainUrl
	 * put HTTPS_PREFIX and URL_PROTOCOL_DELIM in front of them.
	 */
	private static final String DOMAIN_DEV = "app-dev.eduplatform.example/iOSAndroid";
	private static final String DOMAIN_TEST = "app-test.eduplatform.example/iOSAndroid";
	private static final String DOMAIN_REL = "app.eduplatform.example/iOSAndroid";
	private static final String DOMAIN_PLAYGROUND = "app-playground.eduplatform.example/IOSAndroid";

	/**
	 * Each starts with a slash because it is appended straight after a host with no separator; all
	 * three are equal, so switching mode changes only the host part of the HTML root.
	 */
	public static final String PATH_DEV = "/v13.0";
	public static final String PATH_TEST = "/v13.0";
	public static final String PATH_REL = "/v13.0";

	/**
	 * License hosts, each paired with its LICENSE_PATH_* by getLicenseServerRootUrl and
	 * getParseURL; DEV_PLAYGROUND is the only mode with a longer path.
	 */
	private static final String DOMAIN_LICENSE_REL = "my.eduplatform.example";
	private static final String DOMAIN_LIC_TEST = "my.test.eduplatform.example";
	private static final String DOMAIN_LIC_DEV = "my.dev.eduplatform.example";
	private static final String DOMAIN_LIC_DEV_PLAYGROUND = "my-dev.eduplatform.example";
	private static final String LICENSE_PATH_REL = "/rest_api.php";
	private static final String LICENSE_PATH_TEST = "/rest_api.php";
	private static final String LICENSE_PATH_DEV = "/rest_api.php";
	private static final String LICENSE_PATH_DEV_PLAYGROUND = "/dev_playground/my/admin_new_ver/rest_api.php";

	/**
	 * getParseURL appends this after the license path, so it becomes a further path segment after
	 * the script name.
	 */
	private static final String MEDIA_PARSE_URL = "/media/parse-url";

	/**
	 * Unlike the other roots, these bases end with a slash, so a relative path is appended to them
	 * without a leading slash.
	 */
	private static final String AUDIO_BASE_PATH_REL = "https://media.eduplatform.example/";
	private static final String AUDIO_BASE_PATH_TEST = "https://media.test.eduplatform.example/";
	private static final String AUDIO_BASE_PATH_DEV = "https://media.dev.eduplatform.example/";

	private static final String CONTENT_PATH_REL = "https://dwb.eduplatform.example/api";
	private static final String CONTENT_PATH_TEST = "https://dwb-test.eduplatform.example/api";
	private static final String CONTENT_PATH_DEV = "https://dwb-dev.eduplatform.example/api";

	/**
	 * A null value means the URL has not been built yet; the matching getter fills it on its first
	 * call.
	 */
	private static String sHtmlRootUrl = null;
	private static String licenseRootUrl = null;

	private static final String BOOKS_URL_REL = "https://cnt.eduplatform.example";
	private static final String BOOKS_URL_TEST = "https://cnt.test.eduplatform.example";
	private static final String BOOKS_URL_DEV = "https://cnt.dev.eduplatform.example";
	/**
	 * Language codes are strings, not ints, so they must be compared as text, for example with
	 * equals on "1".
	 */
	public static final String BOOK_LANGUAGE_HEBREW = "1";
	static final String BOOK_LANGUAGE_ENGLISH = "2";
	static final String BOOK_LANGUAGE_ARABIC = "3";

	public static final String OPEN = "open";
	public static final String CLOSE = "close";

	public static final String NULL_PIC_STUDENT = "images/defaults/default_null_student.png";
	public static final String NULL_PIC_TEACHER = "images/defaults/default_null_teacher.png";

	/**
	 * The *_IN_VIEW_PAGER positions use each of the values 0 to 8 exactly once.
	 */
	public static final int ALL_LAYERS_IN_VIEW_PAGER=6;
	public static final int TOC_NUM_IN_VIEW_PAGER = 5;
	public static final int VIDEOS_IN_VIEW_PAGER=7;
	public static final int ANSWERS_IN_VIEW_PAGER=8;
	public static final int AUDIO_NUM_IN_VIEW_PAGER=0;
	public static final int LINKS_NUM_IN_VIEW_PAGER=1;
	public static final int BOOKMARK_NUM_IN_VIEW_PAGER=2;
	public static final int HIGHLIGHT_NUM_IN_VIEW_PAGER=3;
	public static final int NOTE_NUM_IN_VIEW_PAGER=4;

	/**
	 * This group uses its own numbering, and its values overlap other groups: AUDIO_NUM 5 equals
	 * TOC_NUM_IN_VIEW_PAGER 5 and TOC_TYPE 5. A value is only meaningful when compared within one
	 * group.
	 */
	public static final int AUDIO_NUM=5;
	public static final int BOOKMARKS_NUM=3;
	public static final int HIGHLIGHTSS_NUM=2;
	public static final int LINKS_NUM=4;
	public static final int NOTE_NUM=1;

	/**
	 * The *_TYPE codes, together with SETTINGS_TYPE 11, are all distinct; 7 and 8 are not used in
	 * this group.
	 */
	public static final int VIDEO_TYPE=9;
	public static final int SEARCH_TYPE=12;
	public static final int NOTE_TYPE=3;
	public static final int LAYERS_TYPE=6;
	public static final int TOC_TYPE=5;
	public static final int AUDIO_TYPE=0;
	public static final int LINKS_TYPE=2;
	public static final int BOOKMARK_TYPE=4;
	public static final int HIGHLIGHT_TYPE=1;
	public static final int IDEA_TYPE=10;

	public static final int TOC_NUM=0;
	public static final int TOC_TITLE=1;
	public static final int TOC_SUB_TITLE=2;
	public static final int CLASS=1;
	public static final int AUDIO=3;
	public static final int SETTINGS_NUM=6;
	public static final int SETTINGS_TYPE=11;
	public enum IndexBookLayer {
		BOOK_LAYER, CHAPTER_LAYER, PAGE_LAYER
	}

	/**
	 * The annotation operation codes start at 1, so 0 matches none of them.
	 */
	public static final int ANNO_ADD = 1;
	public static final int ANNO_UPDATE = 2;
	public static final int ANNO_DELETE = 3;

	public static final String BUNDLE_KEY_BOOKMARK_CONTENT = "bookmark_content";
	public static final String BUNDLE_KEY_BOOKMARK_CONTENT_EDIT = "bookmark_content_edit";
	public static final String BUNDLE_KEY_BOOK_ID = "book_id";
	public static final String BUNDLE_KEY_GROUPS = "groups";
	public static final String BUNDLE_KEY_LINK_ID = "link_id";
	public static final String BUNDLE_KEY_NOTE_ID = "note_id";
	public static final String BUNDLE_KEY_PAGE_NUMBER = "page_number";
	public static final String BUNDLE_KEY_TOC_TITLE = "toc_title";
	public static final String BUNDLE_KEY_USER_ID = "user_id";
	public static final String BUNDLE_KEY_VIEW_PAGER_ITEM_NUM = "item_num";
	public static final String BUNDLE_KEY_WHAT_TO_DISPLAY = "what_to_display";
	/**
	 * 2 is unused between these values, so a new value must not be assumed free without checking
	 * every user of the key.
	 */
	public static final int BUNDLE_VALUE_BOOKMARK = 0;
	public static final int BUNDLE_VALUE_LINK = 1;
	public static final int BUNDLE_VALUE_CREATE_NOTE = 3;

	/**
	 * JSON lookups are case-sensitive, so keys such as "imageUrl" must keep their exact camel
	 * case.
	 */
	public static final String JSON_KEY_DATA = "data";
	public static final String JSON_KEY_DESCRIPTION = "description";
	public static final String JSON_KEY_DOMAIN = "domain";
	public static final String JSON_KEY_FAVICON = "favicon";
	public static final String JSON_KEY_IMAGE_URL = "imageUrl";
	public static final String JSON_KEY_METADATA = "metadata";
	public static final String JSON_KEY_NAME = "name";
	public static final String JSON_KEY_SOURCE = "source";
	public static final String JSON_KEY_TYPE = "type";
	public static final String JSON_KEY_URL = "url";

	/**
	 * Each directory name begins with a slash so that it can be appended directly to a base path.
	 */
	static final String CACHE_DIR = "/cache";
	static final String IMAGES_DIR = "/images";
	static final String BOOKS_DIR = "/books";
	public static final String URL_KEY = "url_key";

	public static final String ACTIVITY_FEED = "feed";
	public static final String BOOK_DOWNLOAD = "booksDownload";
	public static final String BOOK_SHELF = "bookshelf";
	public static final String ASSIGNMENTS_NEW = "assignmentsNew";
	public static final String ASSIGNMENTS_FEEDBACK = "assignmentsFeedback";
	public static final String MESSAGES_INBOX = "messagesInbox";
	public static final String WEBVIEWBUG = "webviewbug";

	public static final int EDIT_NOTE_REQUEST_CODE = 2;
	public static final int SET_GROUPS_REQUEST_CODE = 1;
	
	public static final int LINK_FOR_PAGE = 1;
	public static final int LINK_FOR_LINE = 0;
	
	public static final int PRIVATE_LINK = 0;
	public static final int SHARED_LINK = 1;
	/**
	 * This is the decimal 2,000,000, not 2 × 1024 × 1024 = 2,097,152.
	 */
	public static final int TWO_MB = 2000000;
	public static final int CLOSE_ACTIVITY = 10;
	
	public static final int BOUNCING = 2;

	public static final String INTENT_ORIGINATOR = "INTENT_ORIGINATOR"; 

	public static final int FONT_TINY = 9;
	public static final int FONT_SMALL = 12;
	public static final int FONT_MEDIUM = 16;
	public static final int FONT_LARGE = 21;
	public static final int FONT_HUGE = 24;
	
	public static final String MATACH_BOOK_READER_PACKAGE = "kotar.cet.ac.il";
	static final String NETWORK_STATE_ONLINE = "online";
	
	/**
	 * PLATFORM_ANDROID and USER_TYPE_TEACHER share the value "2" but belong to different fields,
	 * so compare each one only against its own field.
	 */
	public static final String PLATFORM_ANDROID = "2";
	public static final String USER_TYPE_TEACHER = "2";
	/**
	 * This is the four-letter text "null", used to match values that arrived as that word; it is
	 * not the null reference.
	 */
	public static final String NULL_STRING = "null";
	public static final String EMPTY_STRING = "";
	public static final String RESULT_CODE_FOR_GRUORPS = "groups";
	public static final String INTENT_EXTRA_MESSAGE_FILTER = "filter";
	public static final String NETWORK_STATE_OFFLINE = "offline";
	
	public static final int THEME_LIGHT=0;
	public static final int THEME_DARK=1;
	
	public static final int PORTRAIT_MODE = 1;
	public static final int SIDE_ICON_SIZE=30;
	/**
	 * The leading slash lets this follow a version path such as PATH_REL directly, as
	 * getMainScreenUrl and getLocalIndexHtml do.
	 */
	public static final String MAIN_PAGE_FILENAME="/index.html";

	public static final String FOR_PAGE = "for_page";
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_LINK = 5;
	public static final int TYPE_VIDEO = 2;
	
	/**
	 * STR_TO_REPLACE marks the iframe src, and the marker is swapped for the video address.
	 */
	public static final String VIDEO_HTML_PATTERN = "<html><body><iframe width=\"100%\" height=\"100%\" src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
	/**
	 * As a regular expression, "$$$" matches end positions rather than the dollar signs, so it has
	 * to be substituted as literal text, for example with String.replace.
	 */
	public static final String STR_TO_REPLACE = "$$$"; 
	/**
	 * This is KS_LOCAL_PREFIX followed by ":/".
	 */
	public static final String STR_PATH_TO_REMOVE = "myapp:/";

    /**
     * Static fields are initialised in source order, and APP_MANIFEST_URL calls getHtmlDomainUrl
     * during class initialisation. This line must stay above that field; otherwise sMode is still
     * null there and the switch on it throws NullPointerException.
     */
    public static final Mode sMode = Mode.RELEASE;
    public enum Mode {
    	DEV_PLAYGROUND,
    	DEV,
    	TEST,
    	RELEASE;
    }

	public enum VersionUpdate {
		FORCE_UPDATE, SHOW_UPDATE
	}

	public enum LinkSharingType {
		/**
		 * Each constant carries an explicit value, so reordering the constants does not change
		 * getValue(), as it would with ordinal(). LINK_PRIVATE 0 and LINK_SHARING 1 equal
		 * PRIVATE_LINK and SHARED_LINK.
		 */
		LINK_PRIVATE(0), LINK_SHARING(1), LINK_AUDIO_SHARING(2), LINK_BY_CLASSOOS(3);
		private int value;
		private LinkSharingType(int value) {
			this.value=value;
		}
		public int getValue() {
			return value;
		}
	}

	public enum ScreenState {
		FULL_SCREEN_FROM_FULL_SCREEN, FULL_SCREEN_FROM_MARGIN_SCREEN, HALF_SCREEN
	}

    /**
     * Builds the string on the first call, for example HTTPS_PREFIX + URL_PROTOCOL_DELIM +
     * DOMAIN_REL + PATH_REL in RELEASE, and returns the cached value after that.
     */
    public static String getHtmlRootUrl() {
        if (sHtmlRootUrl == null) {
            StringBuilder build = new StringBuilder();
            build.append(HTTPS_PREFIX).append(URL_PROTOCOL_DELIM);
            switch (sMode) {
                case RELEASE:
                    build.append(DOMAIN_REL).append(PATH_REL);
                    break;
                case TEST:
                    build.append(DOMAIN_TEST).append(PATH_TEST);
                    break;
                case DEV:
                    build.append(DOMAIN_DEV).append(PATH_DEV);
                    break;
                case DEV_PLAYGROUND:
                    build.append(DOMAIN_PLAYGROUND).append(PATH_DEV);
                    break;
            }
            sHtmlRootUrl = build.toString();
        }
        return sHtmlRootUrl;
    }

    /**
     * Gives the same host as getHtmlRootUrl without the version path. It is rebuilt on every call,
     * including once during class initialisation for APP_MANIFEST_URL.
     */
    public static String getHtmlDomainUrl() {
        StringBuilder build = new StringBuilder();
        build.append(HTTPS_PREFIX).append(URL_PROTOCOL_DELIM);
        switch (sMode) {
            case RELEASE:
                build.append(DOMAIN_REL);
                break;
            case TEST:
                build.append(DOMAIN_TEST);
                break;
            case DEV:
                build.append(DOMAIN_DEV);
                break;
            case DEV_PLAYGROUND:
                build.append(DOMAIN_PLAYGROUND);
                break;
        }
        return build.toString();
    }
	
	/**
	 * Cached like getHtmlRootUrl; the result is the scheme, the license host and the license path
	 * for the current mode.
	 */
	static String getLicenseServerRootUrl() {
		if (licenseRootUrl == null) {
			StringBuilder build = new StringBuilder();
			build.append(HTTPS_PREFIX).append(URL_PROTOCOL_DELIM);
			switch (sMode) {
				case RELEASE:
					build.append(DOMAIN_LICENSE_REL).append(LICENSE_PATH_REL);
					break;
				case TEST:
					build.append(DOMAIN_LIC_TEST).append(LICENSE_PATH_TEST);
					break;
				case DEV:
					build.append(DOMAIN_LIC_DEV).append(LICENSE_PATH_DEV);
					break;
				case DEV_PLAYGROUND:
					build.append(DOMAIN_LIC_DEV_PLAYGROUND).append(LICENSE_PATH_DEV_PLAYGROUND);
					break;
			}
			licenseRootUrl = build.toString();
		}
		return licenseRootUrl;
	}
	
	/**
	 * DEV_PLAYGROUND falls through to the TEST server. Each of the four Mode values has a case, so
	 * the final return only satisfies the compiler.
	 */
	public static String getStudyMaterialBookUrl() {
		switch(sMode) {
		case RELEASE:
			return BOOKS_URL_REL;
		case DEV_PLAYGROUND:
		case TEST:
			return BOOKS_URL_TEST;
		case DEV:
			return BOOKS_URL_DEV;
		}
		return BOOKS_URL_DEV;
	}
	
	/**
	 * DEV_PLAYGROUND shares the DEV content root. All four modes are covered, so the trailing null
	 * return only satisfies the compiler.
	 */
	static String getContentServerRootUrl() {
		switch(sMode) {
		case RELEASE:
			return CONTENT_PATH_REL;
		case TEST:
			return CONTENT_PATH_TEST;
		case DEV_PLAYGROUND:
		case DEV:
			return CONTENT_PATH_DEV;
		}
		return null;
	}

	/**
	 * Same mode mapping as getContentServerRootUrl; the returned base ends with a slash.
	 */
	public static String getAudioUrl() {
		switch(sMode) {
		case RELEASE:
			return AUDIO_BASE_PATH_REL;
		case TEST:
			return AUDIO_BASE_PATH_TEST;
		case DEV_PLAYGROUND:
		case DEV:
			return AUDIO_BASE_PATH_DEV;
		}
		return null;
	}
	
	/**
	 * Equals getLicenseServerRootUrl() followed by MEDIA_PARSE_URL, but it is assembled from the
	 * same constants on every call instead of using the cache.
	 */
	public static String getParseURL() {
		switch (sMode) {
		case RELEASE:
			return HTTPS_PREFIX + URL_PROTOCOL_DELIM + DOMAIN_LICENSE_REL + LICENSE_PATH_REL + MEDIA_PARSE_URL;
		case TEST:
			return HTTPS_PREFIX + URL_PROTOCOL_DELIM + DOMAIN_LIC_TEST + LICENSE_PATH_TEST + MEDIA_PARSE_URL;
		case DEV_PLAYGROUND:
			return HTTPS_PREFIX + URL_PROTOCOL_DELIM + DOMAIN_LIC_DEV_PLAYGROUND + LICENSE_PATH_DEV_PLAYGROUND + MEDIA_PARSE_URL;
		case DEV:
			return HTTPS_PREFIX + URL_PROTOCOL_DELIM + DOMAIN_LIC_DEV + LICENSE_PATH_DEV + MEDIA_PARSE_URL;
		}
		return null;
	}

	private static String sMainScreenUrl = null;
	/**
	 * Caches getHtmlRootUrl() + MAIN_PAGE_FILENAME on the first call, so the page sits directly
	 * under the version path.
	 */
	public static String getMainScreenUrl() {
		if (sMainScreenUrl == null) {
			sMainScreenUrl = getHtmlRootUrl() + MAIN_PAGE_FILENAME;
		}
		return sMainScreenUrl;
	}

	public static String getLocalIndexHtml(Context context) {
		switch(sMode) {
		case RELEASE:
			return "file://" + FileUtils.getCacheLocalFolder(context) + PATH_REL + MAIN_PAGE_FILENAME;
		case TEST:
			return "file://" + FileUtils.getCacheLocalFolder(context) + PATH_TEST + MAIN_PAGE_FILENAME;
		case DEV:
			return "file://" + FileUtils.getCacheLocalFolder(context) + PATH_DEV + MAIN_PAGE_FILENAME;
		}
		return null;
	}

    /**
     * Always appends PATH_REL whatever the mode; because all PATH_* values are equal, it matches
     * the version path that getHtmlRootUrl uses.
     */
    public static final String APP_MANIFEST_URL = getHtmlDomainUrl() + PATH_REL + "/config/app_manifest.cfg";
}
