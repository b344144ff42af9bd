/*
 * Holds one entry of twelve strings: video and user IDs, user name and photo, plot title, cover
 * picture, Score, Index, IsCertification and three media locations. Each accessor reads or writes
 * one field without checks, and unset fields read as null.
 */
package com.velvolix.casting.data;

public class GetHotVideoData {
	
	
	String CoverPicture;
	String VideoID;
	String UserID;
	String Photo;
	String UserName;
	String PlotTitle;
	String Score;
	/**
	 * Index is a string, so ordering by it compares text: "10" sorts before "9" unless the caller
	 * parses it to a number first.
	 */
	String Index;
	String IsCertification;
	String QqVideoUrl;
	String SrcFile;
	String VoiceFile;
	
	public String getVoiceFile() {
		return VoiceFile;
	}
	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}
	
	public String getQqVideoUrl() {
		return QqVideoUrl;
	}
	public void setQqVideoUrl(String qqVideoUrl) {
		QqVideoUrl = qqVideoUrl;
	}
	public String getSrcFile() {
		return SrcFile;
	}
	public void setSrcFile(String srcFile) {
		SrcFile = srcFile;
	}
	public String getCoverPicture() {
		return CoverPicture;
	}
	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}
	public String getVideoID() {
		return VideoID;
	}
	public void setVideoID(String videoID) {
		VideoID = videoID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getPlotTitle() {
		return PlotTitle;
	}
	public void setPlotTitle(String plotTitle) {
		PlotTitle = plotTitle;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getIndex() {
		return Index;
	}
	public void setIndex(String index) {
		Index = index;
	}
	public String getIsCertification() {
		return IsCertification;
	}
	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}
}
