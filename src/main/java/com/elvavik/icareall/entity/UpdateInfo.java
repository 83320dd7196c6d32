/*
 * The server's offer of an app version: result is an int that stays 0 when unset, and url, publish
 * and version are strings that may be null.
 */
package com.elvavik.icareall.entity;

/** The newest app version the server offers (system/update). */
public class UpdateInfo {
	private int result;
	private String url;
	private String publish;
	private String version;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
