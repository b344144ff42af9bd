// Replacement for ftp4j (not served): callbacks of one data transfer, called on the transferring thread.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	void started();

	/** length is the byte count of the block just sent. */
	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
