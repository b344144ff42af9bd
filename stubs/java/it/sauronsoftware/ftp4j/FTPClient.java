// Replacement for ftp4j (not served), handing on to commons-net: passive mode, binary type.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Wraps one commons-net FTPClient and turns its false results and negative reply codes into
 * FTPException, carrying the server's code and text.
 */
public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	public boolean isConnected() {
		return ftp.isConnected();
	}

	/** Returns the lines of the server's welcome reply. */
	public String[] connect(String host, int port) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("Client already connected to " + host);
		}
		try {
			ftp.connect(host, port);
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e);
		}
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException e = refused();
			ftp.disconnect();
			throw e;
		}
		return ftp.getReplyStrings();
	}

	public void login(String user, String password) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		check(connected().login(user, password));
		ftp.enterLocalPassiveMode();
		// Every transfer after login is binary, unlike ftp4j, whose default type picks text or
		// binary from the file's extension.
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
	}

	public String currentDirectory() throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		String dir = connected().printWorkingDirectory();
		check(dir != null);
		return dir;
	}

	public void changeDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		check(connected().changeWorkingDirectory(path));
	}

	public void createDirectory(String name) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		check(connected().makeDirectory(name));
	}

	public void deleteDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		check(connected().removeDirectory(path));
	}

	public void deleteFile(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		check(connected().deleteFile(path));
	}

	public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException {
		org.apache.commons.net.ftp.FTPFile[] entries = connected().listFiles();
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < files.length; i++) {
			// Each entry here is empty, unlike ftp4j's FTPFile, which carries name, size, type and
			// date; only the count matches the listing.
			files[i] = new FTPFile();
		}
		return files;
	}

	/** sendQuit: say QUIT before closing the connection. */
	public void disconnect(boolean sendQuit) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		try {
			if (sendQuit) {
				connected().logout();
			}
		} finally {
			ftp.disconnect();
		}
	}

	/**
	 * Stores the file under its own name in the current directory, telling the listener of each
	 * block as it is sent.
	 */
	public void upload(File file, final FTPDataTransferListener listener) throws IllegalStateException,
			FileNotFoundException, IOException, FTPIllegalReplyException, FTPException {
		connected();
		InputStream in = new FilterInputStream(new FileInputStream(file)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					listener.transferred(n);
				}
				return n;
			}
		};
		listener.started();
		boolean stored;
		try {
			stored = ftp.storeFile(file.getName(), in);
		} catch (IOException e) {
			listener.failed();
			throw e;
		} finally {
			in.close();
		}
		if (!stored) {
			listener.failed();
		}
		check(stored);
		listener.completed();
	}

	private org.apache.commons.net.ftp.FTPClient connected() {
		if (!ftp.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
		return ftp;
	}

	private void check(boolean ok) throws FTPException {
		if (!ok) {
			throw refused();
		}
	}

	private FTPException refused() {
		String reply = ftp.getReplyString();
		return new FTPException(ftp.getReplyCode(), reply == null ? "" : reply.trim().replaceFirst("^\\d{3}[ -]", ""));
	}
}
