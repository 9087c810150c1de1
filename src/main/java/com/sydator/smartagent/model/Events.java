/*
 * Holds one calendar event as plain fields with getters and setters, and is Serializable so it can
 * be passed as one object. Identity rests on the id alone: equals and hashCode both use uniqueID,
 * so in sets or as map keys events with the same id collapse into one, whatever their other fields
 * hold.
 */
package com.sydator.smartagent.model;

import java.io.Serializable;
import java.util.Date;

/** One calendar event; two events are the same when their UniqueID is. */
public class Events implements Serializable {
	/**
	 * Kept at 1 so serialized events stay readable while the field layout is compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uniqueID;
	private String type;
	private String startDate;
	private String endDate;
	private boolean allDay;
	private String subject;
	private String location;
	private String status;
	private String label;
	private String reminders;
	/**
	 * The only date held as a Date; startDate and endDate stay as text.
	 */
	private Date eventDay;
	private String description;

	public Events() {
	}

	/**
	 * Sets all twelve fields; eventDay keeps the same Date object, so later changes to it show
	 * here.
	 */
	public Events(String uniqueID, String type, String startDate, String endDate, boolean allDay, String subject, String location, String status, String label, String reminders, Date eventDay, String description) {
		this.uniqueID = uniqueID;
		this.type = type;
		this.startDate = startDate;
		this.endDate = endDate;
		this.allDay = allDay;
		this.subject = subject;
		this.location = location;
		this.status = status;
		this.label = label;
		this.reminders = reminders;
		this.eventDay = eventDay;
		this.description = description;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getReminders() {
		return reminders;
	}

	public void setReminders(String reminders) {
		this.reminders = reminders;
	}

	public Date getEventDay() {
		return eventDay;
	}

	public void setEventDay(Date eventDay) {
		this.eventDay = eventDay;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object other) {
		// A null or non-Events argument gives false; the ids are compared as strings.
		return other instanceof Events && String.valueOf(uniqueID).equals(((Events) other).uniqueID);
	}

	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, so events equal by id hash alike; a null id
		// hashes as the text "null" instead of throwing.
		return String.valueOf(uniqueID).hashCode();
	}
}
