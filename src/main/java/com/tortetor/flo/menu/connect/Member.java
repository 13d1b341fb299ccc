/*
 * Holds one member's profile fields with plain getters and setters. Both full constructors set id,
 * name, organization, designation and birthday, and the longer one also sets isContact.
 * requestDate and requestSent are set only through setters, so they stay null and 0 until set. Any
 * string field may be null; the adapter and filter check names and other text before use.
 */
package com.tortetor.flo.menu.connect;

public class Member {
	private int id;
	private String name;
	private String organization;
	private String designation;
	private String requestDate;
	private String birthday;
	private int requestSent;
	/**
	 * Filled from the JSON "IsContact" value when the members list is loaded; defaults to 0
	 * otherwise.
	 */
	private int isContact;

	public Member() {
	

	}

	public Member(int id, String name, String organization, String designation, String birthday) {
		
		this.id = id;
		this.name = name;
		this.organization = organization;
		this.designation = designation;
		this.birthday = birthday;
	}
	
	public Member(int id, String name, String organization, String designation, String birthday,int isContact) {
		
		this.id = id;
		this.name = name;
		this.organization = organization;
		this.designation = designation;
		this.birthday = birthday;
		this.isContact=isContact;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getRequestSent() {
		return requestSent;
	}

	public void setRequestSent(int requestSent) {
		this.requestSent = requestSent;
	}

	public int getIsContact() {
		return isContact;
	}


	public void setIsContact(int isContact) {
		this.isContact = isContact;
	}

}
