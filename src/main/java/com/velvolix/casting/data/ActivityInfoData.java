/*
 * Carries one record as strings: ID, title, cover picture, label name and Statu, plus RecordType,
 * IsShowDetail and IsHavePlot. Every field is package-private with no default, so it reads as null
 * until its setter runs. Flag-like values stay strings that callers must compare or parse
 * themselves.
 */
package com.velvolix.casting.data;

public class ActivityInfoData {
	
	String ID;
	String CoverPicture;
	String Title;
	String LabelName;
	String Statu;
	
	
	String RecordType;
	
	String IsShowDetail;
	
	String IsHavePlot;
	
	public String getIsHavePlot() {
		return IsHavePlot;
	}
	public void setIsHavePlot(String isHavePlot) {
		IsHavePlot = isHavePlot;
	}
	public String getIsShowDetail() {
		return IsShowDetail;
	}
	public void setIsShowDetail(String isShowDetail) {
		IsShowDetail = isShowDetail;
	}
	public String getRecordType() {
		return RecordType;
	}
	public void setRecordType(String recordType) {
		RecordType = recordType;
	}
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
