package com.jalreza.widget;

/**
 * What a FlowView shows: its id, image url and column width.
 */
public class FlowTag {

	private int mFlowId;
	private String mThumbPicUrl;
	private int mItemWidth;

	public int getFlowId() {
		return mFlowId;
	}

	public void setFlowId(int flowId) {
		mFlowId = flowId;
	}

	public String getThumbPicUrl() {
		return mThumbPicUrl;
	}

	public void setThumbUrl(String url) {
		mThumbPicUrl = url;
	}

	public int getItemWidth() {
		return mItemWidth;
	}

	public void setItemWidth(int width) {
		mItemWidth = width;
	}
}
