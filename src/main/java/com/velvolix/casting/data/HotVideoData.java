/*
 * Holds one hot-list video entry: its ID, praise count, cover and media references, each a String
 * with a plain getter and setter.
 */
package com.velvolix.casting.data;

public class HotVideoData {
	/**
	 * Unlike the other video data classes here, the cover is named CoverPhoto rather than
	 * CoverPicture, so its accessors are getCoverPhoto and setCoverPhoto.
	 */
	String CoverPhoto;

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

	String PraiseCount;
	String VideoID;
	String QqVideoUrl;// 期次视频视频地址(有可能为空)，
	String SrcFile;// 期次视频HTML地址(有可能为空)，
	String VoiceFile;// 期次音频地址(有可能为空)

	public String getVideoID() {
		return VideoID;
	}

	public void setVideoID(String videoID) {
		VideoID = videoID;
	}

	public String getCoverPhoto() {
		return CoverPhoto;
	}

	public void setCoverPhoto(String coverPhoto) {
		CoverPhoto = coverPhoto;
	}

	public String getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}
}
