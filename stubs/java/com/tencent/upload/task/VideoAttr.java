// Replacement for the Tencent cloud upload SDK (not served): the video's title, description and check flag.
package com.tencent.upload.task;

public class VideoAttr {

	public String title;

	public String desc;

	public boolean isCheck;
}
