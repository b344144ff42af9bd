/*
 * Carries one praise relation: the relation ID, the plot it belongs to by ID and title, the
 * praised video owner's profile fields and the media references. Every field is a package-private
 * String, so code in the same package can read or write it without the accessors. Nothing here
 * checks for null or empty values.
 */
package com.velvolix.casting.data;

public class GetUserPraiseVideoData {
	String CoverPicture;// 封面图片(有可能为空)，
	String ID;// 点赞关系ID
	String VoiceFile;// 期次音频地址(有可能为空)
	String QqVideoUrl;// 期次视频视频地址(有可能为空)，
	String SrcFile;// 期次视频HTML地址(有可能为空)，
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

	public String getIsCertification() {
		return IsCertification;
	}

	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}

	/**
	 * No value meaning is fixed here; the flag is stored and returned as whatever text was set, so
	 * any comparison is left to callers.
	 */
	String IsCertification;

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

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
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

	String UserID;// 被点赞视频用户ID，
	String UserName;// 被点赞视频用户昵称，
	String Photo;// 被点赞视频用户头像，
	String PlotTitle;// 期次主题，
	String PlotID;// 期次ID

}
