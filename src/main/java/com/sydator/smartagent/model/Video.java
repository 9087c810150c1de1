/*
 * Carries one video post as text fields with getters and setters; every field is null until it is
 * set, and nothing is checked or derived.
 */
package com.sydator.smartagent.model;

/**
 * Has no equals or hashCode, so two videos are equal only when they are the same object.
 */
public class Video {
	private String post_id;
	private String mainheader;
	private String subheader;
	private String maincontent;
	private String urllink;
	private String videoId;
	private String dateDisplay;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getMainheader() {
		return mainheader;
	}

	public void setMainheader(String mainheader) {
		this.mainheader = mainheader;
	}

	public String getSubheader() {
		return subheader;
	}

	public void setSubheader(String subheader) {
		this.subheader = subheader;
	}

	public String getMaincontent() {
		return maincontent;
	}

	public void setMaincontent(String maincontent) {
		this.maincontent = maincontent;
	}

	public String getUrllink() {
		return urllink;
	}

	public void setUrllink(String urllink) {
		this.urllink = urllink;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getDateDisplay() {
		return dateDisplay;
	}

	public void setDateDisplay(String dateDisplay) {
		this.dateDisplay = dateDisplay;
	}
}
