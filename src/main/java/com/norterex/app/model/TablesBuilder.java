/*
 * Holds two separate groups of int constants, one numbered from 0 and one from 1, so values repeat
 * across groups.
 */
package com.norterex.app.model;

public class TablesBuilder{

	public static final int T_BOOK_SERVER_ID = 0;
	public static final int T_BOOK_URL = 1;
	public static final int T_BOOK_LANGUAGE = 2;
	public static final int T_BOOK_DRM = 3;

	public static final int T_INSERT_NEW_BOOK = 1;
	public static final int T_INSERT_NEW_HIGHLIGHT = 2;
}
