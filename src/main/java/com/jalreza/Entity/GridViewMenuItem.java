package com.jalreza.Entity;

/**
 * One cell of the share/menu grid: imageName is a drawable name, menuName its label.
 */
public class GridViewMenuItem {

	public int id;
	public String imageName;
	public String menuName;

	public GridViewMenuItem(int id, String imageName, String menuName) {
		this.id = id;
		this.imageName = imageName;
		this.menuName = menuName;
	}
}
