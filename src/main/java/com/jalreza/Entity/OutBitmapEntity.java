/*
 * Bundles a picked picture's local file name, the ImageView tile showing it and its decoded
 * Bitmap, so the three travel together while a new moment is being composed.
 */
package com.jalreza.Entity;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A picture picked for a new moment: its local file, its tile and the decoded bitmap.
 */
public class OutBitmapEntity {

	public String fileName;
	public ImageView imageView;
	/**
	 * Holding the Bitmap here keeps its memory reachable as long as this entity is.
	 */
	public Bitmap bitmap;

	public OutBitmapEntity(String fileName, ImageView imageView, Bitmap bitmap) {
		this.fileName = fileName;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
}
