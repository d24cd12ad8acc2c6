package com.jalreza.net;

import com.jalreza.Entity.MorePicture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Text fields and upload files of one request. A null value is left out; a repeated key keeps
 * its first place and takes the last value.
 */
public class JalrezaParameters {

	LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	List<MorePicture> mPictures = new ArrayList<MorePicture>();

	public void add(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	/**
	 * The key only groups the list: each file is sent under its own MorePicture.key.
	 */
	public void addPicture(String key, List<MorePicture> pics) {
		mPictures.addAll(pics);
	}
}
