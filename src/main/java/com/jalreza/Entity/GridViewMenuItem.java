/*
 * Holds the drawable name and the label that one grid cell displays, both set once by the
 * constructor.
 */
package com.jalreza.Entity;

/**
 * One cell of the share/menu grid: imageName is a drawable name, menuName its label.
 */
public class GridViewMenuItem {

	public String imageName;
	public String menuName;

	public GridViewMenuItem(int id, String imageName, String menuName) {
		this.imageName = imageName;
		this.menuName = menuName;
	}
}
