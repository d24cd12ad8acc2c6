/*
 * Plain pair of a menu id and its display name; one constructor sets both, the empty one leaves
 * the defaults.
 */
package com.jalreza.Entity;

import java.io.Serializable;

/**
 * 用于PopuWindow的ListView数据源
 */
@SuppressWarnings("serial")
public class PopItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public PopItem(int id, String menu_name) {
		super();
		this.id = id;
		this.menu_name = menu_name;
	}

	public PopItem() {
		super();
	}

	// 菜单ID
	public int id;
	// 菜单名
	public String menu_name;
}
