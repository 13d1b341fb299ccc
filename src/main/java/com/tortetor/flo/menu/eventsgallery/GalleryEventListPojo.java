/*
 * Carries one event from a parsed reply to the events and gallery screens. Every field is set by
 * the constructor and only read through getters, so an instance never changes once built. The
 * image and date stay as the server sent them, with no parsing here.
 */
package com.tortetor.flo.menu.eventsgallery;

/**
 * Plain data holder for one event of the events and gallery lists.
 */
public class GalleryEventListPojo {
	private int id;
	private String eventName;
	private String eventPlace;
	private String eventDescription;
	private String eventDate;
	private String image;
	private int chapterId;

	public GalleryEventListPojo(int id, String eventName, String eventPlace, String eventDescription,
			String eventDate, String image, int chapterId) {
		this.id = id;
		this.eventName = eventName;
		this.eventPlace = eventPlace;
		this.eventDescription = eventDescription;
		this.eventDate = eventDate;
		this.image = image;
		this.chapterId = chapterId;
	}

	public int getId() {
		return id;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventPlace() {
		return eventPlace;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public String getEventDate() {
		return eventDate;
	}

	public String getImage() {
		return image;
	}

	public int getChapterId() {
		return chapterId;
	}
}
