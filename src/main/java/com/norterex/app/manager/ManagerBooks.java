package com.norterex.app.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.model.PageOffset;
import com.norterex.app.utils.FileUtils;
import com.norterex.app.utils.KsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManagerBooks {
    private static final String TAG = "ManagerBooks";

    private static ManagerBooks sInstance;
    private Context mContext;

    /**
     * Offset state is static and shared by every caller. It describes whichever book was last
     * passed to convertStringOffsetToObject. Before the first call the flag is true and the list
     * is empty, so page labels come back as "".
     */
    private static ArrayList<PageOffset> mArlPageOffsetObjects = new ArrayList<>();
    private static boolean mIsBookHavePageOffset = true;

    /*
     * Private Constructer. We must use getInstance({context}) instead.
     */
    private ManagerBooks(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /*
     * Use this method to get a instant of any context.
     */
    public static ManagerBooks getInstance(Context mContext) {
        if (sInstance == null) {
            sInstance = new ManagerBooks(mContext);
        }
        return sInstance;
    }

    /*
     * Get a book from book database table by server book id.
     */
    private Cursor getDbBook_byServerID(String pID) {
        SQLiteDatabase db = ManagerDB.getDatabase(mContext);
        String where = "server_book_id" + " = ? ";
        return db.query("books", null, where, new String[]{pID}, null, null, null, null);
    }

    /*
     * Get some books from book database table by book id array.
     */
    private Cursor getDbBooksByServerID(String[] pIDs) {
        SQLiteDatabase db = ManagerDB.getDatabase(mContext);
        StringBuilder whereBuffer = new StringBuilder();
        whereBuffer.append("server_book_id")
                .append(" IN ").append("(");
        for (String id : pIDs) {
            whereBuffer.append("?").append(", ");
        }
        // With no ids there is no comma after "(" and lastIndexOf returns -1, so replace fails;
        // pIDs must hold at least one id, and deleteLocalBooks returns early on an empty list.
        // With two ids the clause ends as "IN (?, ?) ".
        int pos = whereBuffer.lastIndexOf(",");
        whereBuffer.replace(pos, pos + 1, ")");

        return db.query("books", null, whereBuffer.toString(), pIDs, null, null, null, null);
    }

    /*
     * Get all books from book database table.
     */
    private Cursor getDbBooks() {
        SQLiteDatabase db = ManagerDB.getDatabase(mContext);
        return db.query("books", null, null, null, null, null, null, null);
    }

    /***
     * Find a book URL by a server book id.
     * @return String
     *     URL of a book, or an empty string if the book is not found.
     */
    public String getBookURL(String serverID) {
        String url = "";
        Cursor cursor = getDbBook_byServerID(serverID);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                StringBuffer sb = new StringBuffer();
                final int urlIdx = cursor.getColumnIndex("book_url");
                // A NULL book_url comes back as the text "null", not "".
                sb.append(cursor.getString(urlIdx));
                url = sb.toString();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    public String getBookTitle(String serverID) {
        String title = "";
        Cursor cursor = getDbBook_byServerID(serverID);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                StringBuffer sb = new StringBuffer();
                final int urlIdx = cursor.getColumnIndex("book_title");
                sb.append(cursor.getString(urlIdx));
                title = sb.toString();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return title;
    }

    public String getBookOffset(String pServerID) {
        String offset = "";
        Cursor cursor = getDbBook_byServerID(pServerID);
        try {
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        final int idx = cursor.getColumnIndex("page_offset");
                        // A NULL page_offset becomes the text "null" here. If the column is
                        // missing, the error is logged and "" is returned.
                        offset = new StringBuffer().append(cursor.getString(idx)).toString();
                    }
                } catch (Exception err) {
                    KsLog.d("getBookOffset", err.getMessage());
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return offset;
    }

    public String getBookLanguage(String pServerID) {
        String language = "";
        Cursor cursor = getDbBook_byServerID(pServerID);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex("book_lang");
                // A NULL book_lang is returned as null, not as "" or "null".
                language = cursor.getString(index);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return language;
    }

    /***
     * Delete the book information in DB. If no server ID is specified, delete all. Also need to delete all local storage.
     * @param pServerIDList
     * @return String
     *     return the string composed by all of the server book ids which were deleted in DB,
     *     or an empty string if no server book id list was given and all books were deleted.
     *     If the list is empty, no book is found, or on any exception, return null.
     */
    public String deleteLocalBooks(ArrayList<String> pServerIDList) {
        String[] idArray = null;
        if (pServerIDList != null) {
            if (pServerIDList.isEmpty()) {
                return null;
            }
            /* Change the ArraysList type param to Array type. Because in getDbBooksByServerID() API, we use a array type variable.*/
            ArrayList<String> _pServerIDList = new ArrayList<>(pServerIDList.size());
            for (String id : pServerIDList) {
                _pServerIDList.add(id);
            }
            idArray = _pServerIDList.toArray(new String[0]);
        }

        SQLiteDatabase db = ManagerDB.getDatabase(mContext);
        Cursor c = null;
        try {
            if (idArray == null) {
                c = getDbBooks();
            } else {
                c = getDbBooksByServerID(idArray);
            }
            if (c != null && c.moveToFirst()) {
                final int uIndex = c.getColumnIndex("book_url");
                final int dIndex = c.getColumnIndex("book_drm");
                do {
                    final String urlValue = c.getString(uIndex);
                    final String drmValue = c.getString(dIndex);
                    // Only files of rows without a DRM value are removed. Every matched row is
                    // still deleted from the table below.
                    if (drmValue == null || "null".equals(drmValue)) {
                        FileUtils.deleteFile(urlValue);
                    }
                } while (c.moveToNext());
                StringBuilder whereForDelete = new StringBuilder();
                StringBuilder deleteServerID = new StringBuilder();
                // With no list the where clause stays empty and idArray is null, so delete removes
                // every row and the method returns "".
                if (pServerIDList != null && !pServerIDList.isEmpty()) {
                    whereForDelete.append("server_book_id").append(" IN ").append("(");
                    whereForDelete.append("?");
                    deleteServerID.append(pServerIDList.get(0));
                    for (int index = 1; index < pServerIDList.size(); index++) {
                        whereForDelete.append(",?");
                        deleteServerID.append(",").append(pServerIDList.get(index));
                    }
                    whereForDelete.append(")");
                }
                db.delete("books", whereForDelete.toString(), idArray);
                // The returned ids are the requested ones joined by commas, whether or not each
                // was found. If no row matched, nothing is deleted and null is returned.
                return deleteServerID.toString();
            }
        } catch (Exception e) {
            KsLog.e(TAG, e.toString());
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /*
     * Get the URL stored for a book id in the advanced books map.
     */
    public static String getAdvancedMatachBookURL(String pID) {
        String url = null;
        Map<String, String> map = KsSharedPrefs.INSTANCE.getStringMap("matach_advanced_books");
        if (map != null) {
            url = map.get(pID);
        }
        return url;
    }

    public static String getMatachBookURL(String pID) {
        String url = null;
        Map<String, String> map = KsSharedPrefs.INSTANCE.getStringMap("matach_browser_books");
        if (map != null) {
            url = map.get(pID);
        }
        return url;
    }

    public static void addAdvancedMatachBook(String pID, String pURL) {
        Map<String, String> map = KsSharedPrefs.INSTANCE.getStringMap("matach_advanced_books");
        if (map == null) {
            map = new HashMap<>();
            map.put(pID, pURL);
            KsSharedPrefs.INSTANCE.putStringMap("matach_advanced_books", map, true);
        } else {
            // An id already in the map keeps its first URL. Otherwise a copy with the new entry
            // replaces the stored map.
            if (!map.containsKey(pID)) {
                HashMap<String, String> nMap = new HashMap<>(map);
                nMap.put(pID, pURL);
                KsSharedPrefs.INSTANCE.putStringMap("matach_advanced_books", nMap, true);
            }
        }
    }

    public static void addMatachBookURL(String pID, String pURL) {
        Map<String, String> map = KsSharedPrefs.INSTANCE.getStringMap("matach_browser_books");
        if (map == null) {
            map = new HashMap<>();
            map.put(pID, pURL);
            KsSharedPrefs.INSTANCE.putStringMap("matach_browser_books", map, true);
        } else {
            if (!map.containsKey(pID)) {
                HashMap<String, String> nMap = new HashMap<>(map);
                nMap.put(pID, pURL);
                KsSharedPrefs.INSTANCE.putStringMap("matach_browser_books", nMap, true);
            }
        }
    }

    public static void convertStringOffsetToObject(String offset) {
        KsLog.d("convertStringOffsetToObject", "offset: " + offset);

        // getBookOffset turns a NULL column into "null". That value, an empty string, "0" and an
        // empty list "[]" all mean the book has no offsets, and labels then equal page numbers.
        if (offset == null || offset.equals("null") || offset.equals("") || offset.equals("0") || offset.equals("[]")) {
            mIsBookHavePageOffset = false;
        } else {
            mIsBookHavePageOffset = true;
            Gson gson = new Gson();
            mArlPageOffsetObjects = gson.fromJson(offset,
                    new TypeToken<ArrayList<PageOffset>>(){}.getType());
        }
    }

    /**
     * Entries are read as ascending by from. The last entry whose from is not above pageNumber
     * supplies offset and prefix, and the last range has no upper end. With {from 0, offset 2,
     * prefix ""} and {from 5, offset -4, prefix "p"}, page 3 gives "5" and page 7 gives "p3". A
     * page below every from gives "".
     */
    public static String convertPageNumberToPageLabel(int pageNumber) {
        String strPageLabel = "";
        if (mIsBookHavePageOffset) {
            PageOffset prevPage = null;

            for (PageOffset page: mArlPageOffsetObjects) {
                if (prevPage != null) {
                    if (pageNumber >= prevPage.from && pageNumber < page.from) {
                        int pageLabel = pageNumber + prevPage.offset;
                        strPageLabel = prevPage.prefix + pageLabel;
                        break;
                    }
                }
                if (pageNumber >= page.from) {
                    prevPage = page;
                }
            }
            if (strPageLabel.equals("") && prevPage != null) {
                int pageLabel = pageNumber + prevPage.offset;
                strPageLabel = prevPage.prefix + pageLabel;
            }
        } else {
            strPageLabel = String.valueOf(pageNumber);
        }
        return strPageLabel;
    }


    /**
     * The first entry whose range (from up to the next entry's from; the last range has no upper
     * end) holds the shifted label wins; prefixes are ignored. With {from 0, offset 2} and
     * {from 5, offset -4}, label 3 gives 1, label 5 gives 3 and label 7 gives 11.
     */
    public static int convertPageLabelToPageNumber(int pageLabel) {
        if (mIsBookHavePageOffset) {
            int pageNumber = pageLabel;

            for (int i = 0; i < mArlPageOffsetObjects.size(); i++) {
                PageOffset page = mArlPageOffsetObjects.get(i);
                if (pageLabel - page.offset >= page.from && (i + 1 == mArlPageOffsetObjects.size()
                        || pageLabel - page.offset < mArlPageOffsetObjects.get(i + 1).from)) {
                    pageNumber = pageLabel - page.offset;
                    break;
                }
            }
            return pageNumber;
        } else {
            return pageLabel;
        }
    }

}
