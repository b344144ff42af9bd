package com.velvolix.casting.util;

/**
 * Implemented by the screen that owns a video; Report_Dialog calls it when the owner picks delete.
 */
public interface IDeleteVideo {

	void DeleteVideoDialog();
}
