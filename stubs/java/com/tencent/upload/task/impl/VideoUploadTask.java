// Replacement for the Tencent cloud upload SDK (not served): one video upload, from a local file to a dest path.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;

public class VideoUploadTask {

	public final String srcFilePath;

	public final String destFilePath;

	public final IUploadTaskListener listener;

	public String auth;

	/** bucket, bizAttr and videoAttr are accepted for the SDK's shape; the server replacement keeps no such data. */
	public VideoUploadTask(String bucket, String srcFilePath, String destFilePath, String bizAttr,
			VideoAttr videoAttr, IUploadTaskListener listener) {
		this.srcFilePath = srcFilePath;
		this.destFilePath = destFilePath;
		this.listener = listener;
	}

	/** The upload signature, sent with the file. */
	public void setAuth(String sign) {
		auth = sign;
	}
}
