package com.norterex.app.manager;

import com.norterex.app.reader.GlobalListviewItem;

import java.util.ArrayList;

/**
 * Holds the merged list of all the layers (TOC, notes, highlights, bookmarks, links, audio) of the
 * open book, so the book, chapter and page scopes can filter it again.
 */
public class AllLayersManager {
    public static ArrayList<GlobalListviewItem> globalListForAllTheLayers;
}
