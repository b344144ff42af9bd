package com.media.ffmpeg;

/**
 * Thrown when the native ffmpeg library cannot be used; code is the failure code (-1: not loaded).
 */
public class FFMpegException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int code;

	public FFMpegException(int code, String message) {
		super(message);
		this.code = code;
	}
}
