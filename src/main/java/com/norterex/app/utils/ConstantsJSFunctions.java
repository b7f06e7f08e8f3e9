/*
 * Holds the string names used when native code and the embedded web page call each other. Most
 * values are bare identifiers that must match the page's own names exactly, including case.
 * IDM_LOGIN instead holds the standard Web Storage call localStorage.setItem.
 */
package com.norterex.app.utils;

public class ConstantsJSFunctions {
	
	public static final String	IDM_LOGIN = "localStorage.setItem";
	public static final String DOWNLOAD_IMAGE_DONE = "DownloadImageDone";
	public static final String DOWNLOAD_IMAGE_ERROR = "DownloadImageError";
	public static final String SET_LOGIN_LANGUAGE = "SetLoginLanguage";
	public static final String REGION_CODE = "RegionCode";
	public static final String REGIONֹ_DETAILS = "RegionDetails";
	public static final String Logout = "Logout";
	
	public static final String SET_NETWORK_STATUS = "SetNetworkStatus";
	/**
	 * The string spells Canceled with one l, unlike the constant name; the string is what gets
	 * used.
	 */
	public static final String DOWNLOAD_BOOK_CANCELLED = "DownloadBookCanceled";
	public static final String DOWNLOAD_BOOK_ERROR = "DownloadBookError";
	public static final String SET_DOWNLOAD_BOOK_PROGRESS = "SetDownloadBookProgress";
	public static final String GET_WEBSQL_BOOKMARKS = "GetBookmarksLocalDb";
	public static final String GET_WEBSQL_HIGHLIGHTS = "GetHighlightsLocalDb";
	public static final String GET_WEBSQL_LINKS = "GetLinksLocalDb";
	public static final String NATIVE_PARAMS = "NativeParams";
	
	public static final String BOOK_OPENED = "BookOpened";	
	public static final String BOOK_DELETED = "BookDeleted";
	/**
	 * The hyphen means this value cannot be a JavaScript identifier, so it is not used as a
	 * function name the way most of the other values are.
	 */
	public static final String CLIENT_ID_RESPONSE = "Client-ID";
	public static final String GET_SHARED_NOTE_AUTHOR = "GetSharedNoteOwnerData";
	public static final String GET_GROUP_FOR_SHARING_LINK = "GetGroupsForSharingLink";
	public static final String SHARED_NOTE_GRPS_LIST = "GetGroupsForSharingNote";
	public static final String LOCAL_BOOKS_DELETED = "LocalDeletedBookList";
	public static final String SYNC_NOW = "SyncNow";
	public static final String UPDATE_BOOK_ELEMENT = "UpdateBookElement";
	public static final String ADD_BOOK_ELEMENT = "AddBookElement";
	public static final String SSO_LOGIN = "SsoLogin";
	public static final String ADD_ACTIVITY_LOG = "AddActivityLog";
	public static final String GET_LINKS_FOR_PAGE = "GetLinksForPage";
	public static final String GET_ALL_LINKS_FROM_LOCAL_DB = "GetAllLinksFromLocalDb";
	
	/**
	 * Unlike the other names, this one appears only in menu navigation; its value is the plain
	 * word Navigate.
	 */
	public static final String MENU_WEBAPP_NAVIGATE = "Navigate";
	
}
