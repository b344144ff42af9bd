/*
 * Holds one list entry in five strings, PlotID, PlotTitle, CoverPicture, SrcFile and VoiceFile,
 * each read and written directly and null until set. It names the plot identifier PlotID where
 * GetPlotData uses ID.
 */
package com.velvolix.casting.data;

public class GetPlotListData {
	
	String PlotID;
	String SrcFile;
	String PlotTitle;
	String CoverPicture;
	String VoiceFile;
	
	public String getVoiceFile() {
		return VoiceFile;
	}
	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}
	public String getPlotID() {
		return PlotID;
	}
	public void setPlotID(String plotID) {
		PlotID = plotID;
	}
	public String getSrcFile() {
		return SrcFile;
	}
	public void setSrcFile(String srcFile) {
		SrcFile = srcFile;
	}
	public String getPlotTitle() {
		return PlotTitle;
	}
	public void setPlotTitle(String plotTitle) {
		PlotTitle = plotTitle;
	}
	public String getCoverPicture() {
		return CoverPicture;
	}
	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}
	
}
