// Replacement for the Tencent cloud upload SDK (not served): what an upload reports, on its upload thread.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {

	void onUploadSucceed(FileInfo result);

	void onUploadFailed(int errorCode, String errorMsg);

	void onUploadProgress(long totalSize, long sendSize);

	void onUploadStateChange(ITask.TaskState state);
}
