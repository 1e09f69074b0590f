/*
 * Serializable holder for the version answer. A field the answer omits keeps its default: version
 * 0, and "" for content and url.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Latest app version from the version service: version is compared with the app's versionCode,
 * content is the text shown to the user (the version name starts at its first v or V), url is
 * where the package is downloaded from.
 */
public class VersionInfoEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;

	private int version = 0;
	/**
	 * Example of the display rule: "手表助手 v2.0" is shown as "v2.0", while "手表助手 2.0" has no v and
	 * is shown whole.
	 */
	private String content = "";
	private String url = "";

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
