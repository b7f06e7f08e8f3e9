/*
 * Names the books table and its columns, and builds its CREATE statement from those same
 * constants, so code that reads or writes the table shares one set of names.
 */
package com.norterex.app.model;

public class TableBooks {

	public static final String DATABASE_TABLE_BOOKS = "books";
	public static final String PAGE_OFFSET_COL = "page_offset";
	public static final String ID_COL = "_id";

	public static final String BOOK_DRM_COL = "book_drm";
	public static final String BOOK_SERVER_ID_COL  = "server_book_id";
	public static final String BOOK_TITLE_COL = "book_title";
	public static final String BOOK_VERSION_COL = "book_version";
	public static final String BOOK_LANG_COL  = "book_lang";
	public static final String BOOK_URL_COL = "book_url";

	/**
	 * Each name is wrapped in single quotes. IF NOT EXISTS lets the statement run again without
	 * error once the table exists. server_book_id is the only NOT NULL column besides the key.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE IF NOT EXISTS '" + DATABASE_TABLE_BOOKS + "' " +
					"('"+ ID_COL + "' integer primary key autoincrement," +
					"'"+ BOOK_SERVER_ID_COL + "' " + "varchar(18) NOT NULL," +
					"'"+ BOOK_URL_COL + "' " + "varchar(40)," +
					"'"+ BOOK_LANG_COL + "' " + "varchar(10)," +
					"'"+ BOOK_DRM_COL + "' " + "varchar(10)," +
					"'"+ BOOK_VERSION_COL + "' " + "integer," +
					"'"+ BOOK_TITLE_COL + "' " + "varchar(40)," +
					"'"+ PAGE_OFFSET_COL + "' " + "varchar(100))";

}
