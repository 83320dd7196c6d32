package com.elvavik.icareall.utils;

import android.content.Context;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.Config;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads a gateway's settings tree: the member's copy in a file (init(ctx, path)) or the template
 * that ships with the app (init(ctx), res/raw/config.json). Every call reads and parses anew, so
 * callers may change what they get.
 */
public class ConfigAnalyze {
	private final Context context;
	private final String path;

	private ConfigAnalyze(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/** The file at path; its folder is made when missing, so that the screens can write the file. */
	public static ConfigAnalyze init(Context context, String path) {
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		return new ConfigAnalyze(context, path);
	}

	/** The template. */
	public static ConfigAnalyze init(Context context) {
		return new ConfigAnalyze(context, null);
	}

	/** The file's tree; null when there is no file or it can't be read. */
	public Config getConfig() {
		return parse(getJson());
	}

	/** The file's text; "" when there is none. */
	public String getJson() {
		try {
			return read(new FileInputStream(path));
		} catch (Exception e) {
			return "";
		}
	}

	public String getlocalJson() {
		try {
			return read(context.getResources().openRawResource(R.raw.config));
		} catch (Exception e) {
			return "";
		}
	}

	public Config getLocalConfig() {
		return parse(getlocalJson());
	}

	private static Config parse(String json) {
		try {
			return new Gson().fromJson(json, Config.class);
		} catch (Exception e) {
			return null;
		}
	}

	private static String read(InputStream in) throws Exception {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("utf-8");
		}
	}
}
