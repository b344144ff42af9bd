/*
 * Holds an ID and a cover picture string behind plain accessors; both stay null until set.
 */
package com.velvolix.casting.data;

public class ActivityCoverData {

	String ID;
	String CoverPicture;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getCoverPicture() {
		return CoverPicture;
	}
	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}
}
