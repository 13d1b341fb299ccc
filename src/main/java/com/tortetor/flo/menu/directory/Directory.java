/*
 * Holds one directory entry built from a server reply. Every field is set once in the constructor
 * and never changed; id and memberType are kept but have no getter.
 */
package com.tortetor.flo.menu.directory;

/**
 * Plain data holder for one directory entry. date is null for lists that send no year.
 */
public class Directory {
	private int id;
	private String name;
	private String designation;
	private String memberType;
	private String date;
	private String img;

	public Directory(int id, String name, String designation, String memberType, String date, String img) {
		this.id = id;
		this.name = name;
		this.designation = designation;
		this.memberType = memberType;
		this.date = date;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public String getDesignation() {
		return designation;
	}

	public String getDate() {
		return date;
	}

	public String getImg() {
		return img;
	}
}
