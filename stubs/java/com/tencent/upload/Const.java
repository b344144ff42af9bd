// Replacement for the Tencent cloud upload SDK (not served): the kinds of file a manager uploads.
package com.tencent.upload;

public class Const {

	public enum FileType {
		Video
	}
}
