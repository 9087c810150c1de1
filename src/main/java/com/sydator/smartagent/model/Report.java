/*
 * Serializable holder for a report keyed by year and month strings, with three string lists for
 * ratio names, ratio data and benchmarks.
 */
package com.sydator.smartagent.model;

import java.io.Serializable;
import java.util.List;

public class Report implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps older serialized reports loadable after compatible changes.
	 */
	private static final long serialVersionUID = 713101598783266242L;
	
	private String year;
	private String month;
	/**
	 * The three lists are separate references; nothing here keeps their sizes or orders aligned.
	 */
	private List<String> ratioName;
	private List<String> ratioData;
	private List<String> benchmark;
	
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public List<String> getRatioName() {
		return ratioName;
	}
	public void setRatioName(List<String> ratioName) {
		this.ratioName = ratioName;
	}
	public List<String> getRatioData() {
		return ratioData;
	}
	public void setRatioData(List<String> ratioData) {
		this.ratioData = ratioData;
	}
	public List<String> getBenchmark() {
		return benchmark;
	}
	public void setBenchmark(List<String> benchmark) {
		this.benchmark = benchmark;
	}
	
	
	
	

}
