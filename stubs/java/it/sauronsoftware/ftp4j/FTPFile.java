// Replacement for ftp4j (not served): one entry of a directory listing (the code only counts them).
package it.sauronsoftware.ftp4j;

public class FTPFile {

	FTPFile() {
	}
}
