package com.norterex.app.model;

/**
 * One range of a book's page-label map, parsed by Gson from the books.page_offset column. From
 * page "from" on, a page's label is prefix + (page + offset).
 */
public class PageOffset {
    public int from;
    public int offset;
    public String prefix = "";
}
