/*
 * Holds an entry with a title, page, location and level, sortable by page.
 */
package com.norterex.app.model;

import androidx.annotation.NonNull;

import com.norterex.app.utils.Utils;

public class TocItem implements Comparable<TocItem> {
	public String title = null;
	public int page = 0;
	public String loc = null;
	public int level = 0;
	public long id = 0;
	
	public TocItem() {
		// id is a random int, so two items can share an id.
		id = Utils.randomNum.nextInt();
	}
	
	public TocItem(final String title,final int page,final String loc,final int level) {
		this.title = title;
		this.page = page;
		this.loc = loc;
		this.level = level;
		this.id = Utils.randomNum.nextInt();
	}

	/**
	 * Orders by page only, so two items on page 3 compare as 0.
	 */
	@Override
	public int compareTo(@NonNull TocItem entry) {
		return Integer.compare(this.page, entry.page);
	}
}
