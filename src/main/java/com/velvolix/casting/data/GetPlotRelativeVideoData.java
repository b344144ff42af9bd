/*
 * Holds one video entry as plain string properties: a cover image, a praise count and up to four
 * media references. Each has a matching getter and setter with no validation or conversion.
 */
package com.velvolix.casting.data;

public class GetPlotRelativeVideoData {
	String CoverPicture;// 封面图片
	/**
	 * The count is kept as text, so callers must parse it before doing arithmetic; a null or
	 * non-numeric value is passed through unchanged.
	 */
	String PraiseCount;// 点赞数
	String VideoID;// 期次视频ID(有可能为空)，
	String QqVideoUrl;// 期次视频视频地址(有可能为空)，
	String SrcFile;// 期次视频HTML地址(有可能为空)，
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

	public String getVoiceFile() {
		return VoiceFile;
	}

	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}

	String VoiceFile;// 期次音频地址(有可能为空)
	public String getVideoID() {
		return VideoID;
	}

	public void setVideoID(String videoID) {
		VideoID = videoID;
	}

	public String getCoverPicture() {
		return CoverPicture;
	}

	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}

	public String getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}
}
