/*
 * Holds one entry as eight strings: source file, plot title and ID, cover picture, QqVideoUrl,
 * IsPre, LableName and music file. It also holds a numeric key. Each accessor copies one reference
 * in or out with no checks, and unset strings read as null.
 */
package com.velvolix.casting.data;

public  class DraftData {
	
	
	String SrcFile;
	String PlotTitle;
	String PlotID;
	String CoverPicture;
	String QqVideoUrl;
	String IsPre;
	String LableName;
	String MusicFile;
	
	
	
	public String getMusicFile() {
		return MusicFile;
	}
	public void setMusicFile(String musicFile) {
		MusicFile = musicFile;
	}
	public String getLableName() {
		return LableName;
	}
	public void setLableName(String lableName) {
		LableName = lableName;
	}
	public String getIsPre() {
		return IsPre;
	}
	public void setIsPre(String isPre) {
		IsPre = isPre;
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
	/**
	 * A primitive long, so it reads 0 until setKey runs, unlike the string fields above, which
	 * read null.
	 */
	long key;

	
	public long getKey() {
		return key;
	}
	public void setKey(long key) {
		this.key = key;
	}
	
	
	
}
