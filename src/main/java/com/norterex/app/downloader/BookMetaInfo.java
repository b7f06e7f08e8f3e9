package com.norterex.app.downloader;

public class BookMetaInfo {
	public String id = null;
	// The book url
	public String url = null;
	// Local stored book url
	public String localBookUrl = null;

	public String languageId = null;
	public String drmType = null;
	public String drmId = null;
	public long versionDate = 0;
	public String bookTitle = null;
	public String pageOffset;

}
