/*
 * Holds six strings for one user entry: UserID, UserName, Photo, UpdateTime, FocusStatu and
 * IsCertification. Each accessor copies one reference in or out without validation. Unset fields
 * read as null, and UpdateTime stays unparsed text.
 */
package com.velvolix.casting.data;

public class GetNewFriendData {
	
	String FocusStatu;
	String IsCertification;
	String UserID;
	String UserName;
	String UpdateTime;
	String Photo;
	public String getFocusStatu() {
		return FocusStatu;
	}
	public void setFocusStatu(String focusStatu) {
		FocusStatu = focusStatu;
	}
	

	public String getIsCertification() {
		return IsCertification;
	}
	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
}
