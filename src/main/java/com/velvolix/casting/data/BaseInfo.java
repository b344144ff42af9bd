package com.velvolix.casting.data;

/**
 * A whole reply read by gson. Info stays a String: GetVideoComment sends it as a string holding
 * JSON.
 */
public class BaseInfo {

	String Info;

	public String getInfo() {
		return Info;
	}
}
