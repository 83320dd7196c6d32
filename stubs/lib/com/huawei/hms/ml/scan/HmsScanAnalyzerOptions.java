package com.huawei.hms.ml.scan;

/** Stand-in for HMS Scan Kit's options (a scanner is a device): the code types asked for. */
public class HmsScanAnalyzerOptions {
	public final int[] types;

	private HmsScanAnalyzerOptions(int[] types) {
		this.types = types;
	}

	public static class Creator {
		private int[] types = new int[0];

		public Creator setHmsScanTypes(int type, int... more) {
			types = new int[more.length + 1];
			types[0] = type;
			System.arraycopy(more, 0, types, 1, more.length);
			return this;
		}

		public HmsScanAnalyzerOptions create() {
			return new HmsScanAnalyzerOptions(types);
		}
	}
}
