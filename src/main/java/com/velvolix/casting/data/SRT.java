/*
 * Holds one subtitle line: its begin and end time, a timeline value and the text; all fields are
 * public.
 */
package com.velvolix.casting.data;

public class SRT
{
	public int timeline;
	
	public int begintime;

	public int endtime;

	public String lrc;
	
	
	public int getTimeline() {
		return timeline;
	}

	public void setTimeline(int timeline) {
		this.timeline = timeline;
	}
	
	
	public int getBeginTime()
	{
		return begintime;
	}

	public void setBeginTime(int beginTime)
	{
		this.begintime = beginTime;
	}

	public int getEndTime()
	{
		return endtime;
	}

	public void setEndTime(int endTime)
	{
		this.endtime = endTime;
	}

	public String getSrtBody()
	{
		return lrc;
	}

	public void setSrtBody(String srtBody)
	{
		this.lrc = srtBody;
	}

	/**
	 * Joins begin time, end time and text with colons, so 1000, 2500 and "Hi" give "1000:2500:Hi".
	 * The timeline value is left out, and a null text appears as "null".
	 */
	public String toString()
	{
		return begintime
				+ ":" + endtime + ":" + lrc;
	}
}
