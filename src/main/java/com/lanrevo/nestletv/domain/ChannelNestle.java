/*
 * Holds one channel as eight strings: an id, a name, a URL and five image paths.
 * Utils.getAllChannels fills it through the full constructor from JSON keys of the same names.
 * ChannelAdapter passes imgName and imgBack to Utils.getUrlImage, so those fields hold paths
 * relative to the base URL and density folder. Because the class is Serializable, any field added
 * must also be serializable.
 */
package com.lanrevo.nestletv.domain;

import java.io.Serializable;

public class ChannelNestle implements Serializable{

	/**
	 * Changing this number makes instances serialized under the old number fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String mmmID;
	private String name;
	private String url;
	private String imgName;
	private String imgBack;
	private String imgHeaderBack;
	private String imgHeaderTitle;
	private String imgHeaderLogo;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public ChannelNestle() {
		super();
	}

	public ChannelNestle(String mmmID, String name, String url, String imgName, String imgBack, String imgHeaderBack, String imgHeaderTitle, String imgHeaderLogo) {
		super();
		this.mmmID = mmmID;
		this.name = name;
		this.url = url;
		this.imgName = imgName;
		this.imgBack = imgBack;
		this.imgHeaderBack = imgHeaderBack;
		this.imgHeaderTitle = imgHeaderTitle;
		this.imgHeaderLogo = imgHeaderLogo;
	}
	
	public String getMmmID() {
		return mmmID;
	}
	
	public void setMmmID(String mmmID) {
		this.mmmID = mmmID;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getImgBack() {
		return imgBack;
	}

	public void setImgBack(String imgBack) {
		this.imgBack = imgBack;
	}

	public String getImgHeaderBack() {
		return imgHeaderBack;
	}

	public void setImgHeaderBack(String imgHeaderBack) {
		this.imgHeaderBack = imgHeaderBack;
	}

	public String getImgHeaderTitle() {
		return imgHeaderTitle;
	}

	public void setImgHeaderTitle(String imgHeaderTitle) {
		this.imgHeaderTitle = imgHeaderTitle;
	}

	public String getImgHeaderLogo() {
		return imgHeaderLogo;
	}

	public void setImgHeaderLogo(String imgHeaderLogo) {
		this.imgHeaderLogo = imgHeaderLogo;
	}
}
