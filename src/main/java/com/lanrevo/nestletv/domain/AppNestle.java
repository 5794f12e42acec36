/*
 * An immutable, Serializable record of name, url and img, all set only by the constructor.
 */
package com.lanrevo.nestletv.domain;

import java.io.Serializable;

/**
 * One downloadable app as read from the "download" JSON array. The image field holds a file name,
 * not a URL; Utils.getUrlImage adds the base URL and density folder.
 */
public class AppNestle implements Serializable{

	/**
	 * A fixed value, so serialized copies stay readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private String img;

	public AppNestle(String name, String url, String img) {
		super();
		this.name = name;
		this.url = url;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}
}
