/*
 * Holds the update record that UpdateInfoService parses from the server's update.json with
 * fastjson, which fills it through these setters. Every field is kept as text, including the
 * flags.
 */
package com.appuadate;

/**
 * 服务器上的更新信息
 */
public class UpdateInfo {

	private String version;
	private String description;
	private String url;
	private String isVideo;
	/**
	 * UpdateInfoService compares this with "pay"; any other value, or none, counts as free.
	 */
	private String isPay;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIsVideo() {
		return isVideo;
	}

	public void setIsVideo(String isVideo) {
		this.isVideo = isVideo;
	}

	public String getIsPay() {
		return isPay;
	}

	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}
}
