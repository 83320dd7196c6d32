/*
 * A notice with an id and a title; DBManager keeps one row per id and replaces duplicates.
 */
package com.elvavik.icareall.entity;

/** A notice of the service (system/notice). */
public class Notice {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
