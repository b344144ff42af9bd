/*
 * Holds a user's profile: identity, photo and images, certification details, and counts of videos,
 * follows and friends. It also holds follow status and the reminder and visibility settings. It
 * implements Serializable, so an instance can be written to an object stream, and all its fields
 * are Strings with plain accessors.
 */
package com.velvolix.casting.data;

import java.io.Serializable;

public class UserInfoData implements Serializable {
	/**
	 * Fixed at 1L so the class keeps the same version ID after field changes. Without it the JVM
	 * computes an ID from the class shape, and an edited class would reject streams written by the
	 * old one with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	String Address;
	String Images;

	public String getRemind() {
		return Remind;
	}

	public void setRemind(String remind) {
		Remind = remind;
	}

	public String getVisibility() {
		return Visibility;
	}

	public void setVisibility(String visibility) {
		Visibility = visibility;
	}

	String Remind;// 我的好友视频动态推送提醒，1为打开，0为关闭

	/**
	 * Visibility has no inline note; its text is stored and returned unchanged.
	 */
	String Visibility;

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getFocusStatu() {
		return FocusStatu;
	}

	public void setFocusStatu(String focusStatu) {
		FocusStatu = focusStatu;
	}

	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	public String getQqVideoUrl() {
		return QqVideoUrl;
	}

	public void setQqVideoUrl(String qqVideoUrl) {
		QqVideoUrl = qqVideoUrl;
	}

	String QqVideoUrl;
	String FocusStatu;// 此人是否关注了你，1：互相关注，0：未互相关注

	/**
	 * A static accessor for the version constant; it has no effect on serialization, which reads
	 * the field itself.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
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

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getIsCertification() {
		return IsCertification;
	}

	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}

	public String getMagnumOpus() {
		return MagnumOpus;
	}

	public void setMagnumOpus(String magnumOpus) {
		MagnumOpus = magnumOpus;
	}

	public String getCertificationInstructions() {
		return CertificationInstructions;
	}

	public void setCertificationInstructions(String certificationInstructions) {
		CertificationInstructions = certificationInstructions;
	}

	public String getVideoCount() {
		return VideoCount;
	}

	public void setVideoCount(String videoCount) {
		VideoCount = videoCount;
	}

	public String getFocusCount() {
		return FocusCount;
	}

	public void setFocusCount(String focusCount) {
		FocusCount = focusCount;
	}

	public String getFriendCount() {
		return FriendCount;
	}

	public void setFriendCount(String friendCount) {
		FriendCount = friendCount;
	}

	String UserID;
	String UserName;
	String Sex;
	String Photo;
	String Birthday;
	String IsCertification;
	String MagnumOpus;
	String CertificationInstructions;
	/**
	 * The three counts are Strings, so adding or comparing them needs parsing, for example
	 * Integer.parseInt(getVideoCount()), which throws on a null value.
	 */
	String VideoCount;
	String FocusCount;
	String FriendCount;
}
