/*
 * Serializable image record whose fields fastjson binds to the JSON keys named in each @JSONField
 * annotation, which here match the field names.
 */
package com.jalreza.Entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 图片实体
 */
@SuppressWarnings("serial")
public class Pic implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "pid")
	public int pid;
	@JSONField(name = "s_path")
	public String s_path;
	@JSONField(name = "m_path")
	public String m_path;
	@JSONField(name = "b_path")
	public String b_path;
	@JSONField(name = "createtime")
	public long createtime;
}
