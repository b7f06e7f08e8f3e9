/*
 * Names the highlights table and its columns, and builds its CREATE statement from those
 * constants. server_book_id has the same column name as in the books table, while book_id is a
 * separate column.
 */
package com.norterex.app.model;

public class TableHighlights {

	public static final String DATABASE_TABLE_HIGHLIGHTS = "highlights";
	public static final String BOOK_SERVER_ID_COL  = "server_book_id";
	public static final String START_LOC_COL  = "start_loc";
	public static final String END_LOC_COL  = "end_loc";
	public static final String IS_NOTE_COL  = "is_note";
	public static final String PAGE_COL  = "page";
	public static final String TEXT_COL  = "text";
	public static final String NOTE_TEXT_COL  = "note_text";
	public static final String INDEX_COL  = "index_num";
	public static final String TYPE_COL  = "type";
	public static final String START_HIGHLIGHT_POS_COL = "start_highlight_pos";
	public static final String END_HIGHLIGHT_POS = "end_highlight_pos";
	public static final String BOOK_ID_COL = "book_id";
	public static final String BOOKMARK_NAME_COL  = "bookmark_name";
	public static final String HIGHLIGHT_COLOR_COL = "highlight_color";
	public static final String ID_COL = "_id";

	/**
	 * Columns such as is_note, page, index_num and type are declared varchar with quoted defaults
	 * ('0' or '1'). A row inserted without them therefore holds text, which a reader wanting
	 * numbers must parse. server_book_id is the only NOT NULL column besides the autoincrement
	 * key, and every other column falls back to its default: NULL or a text value.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE IF NOT EXISTS '" + DATABASE_TABLE_HIGHLIGHTS + "' " +
					"('"+ ID_COL + "' integer primary key autoincrement," +
					"'"+ BOOK_SERVER_ID_COL + "' " + "varchar(20) NOT NULL," +
					"'"+ START_LOC_COL + "' " + "varchar(40) DEFAULT NULL," +
					"'"+ END_LOC_COL + "' " + "varchar(40) DEFAULT NULL," +
					"'"+ IS_NOTE_COL + "' " + "varchar(10) DEFAULT '0'," +
					"'"+ PAGE_COL + "' " + "varchar(10) DEFAULT '0'," +
					"'"+ TEXT_COL + "' " + "varchar(1024) DEFAULT NULL," +
					"'"+ NOTE_TEXT_COL + "' " + "varchar(1024) DEFAULT NULL," +
					"'"+ INDEX_COL + "' " + "varchar(10) DEFAULT '0'," +
					"'"+ TYPE_COL + "' " + "varchar(10) DEFAULT '1'," +
					"'"+ START_HIGHLIGHT_POS_COL + "' "  + "varchar(20) DEFAULT '0'," +
					"'"+ END_HIGHLIGHT_POS + "' " + "varchar(20) DEFAULT '0'," +
					"'"+ BOOK_ID_COL + "' " + "varchar(100) DEFAULT NULL," +
					"'"+ BOOKMARK_NAME_COL + "' " + "varchar(1024) DEFAULT NULL," +
					"'"+ HIGHLIGHT_COLOR_COL + "' " + "varchar(10) DEFAULT '0')";

}
