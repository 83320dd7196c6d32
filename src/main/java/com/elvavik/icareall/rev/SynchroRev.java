package com.elvavik.icareall.rev;

/**
 * Reply of member/getappsyncinfo: data.data is the stored settings file as text, "" when none is
 * stored yet.
 */
public class SynchroRev {
	private int result;
	private SynchroData data;

	public int getResult() {
		return result;
	}

	public SynchroData getData() {
		return data;
	}

	public static class SynchroData {
		private String data;

		public String getData() {
			return data;
		}
	}
}
