/*
 * Wraps an ftp4j client so an Android screen can upload a local file to an FTP server and be told
 * the outcome through its own Handler. Connect only stores host, port and credentials. UpLoadFile
 * starts an upload task at once if the client is connected; otherwise it queues a connect command
 * on a five-thread pool, and that command's success message to the private mHandler then starts
 * the upload. The calling screen receives code 3 for success or 4 for failure on the handler taken
 * from it in the constructor. Directory, list and delete commands use the same queue-then-message
 * pattern, and CloseService disconnects and stops the pool.
 */
package com.velvolix.casting.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.activity.UpdateUserInfoActivity;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.setactivity.EditUserDataActivity;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class FTPService {

	private CmdFactory mCmdFactory;
	private FTPClient mFTPClient;

	private String mFTPHost;
	private int mFTPPort;
	private String mFTPUser;
	private String mFTPPassword;

	private String mUploadFile;

	private static String TAG = "FTPService";

	private ExecutorService mThreadPool;

	/**
	 * Loop flag for DameonFtpConnector; CloseService sets it false so the loop ends after its
	 * current sleep.
	 */
	private boolean mDameonRunning = true;

	/**
	 * Upper bound in milliseconds (2000) that CloseService waits for the disconnect thread before
	 * stopping the pool.
	 */
	private static final int MAX_DAMEON_TIME_WAIT = 2 * 1000;

	private static final int MAX_THREAD_NUMBER = 5;

	/**
	 * Codes for the private mHandler only, separate from the codes sent to the caller; mHandler
	 * has cases for CONNECT_OK, CONNECT_FAILED, CWD_OK, DELE_OK and RENAME_OK, and ignores the
	 * rest.
	 */
	private static final int MSG_CMD_CONNECT_OK = 1;
	private static final int MSG_CMD_CONNECT_FAILED = 2;
	private static final int MSG_CMD_LIST_OK = 3;
	private static final int MSG_CMD_LIST_FAILED = 4;
	private static final int MSG_CMD_CWD_OK = 5;
	private static final int MSG_CMD_CWD_FAILED = 6;
	private static final int MSG_CMD_DELE_OK = 7;
	private static final int MSG_CMD_DELE_FAILED = 8;
	private static final int MSG_CMD_RENAME_OK = 9;
	private static final int MSG_CMD_RENAME_FAILED = 10;

	private static final int MENU_OPTIONS_BASE = 0;

	/**
	 * Codes sent to the calling screen's handler: base 0 plus 3 gives 3 for a finished upload, and
	 * base 0 plus 4 gives 4 for a failed connect or upload.
	 */
	private static final int FTP_UPLOADFILE_SUCCESS = MENU_OPTIONS_BASE + 3;
	private static final int FTP_UPLOADFILE_FAILT = MENU_OPTIONS_BASE + 4;
	
	private Object mLock = new Object();

	/**
	 * Written by CmdLIST with the server's working directory just before it lists.
	 */
	private String mCurrentPWD;

	private Context context;
	
	/**
	 * Handler of the calling screen; it is set only for types 0, 1, 5 and 6 and stays null for any
	 * other type.
	 */
	private Handler mGlobalHandler = null;

	public FTPService(Context con ,int type) {

		context = con;
		// type selects the screen class that con is cast to, so con must really be that class or
		// the cast throws ClassCastException.
		switch (type) {
		case 0:
			mGlobalHandler = ((ReleaseActivity)con).getHandler();
			break;
		case 1:
			mGlobalHandler = ((PlotActivity)con).getHandler();
			break;
		case 5:
			mGlobalHandler = ((EditUserDataActivity)con).getHandler();
			break;
		case 6:
			mGlobalHandler = ((UpdateUserInfoActivity)con).getHandler();
			break;
		}
		mCmdFactory = new CmdFactory();
		mFTPClient = new FTPClient();
		// Connect, directory and list commands run on this pool off the UI thread, up to five at
		// once, all sharing the single mFTPClient.
		mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);
	}

	/**
	 * No network call happens here; the stored values are used later by CmdConnect when UpLoadFile
	 * finds the client disconnected.
	 */
	public void Connect(String url, int port, String name, String password) {
		mFTPHost = url;
		mFTPPort = port;
		mFTPUser = name;
		mFTPPassword = password;
	}

	/**
	 * The path is stored first because, when not connected, the upload is started later by
	 * mHandler on MSG_CMD_CONNECT_OK using mUploadFile.
	 */
	public void UpLoadFile(String path) {
		mUploadFile = path;
		if (mFTPClient.isConnected()) {
			CmdUpload cmd = new CmdUpload();
			cmd.execute(mUploadFile);
		} else {
			executeConnectRequest();
		}
	}

	public void CreateDirs(String path) {
		executeCreateDirRequest(path);
	}

	public boolean IsConnect() {
		return mFTPClient.isConnected();
	}

	public void ChangeDir(String Dir) {
		executeCWDRequest(Dir);
	}

	/**
	 * Queues CmdPWD, which only reads and logs the server's current directory.
	 */
	public void JumpMainDir() {
		executePWDRequest();
	}

	/**
	 * Ends the reconnect loop, disconnects on a separate thread, waits up to 2 s for it, then
	 * interrupts pool tasks with shutdownNow. After this the pool rejects new work:
	 * executeConnectRequest logs the RejectedExecutionException, while the other execute helpers
	 * let it propagate.
	 */
	public void CloseService() {
		mDameonRunning = false;

		Thread cmd = new Thread(mCmdFactory.createCmdDisConnect());
		cmd.start();

		try {
			cmd.join(MAX_DAMEON_TIME_WAIT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mThreadPool.shutdownNow();
	}

	/**
	 * Each method returns a fresh command that holds only its own arguments and works on the
	 * shared client and fields of FTPService.
	 */
	public class CmdFactory {

		public FtpCmd createCmdConnect() {
			return new CmdConnect();
		}

		public FtpCmd createCmdDisConnect() {
			return new CmdDisConnect();
		}

		public FtpCmd createCmdPWD() {
			return new CmdPWD();
		}

		public FtpCmd createCmdLIST() {
			return new CmdLIST();
		}

		public FtpCmd createCmdCWD(String realavePath) {
			return new CmdCWD(realavePath);
		}

		public FtpCmd createCmdDEL(String fileName, boolean isDir) {
			return new CmdDELE(fileName, isDir);
		}

		public FtpCmd createCmdRENAME(String newname) {
			return new CmdRENAME(newname);
		}

		public FtpCmd createCmdCreateDir(String newname) {
			return new CmdCreDir(newname);
		}
	}

	public abstract class FtpCmd implements Runnable {
		@Override
		public abstract void run();
	}

	/**
	 * Polls every 2 s, connecting and logging in whenever the client reports it is disconnected,
	 * until mDameonRunning becomes false; failures are printed and tried again on the next pass.
	 */
	public class DameonFtpConnector implements Runnable {
		@Override
		public void run() {
			Log.v(TAG, "DameonFtpConnector ### run");

			while (mDameonRunning) {
				if (mFTPClient != null && (!mFTPClient.isConnected())) {
					try {
						mFTPClient.connect(mFTPHost, mFTPPort);
						mFTPClient.login(mFTPUser, mFTPPassword);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class CmdConnect extends FtpCmd {

		@Override
		public void run() {
			// Set by any of the four caught exception types, whether thrown by connect or by
			// login.
			boolean retry = false;

			try {
				// connect returns the server's greeting lines, which are only logged.
				String[] replayTexts = mFTPClient.connect(mFTPHost, mFTPPort);
				if (replayTexts != null) {
					for (String info : replayTexts) {
						logv("connect " + info);
					}
				}

				mFTPClient.login(mFTPUser, mFTPPassword);

				// Posting to mHandler is how a pending upload resumes: its CONNECT_OK case starts
				// CmdUpload with mUploadFile.
				mHandler.sendEmptyMessage(MSG_CMD_CONNECT_OK);

			} catch (IllegalStateException ie) {
				ie.printStackTrace();
				retry = true;
			} catch (IOException ex) {
				ex.printStackTrace();
				retry = true;
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				retry = true;
			} catch (FTPException e) {
				e.printStackTrace();
				retry = true;
			}
			if (retry) {
				// 连接或登录失败,告知调用方上传失败,由其重试
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
			}
		}
	}

	public class CmdPWD extends FtpCmd {
		@Override
		public void run() {
			try {
				// The path is only logged, not stored or sent to any handler.
				String path = mFTPClient.currentDirectory();

				logv("pwd --- > " + path);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public class CmdDisConnect extends FtpCmd {
		@Override
		public void run() {
			if (mFTPClient != null) {
				try {
					// true asks ftp4j to send QUIT before closing the connection; any failure is
					// only printed.
					mFTPClient.disconnect(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上传文件的task
	 */
	public class CmdUpload extends AsyncTask<String, Integer, Boolean> {
		String path,dir;

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts true, and every caught exception sets it false; the last catch returns the
			// same value early.
			Boolean bools = true;
			path = params[0];
			try {
				File wf = new File(path);
				// The directory is only logged; the file is stored in whatever remote directory
				// the client is currently in.
				String currentDir = mFTPClient.currentDirectory();
				Log.d(TAG, " doInBackground "+currentDir);
				// For an empty or missing file, length is 0, so the listener constructor throws a
				// RuntimeException; the final catch turns that into false, and the caller receives
				// code 4.
				mFTPClient.upload(wf, new DownloadFTPDataTransferListener(wf.length()));
			} catch (IllegalStateException e) {
				e.printStackTrace();
				bools = false;
				Log.d(TAG, "upload Exception ex 1");
			} catch (IOException e) {
				e.printStackTrace();
				bools = false;
				Log.d(TAG, "upload Exception ex 2");
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				bools = false;
				Log.d(TAG, "upload Exception ex 3");
			} catch (FTPException e) {
				e.printStackTrace();
				bools = false;

				Log.d(TAG, "upload Exception ex 4");
			}catch(Exception e){
				e.printStackTrace();
				bools = false;
				Log.d(TAG, "upload Exception ex 5");
				return bools;
			}
			return bools;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Runs on the UI thread and maps the background result to code 3 or 4 on the caller's
		 * handler.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "result = "+result);
			if (result) {
				// result为true，上传成功
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_SUCCESS);
			} else {
				// result为false，失败
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
			}
		}
	}

	public class CmdLIST extends FtpCmd {

		public CmdLIST() {
		}

		@Override
		public void run() {
			try {
				mCurrentPWD = mFTPClient.currentDirectory();

				// The entries are only counted in the log; mHandler has no case for either list
				// code, so a listing triggers nothing further.
				FTPFile[] files = mFTPClient.list();

				logv(" Request Size  : " + files.length);

				synchronized (mLock) {
				}

				mHandler.sendEmptyMessage(MSG_CMD_LIST_OK);

			} catch (Exception ex) {
				mHandler.sendEmptyMessage(MSG_CMD_LIST_FAILED);
				ex.printStackTrace();
			}
		}
	}

	public class CmdCreDir extends FtpCmd {

		String realivePath;

		public CmdCreDir(String realivePath) {
			this.realivePath = realivePath;
		}

		@Override
		public void run() {
			try {
				// No message is posted on either outcome; success or failure appears only in the
				// log.
				mFTPClient.createDirectory(realivePath);
				Log.d(TAG, "createDirectory SUCCESS");
			} catch (Exception ex) {
				Log.d(TAG, "createDirectory fail");
				ex.printStackTrace();
			}
		}
	}

	public class CmdCWD extends FtpCmd {

		String realivePath;

		public CmdCWD(String realivePath) {
			this.realivePath = realivePath;
		}

		@Override
		public void run() {
			try {
				mFTPClient.changeDirectory(realivePath);
				// CWD_OK makes mHandler queue CmdLIST, so a successful directory change is always
				// followed by a listing.
				mHandler.sendEmptyMessage(MSG_CMD_CWD_OK);
			} catch (Exception ex) {
				mHandler.sendEmptyMessage(MSG_CMD_CWD_FAILED);
				ex.printStackTrace();
			}

		}
	}

	public class CmdDELE extends FtpCmd {

		String realivePath;

		boolean isDirectory;

		public CmdDELE(String realivePath, boolean isDirectory) {
			this.realivePath = realivePath;

			this.isDirectory = isDirectory;

		}

		@Override
		public void run() {
			try {
				// isDirectory chooses between removing a directory and deleting a file; on success
				// mHandler queues a new listing.
				if (isDirectory) {
					mFTPClient.deleteDirectory(realivePath);
				} else {
					mFTPClient.deleteFile(realivePath);
				}
				mHandler.sendEmptyMessage(MSG_CMD_DELE_OK);
			} catch (Exception ex) {
				mHandler.sendEmptyMessage(MSG_CMD_DELE_FAILED);
				ex.printStackTrace();
			}
		}

	}

	public class CmdRENAME extends FtpCmd {

		String newPath;

		public CmdRENAME(String newPath) {
			this.newPath = newPath;
		}

		@Override
		public void run() {
			try {
				// Posts RENAME_OK, which makes mHandler queue a listing.
				mHandler.sendEmptyMessage(MSG_CMD_RENAME_OK);
			} catch (Exception ex) {
				mHandler.sendEmptyMessage(MSG_CMD_RENAME_FAILED);
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs FTPService;
	 * because CmdUpload is started from here, construction is expected on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_CMD_CONNECT_OK:
				CmdUpload cmd = new CmdUpload();
				cmd.execute(mUploadFile);
				break;

			// Queues another connect attempt; CmdConnect itself reports failure to the caller with
			// code 4 rather than posting this code.
			case MSG_CMD_CONNECT_FAILED:
				executeConnectRequest();

				break;

			case MSG_CMD_CWD_OK:
				executeLISTRequest();
				break;

			case MSG_CMD_DELE_OK:
				executeLISTRequest();
				break;

			case MSG_CMD_RENAME_OK:
				executeLISTRequest();
				break;

			default:
				break;
			}
		};
	};

	private void logv(String info) {
		Log.v(TAG, info);
	}

	/**
	 * Catches the rejection the pool throws after CloseService, logging it instead of passing it
	 * to the caller.
	 */
	private void executeConnectRequest() {
		try {
			mThreadPool.execute(mCmdFactory.createCmdConnect());
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "RejectedExecutionException E");
		}

	}
	
	private void executeCreateDirRequest(String dir) {
		mThreadPool.execute(mCmdFactory.createCmdCreateDir(dir));
	}

	private void executePWDRequest() {
		mThreadPool.execute(mCmdFactory.createCmdPWD());
	}

	private void executeLISTRequest() {
		mThreadPool.execute(mCmdFactory.createCmdLIST());
	}

	private void executeCWDRequest(String dir) {
		mThreadPool.execute(mCmdFactory.createCmdCWD(dir));
	}

	/**
	 * Upload progress as a fraction from 0 to 1, written by the listener on the upload thread and
	 * read through getPercent; it is not reset between uploads.
	 */
	private float percent = 0;

	private class DownloadFTPDataTransferListener implements
			FTPDataTransferListener {

		/**
		 * Running count of bytes sent in the current upload.
		 */
		private int totolTransferred = 0;

		private long fileSize = -1;

		public DownloadFTPDataTransferListener(long fileSize) {
			if (fileSize <= 0)
				throw new RuntimeException(
						"the size of file muset be larger than zero.");
			this.fileSize = fileSize;
		}

		public void aborted() {
			logv("FTPDataTransferListener : aborted");
		}

		public void completed() {
			logv("FTPDataTransferListener : completed");
		}

		public void failed() {
			logv("FTPDataTransferListener : failed");
		}

		public void started() {
			logv("FTPDataTransferListener : started");
		}

		/**
		 * Example: a 4000-byte file sent in chunks of 1000 bytes gives percent values of 0.25,
		 * 0.5, 0.75 and 1.0.
		 */
		public void transferred(int length) {
			totolTransferred += length;
			percent = (float) totolTransferred / (float) fileSize;
			logv("FTPDataTransferListener : transferred # percent @@" + percent);
		}
	}

	public float getPercent() {
		return percent;
	}
}
