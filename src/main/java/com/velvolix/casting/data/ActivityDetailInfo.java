package com.velvolix.casting.data;

/**
 * Info of GetActivityDetailInfo: the address of the activity's detail page.
 */
public class ActivityDetailInfo {

	String Url;

	public String getUrl() {
		return Url;
	}
}
