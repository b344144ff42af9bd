// Replacement for ftp4j (not served): a negative FTP server reply, with its code and text.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	public FTPException(int code, String message) {
		super(code + " " + message);
	}
}
