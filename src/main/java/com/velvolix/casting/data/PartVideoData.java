package com.velvolix.casting.data;

/**
 * One recorded part: its file, its index, and its start and end on the recording's time line (ms).
 */
public class PartVideoData {

	int EndTime;
	long StartTime;
	int Index;
	String FilePath;

	public int getEndTime() {
		return EndTime;
	}

	public void setEndTime(int endTime) {
		EndTime = endTime;
	}

	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	public void setIndex(int index) {
		Index = index;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
}
