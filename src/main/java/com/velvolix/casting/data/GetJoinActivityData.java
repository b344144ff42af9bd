/*
 * Holds the same five strings as the first five fields of ActivityInfoData: ID, cover picture,
 * title, label name and Statu. Each is read and written as-is and is null until set.
 */
package com.velvolix.casting.data;


public class GetJoinActivityData {
	
	String ID;
	String CoverPicture;
	String Title;
	
	String LabelName;
	String Statu;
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
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getLabelName() {
		return LabelName;
	}
	public void setLabelName(String labelName) {
		LabelName = labelName;
	}
	public String getStatu() {
		return Statu;
	}
	public void setStatu(String statu) {
		Statu = statu;
	}
}
