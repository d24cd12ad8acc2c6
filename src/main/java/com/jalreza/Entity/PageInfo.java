/*
 * Reads the six paging counters from a pageInfo object whose JSON keys differ from the field
 * names; for example count fills pageSize and page fills currentPage.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 分页信息实体
 */
@SuppressWarnings("serial")
public class PageInfo implements Serializable {
	private static final long serialVersionUID = 146435615132L;
	// 总记录数
	public int totalCount;
	// 每页显示的记录数
	public int pageSize;
	// 总页数
	public int totalPage;
	// 当前页数
	public int currentPage;
	// 下一页
	public int pageNext;
	// 上一页
	public int pagePrevious;

	public PageInfo() {
		super();
	}

	public PageInfo(JSONObject json) {
		try {
			// Keys are read in order and the first missing one stops parsing, so later counters
			// stay 0.
			totalCount = json.getInt("total");
			pageSize = json.getInt("count");
			totalPage = json.getInt("page_count");
			currentPage = json.getInt("page");
			pageNext = json.getInt("page_next");
			pagePrevious = json.getInt("page_previous");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
