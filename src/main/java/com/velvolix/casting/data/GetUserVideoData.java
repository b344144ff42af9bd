/*
 * Describes one video posted by a user, linking its media references and cover to a plot by ID and
 * title. The accessors only copy the string in or out, so null means unset, and no field depends
 * on another.
 */
package com.velvolix.casting.data;

public class GetUserVideoData {
	public String getVoiceFile() {
		return VoiceFile;
	}

	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}

	String CoverPicture;// 封面图片(有可能为空)，
	String VoiceFile;// 期次音频地址(有可能为空)
	String VideoID;// 期次视频ID(有可能为空)，
	String QqVideoUrl;// 期次视频视频地址(有可能为空)，
	String SrcFile;// 期次视频HTML地址(有可能为空)，
	/**
	 * PlotTitle and PlotID have no inline notes; like the rest they are plain text with no checks,
	 * so either may be null independently of the other.
	 */
	String PlotTitle;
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

	String PlotID;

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

	public String getPlotID() {
		return PlotID;
	}

	public void setPlotID(String plotID) {
		PlotID = plotID;
	}

	public String getPlotTitle() {
		return PlotTitle;
	}

	public void setPlotTitle(String plotTitle) {
		PlotTitle = plotTitle;
	}
}
