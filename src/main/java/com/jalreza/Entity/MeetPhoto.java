/*
 * Holds one page of meet photos with paging counters, mapped by fastjson through the JSONField
 * names.
 */
package com.jalreza.Entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MeetPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * status carries no JSONField name, so fastjson matches it by its field name.
	 */
	public ReturnStatus status;
	
	@JSONField(name = "total")
	public int total;
	
	@JSONField(name = "count")
	public int count;
	
	@JSONField(name = "offset")
	public int offset;
	
	@JSONField(name = "limit")
	public int limit;
	
	@JSONField(name = "page")
	public int page;
	
	@JSONField(name = "page_previous")
	public int page_previous;
	
	@JSONField(name = "page_next")
	public int page_next;
	
	@JSONField(name = "page_count")
	public int page_count;	
	
	@JSONField(name = "list")
	public List<MeetPhotoItem> list;
	
}
