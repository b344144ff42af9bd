/*
 * Holds one plot entry as seven strings plus one boolean, isPlay, that starts false. The strings
 * are set and read as-is and start null, so IsCollect is a text flag that callers compare
 * themselves.
 */
package com.velvolix.casting.data;

public class GetPlotData {

	String CoverPicture;
	String ID;
	String Title;
	String Detail;
	String IsCollect;
	String SrcFile;
	String VoiceFile;
	
	
	public String getVoiceFile() {
		return VoiceFile;
	}
	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}
	/**
	 * Changes only through setPlay, and the field name gives the accessor pair isPlay and setPlay
	 * instead of a get prefix.
	 */
	boolean isPlay=false;
	
	
	public boolean isPlay() {
		return isPlay;
	}
	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}
	public String getCoverPicture() {
		return CoverPicture;
	}
	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public String getIsCollect() {
		return IsCollect;
	}
	public void setIsCollect(String isCollect) {
		IsCollect = isCollect;
	}
	public String getSrcFile() {
		return SrcFile;
	}
	public void setSrcFile(String srcFile) {
		SrcFile = srcFile;
	}
	
}
