/*
 * Serializable holder for one posting record with nineteen string fields, each set and read as is
 * through its getter and setter. No field is parsed, checked or defaulted, so every value is null
 * until set, and dates and numeric-looking fields such as sortorder and idCategory stay text.
 */
package com.sydator.smartagent.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping members changes it and stops older serialized instances from loading.
 */
public class Announcement implements Serializable {
	
	/**
	 * post_id, mainheader, subheader, maincontent, urllink and dateDisplay share the names of the
	 * POST_Posting columns that VideosFragment reads, and idCategory shares the name of the column
	 * its query filters on.
	 */
	private String post_id;
	private String mainheader;
	private String subheader;
	private String maincontent;
	private String urllink;
	private String image01;
	private String image02;
	private String image03;
	private String sortorder;
	private String idCategory;
	private String dateCreated;
	private String dateDisplay;
	private String dateModified;
	private String category;
	private String subcategory;
	/**
	 * youtube is independent of urllink; nothing here derives one from the other.
	 */
	private String youtube;
	private String weblang;
	private String poststatus;
	private String idCust;
	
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
	public String getImage01() {
		return image01;
	}
	public void setImage01(String image01) {
		this.image01 = image01;
	}
	public String getImage02() {
		return image02;
	}
	public void setImage02(String image02) {
		this.image02 = image02;
	}
	public String getImage03() {
		return image03;
	}
	public void setImage03(String image03) {
		this.image03 = image03;
	}
	public String getSortorder() {
		return sortorder;
	}
	public void setSortorder(String sortorder) {
		this.sortorder = sortorder;
	}
	public String getIdCategory() {
		return idCategory;
	}
	public void setIdCategory(String idCategory) {
		this.idCategory = idCategory;
	}
	public String getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}
	public String getDateDisplay() {
		return dateDisplay;
	}
	public void setDateDisplay(String dateDisplay) {
		this.dateDisplay = dateDisplay;
	}
	public String getDateModified() {
		return dateModified;
	}
	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getSubcategory() {
		return subcategory;
	}
	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}
	public String getYoutube() {
		return youtube;
	}
	public void setYoutube(String youtube) {
		this.youtube = youtube;
	}
	public String getWeblang() {
		return weblang;
	}
	public void setWeblang(String weblang) {
		this.weblang = weblang;
	}
	public String getPoststatus() {
		return poststatus;
	}
	public void setPoststatus(String poststatus) {
		this.poststatus = poststatus;
	}
	public String getIdCust() {
		return idCust;
	}
	public void setIdCust(String idCust) {
		this.idCust = idCust;
	}
	
	
}
