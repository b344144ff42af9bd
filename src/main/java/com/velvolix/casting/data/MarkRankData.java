/*
 * Describes one ranked entry: a user's video on a plot with its score and rank position, plus
 * cover and media references. Score and Index are Strings, so ordering entries by either requires
 * parsing. Compared as text, "10" would sort before "9".
 */
package com.velvolix.casting.data;

public class MarkRankData {
	String CoverPicture;

	public String getCoverPicture() {
		return CoverPicture;
	}

	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}

	public String getVoiceFile() {
		return VoiceFile;
	}

	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}

	public String getSrcFile() {
		return SrcFile;
	}

	public void setSrcFile(String srcFile) {
		SrcFile = srcFile;
	}

	public String getQqVideoUrl() {
		return QqVideoUrl;
	}

	public void setQqVideoUrl(String qqVideoUrl) {
		QqVideoUrl = qqVideoUrl;
	}

	public String getVideoID() {
		return VideoID;
	}

	public void setVideoID(String videoID) {
		VideoID = videoID;
	}

	/**
	 * The three media fields have no notes here and may each be null; their setters accept any
	 * value.
	 */
	String VoiceFile;

	String SrcFile;
	String QqVideoUrl;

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

	String VideoID;// 期次视频ID
	String UserID; // 用户ID
	String Photo;// 头像
	String UserName;// 名称
	String PlotTitle;// 主题
	String Score;// 评分
	/**
	 * The rank is held as given; nothing here derives it from Score, so the two can disagree if
	 * they are set separately.
	 */
	String Index;// 排名
	public String getIsCertification() {
		return IsCertification;
	}

	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}

	String IsCertification;// 0：未认证，1：已认证
}
