/*
 * Holds four strings: CoverPicture, IsCollect and the two counts VideoCount and CollectCount. The
 * counts are text, so a caller that compares or adds them must parse them first, for example
 * turning "12" into 12.
 */
package com.velvolix.casting.data;

public class GetPlotRelativeInfoData {
	String CoverPicture;
	String IsCollect;
	String VideoCount;
	String CollectCount;
	
	
	public String getCoverPicture() {
		return CoverPicture;
	}
	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}
	public String getIsCollect() {
		return IsCollect;
	}
	public void setIsCollect(String isCollect) {
		IsCollect = isCollect;
	}
	public String getVideoCount() {
		return VideoCount;
	}
	public void setVideoCount(String videoCount) {
		VideoCount = videoCount;
	}
	public String getCollectCount() {
		return CollectCount;
	}
	public void setCollectCount(String collectCount) {
		CollectCount = collectCount;
	}
}
