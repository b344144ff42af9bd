// Replacement for the Tencent cloud upload SDK (not served): an upload task and its states.
package com.tencent.upload.task;

public interface ITask {

	enum TaskState {
	}
}
