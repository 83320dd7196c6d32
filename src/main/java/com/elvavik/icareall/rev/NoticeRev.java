/*
 * Nests the notices two levels deep. The reply's data is a Page, and the Page's own data field
 * holds the Notice list; result and error sit beside the Page.
 */
package com.elvavik.icareall.rev;

import com.elvavik.icareall.entity.Notice;

import java.util.List;

/** The notices (system/notice): data holds the list. */
public class NoticeRev {
	private int result;
	private String error;
	private NoticeRev.Page data;

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public NoticeRev.Page getData() {
		return data;
	}

	public static class Page {
		private List<Notice> data;

		public List<Notice> getData() {
			return data;
		}
	}
}
