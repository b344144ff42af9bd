package com.velvolix.casting.util;

/**
 * Implemented by the screens that open MyAlertDialog; the dialog calls CloseDialog when it is dismissed.
 */
public interface ShareDialogInterface {

	void CloseDialog();
}
