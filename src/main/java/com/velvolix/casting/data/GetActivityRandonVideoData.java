/*
 * Holds one video entry with its user's details as eighteen string fields, each with a plain
 * getter and setter. Counts such as Score, TotalPeople, PlayCount and PraiseCount are kept as
 * text, and so are flags such as FocusStatu and IsCertification. Callers therefore parse or
 * compare them, and any unset field reads as null.
 */
package com.velvolix.casting.data;

public class GetActivityRandonVideoData {
	
	String ID;
	String CoverPicture;
	String UserID;
	String UserName;
	/**
	 * Score and TotalPeople are independent strings; nothing here relates them, so any figure
	 * built from both is computed by callers.
	 */
	String Score;
	String TotalPeople;
	String Photo;
	String PlayCount;
	String PraiseCount;
	String Detail;
	String LabelName;
	String FocusStatu;
	/**
	 * PlotID and PlotTitle are copied values only; this class holds no reference to any other data
	 * object.
	 */
	String PlotID;
	String PlotTitle;
	String IsCertification;
	/**
	 * QqVideoUrl, SrcFile and VoiceFile are stored independently and nothing here requires any of
	 * them to be set, so a player must handle null for each.
	 */
	String QqVideoUrl;
	String SrcFile;
	String VoiceFile;
	
	
	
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
	public String getIsCertification() {
		return IsCertification;
	}
	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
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
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getTotalPeople() {
		return TotalPeople;
	}
	public void setTotalPeople(String totalPeople) {
		TotalPeople = totalPeople;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public String getPlayCount() {
		return PlayCount;
	}
	public void setPlayCount(String playCount) {
		PlayCount = playCount;
	}
	public String getPraiseCount() {
		return PraiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public String getLabelName() {
		return LabelName;
	}
	public void setLabelName(String labelName) {
		LabelName = labelName;
	}
	public String getPlotTitle() {
		return PlotTitle;
	}
	public void setPlotTitle(String plotTitle) {
		PlotTitle = plotTitle;
	}
	public String getPlotID() {
		return PlotID;
	}
	public void setPlotID(String plotID) {
		PlotID = plotID;
	}
	public String getFocusStatu() {
		return FocusStatu;
	}
	public void setFocusStatu(String focusStatu) {
		FocusStatu = focusStatu;
	}
}
