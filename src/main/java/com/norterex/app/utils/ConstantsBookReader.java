/*
 * Gathers the book reader's int message codes, request codes, intent and state key strings, and
 * timing values. The message codes form bands: 1–2 and 10–64 for reader and page events, 102–106
 * for text selection, 300–360 for taps and menu items, 400–410 for search and links, 500–503 for
 * annotations, and 1000. No two message codes share a value, so a single switch can tell them all
 * apart; a new code must avoid every existing value. The other ints are separate schemes and may
 * repeat message values, as PAUSE 1 does.
 */
package com.norterex.app.utils;

public class ConstantsBookReader {
	
	public static final int MSG_READER_STARTED = 1;
	public static final int MSG_READER_FAILED = 2;

	public static final int MSG_OPEN_PAGE = 10;
	public static final int MSG_SET_FONT = 30;
	
	public static final int MSG_PAGE_HIGHLIGHTS_UPDATE = 54;
	public static final int MSG_PAGE_LINKS_DELETE = 56;
	public static final int MSG_PAGE_LINKS_UPDATE = 57;

	public static final int MSG_BOOK_HIGHLIGHTS_INIT_COMPLETED = 58;
	public static final int MSG_BOOK_BOOKMARKS_INIT_COMPLETED = 59;
	public static final int MSG_BOOK_LINKS_INIT_COMPLETED = 60;


	public static final int MSG_BOOK_ADD_SHARED_BOOKMARKS = 61;
	public static final int MSG_BOOK_DELETE_BOOKMARKS = 62;
	
	public static final int MSG_DRAW_ANNOTION = 63;

	public static final int MSG_TRIGGER_PDF_VIEW_UPDATE = 64;
	
	//MESSAGES
	public static final int MSG_TEXT_SELECT_STARTED = 102;
	public static final int MSG_TEXT_SELECT_COMPLETED = 103;
	public static final int MSG_TEXT_SELECT_CANCELLED = 104;
	public static final int MSG_DELETE_SELECTION_HIDE = 106;
	
	public static final int MSG_SINGLE_READER_TAP = 300;
	public static final int MSG_TEXT_HIGHLIGHT_ITEM_SELECTED = 310;
	public static final int MSG_TEXT_NOTE_ITEM_SELECTED = 320;
	public static final int MSG_TEXT_COPIED_ITEM_SELECTED = 330;
	public static final int MSG_TEXT_TXT_2_SPEACH_ITEM_SELECTED = 340;
	public static final int MSG_TEXT_LINK_ITEM_SELECTED = 350;
	public static final int MSG_TEXT_DELETE_ITEM_SELECTED = 360;
		
	public static final int MSG_SEARCH_RESULT_FOUND = 400;
	public static final int MSG_SEARCH_ENDED = 401;
	
	public static final int MSG_DISPLAY_AUDIO_BUTTON = 402;
	
	public static final int MSG_BOOK_BOOKMARKS_INIT_NOT_COMPLETED = 403;

	// MESSAGES 
	public static final int OPEN_SINGLE_LINK_TABLET = 404;
	public static final int OPEN_WEB_BROWSER_AFTER_LINK_CLICKING = 405;
	
	public static final int ADD_LINK_AFTER_SAVE_FROM_MOBILE = 406;
	public static final int ADD_LINK_AFTER_SAVE_FROM_TABLET = 407;
	public static final int CLOSE_LINK_DISPLAY_DIALOG_FRAGMENT = 408;
	
	public static final int	OPEN_ADD_LINK_PAGE_FROM_WEB_BROWSER = 409;
	public static final int OPEN_ADD_LINK_PAGE_FROM_WEB_BROWSER_MOBILE = 410;

	public static final int MSG_FINISH_ACTIVITY = 1000;

	public static final int MSG_PAGE_ANNOTATION_CLICKED = 500;
	public static final int MSG_TEXT_HIGHLIGHT_ANNOTATION_CLICKED = 501;
	public static final int MSG_TEXT_EDIT_NOTE = 502;
	public static final int MSG_CLOSE_SLIDE_MENU = 503;

	/**
	 * The maximum volume value, the top of a 0–100 scale.
	 */
	public static final int MAX_VALUME = 100;
	
	//Media Player
	public static final int PAUSE = 1;
	public static final int PLAY = 0;
	
		// BOOK READER ACTUAL ACTIVITIES REQUEST CODE
	public static final int REQUEST_ACTIVITY_EDIT_NOTE = 13;
	public static final int REQUEST_ACTIVITY_ADD_NOTE = 12;

	public static final String CURRENT_FILENAME = "CURRENT_FILENAME";
	public static final String CURRENT_THEME = "CURRENT_THEME";
	public static final String CURRENT_FONT = "CURRENT_FONT";
	public static final String CURRENT_BOOK_ID = "CURRENT_BOOK_ID";
	public static final String CURRENT_BOOK_SERVER_ID = "CURRENT_BOOK_SERVER_ID";
	/**
	 * The stored key is "CURRENT_PAGE", not the constant's name, so code that reads it without
	 * this constant must use that text.
	 */
	public static final String CURRENT_BOOK_PAGE = "CURRENT_PAGE";
	public static final String CURRENT_PAGE_NUMBER_FROM_MAIN_MENU = "CURRENT_PAGE_NUMBER_FROM_MAIN_MENU";
	public static final String CURRENT_IS_CLICKED_FROM_MAIN_MENU = "CURRENT_IS_CLICKED_FROM_MAIN_MENU";
	
	public static final String CURRENT_BOOK_LANGUAGE = "CURRENT_BOOK_LANGUAGE";
	public static final String CURRENT_BOOK_TITLE = "CURRENT_BOOK_TITLE";
	public static final String CURRENT_BOOK_URL = "CURRENT_BOOK_URL";
	public static final String CURRENT_PAGE_OFFSET = "CURRENT_PAGE_OFFSET";
	public static final String CURRENT_PAGE_LOCATION = "CURRENT_PAGE_LOCATION";
	
	
	/**
	 * -1 cannot equal any non-negative page number, so it can mark a page that has not been
	 * chosen.
	 */
	public static final int PAGE_NOT_SET = -1;
	public static final String TEXT_SELECTION_DATA = "text_selection_data";
	
	public static final int BARS_PRESENT_TIME = 2500;
	public static final int BARS_ANIMATION_DURATION = 300;
	
	
	/**
	 * 500 milliseconds is half a second.
	 */
	public static final int HALF_SECOND = 500;

}
