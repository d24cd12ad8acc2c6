/*
 * Pairs an upload key with a local file path; unlike the other entities here it is not
 * Serializable.
 */
package com.jalreza.Entity;

public class MorePicture {
 
	
	public MorePicture(String uploadKey, String path) {
		super();
		this.key = uploadKey;
		this.filePath = path;
	}
	public MorePicture() {
		super();
	}
	public String key;
	public String filePath;
	
}
