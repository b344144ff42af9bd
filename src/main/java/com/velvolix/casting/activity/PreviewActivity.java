/*
 * Plays a recorded video on a SurfaceView, with an optional separate music track and subtitle cues
 * read from an SRT file, then hands off to ReleaseActivity for publishing. onCreate reads the file
 * paths and flags from the launching Intent, sizes the views to a 480:640 frame, creates the
 * players and parses the subtitles into srt_map. The surface callback then starts playback through
 * play(). While the video plays, a self-repeating message on myHandler updates the progress bar
 * and swaps the subtitle text by the music player's position. Publishing grabs six cover frames on
 * a worker thread, stores their paths in the application object and posts message 22, which starts
 * ReleaseActivity.
 */
package com.velvolix.casting.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvolix.casting.R;
import com.velvolix.casting.data.SRT;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.setactivity.LikedPlayActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.NoteDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Acts as the listener for its own views and players. Of the player callbacks, onCompletion does
 * the real work; the others log, stay empty or return false.
 */
public class PreviewActivity extends BaseActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback, View.OnClickListener {

    private ImageView image_pause;
    private SurfaceView surface;
    /**
     * mPlayer renders the video onto the surface. mMusicPlayer plays the music path and stays null
     * when no path is given or creation fails; subtitle display is only attempted when it is
     * non-null.
     */
    private MediaPlayer mPlayer,mMusicPlayer;
    private SurfaceHolder surfaceHolder;
    private FrameLayout txt_bom;
    private TextView txt_srt;
    private BaseApplication application;
    private Button btn_delete;
    private final String AK = "YOUR_AK";
    private final String SK = "YOUR_SK";
    private final String TAG = "PreViewActivity";

    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private NoteDao noteDao;
    private Cursor cursor;
    private SQLiteDatabase db;

    /**
     * Keys are cue numbers counted from 0 in file order by parseSrt, and values hold begin and end
     * times in milliseconds. TreeMap iterates keys in ascending order, so showSRT checks cues in
     * the order they appear in the file.
     */
    private TreeMap<Integer, SRT> srt_map = new TreeMap<Integer, SRT>();

    private String filePath = "", PlotID;

    private boolean isPlay;
    /**
     * Video position in milliseconds, saved when play() pauses. A value of 0 tells the next play()
     * to rebuild the player from the file. onCompletion and onPause reset it to 0.
     */
    private int position = 0;

    /**
     * mVideoSource keeps the video path that onDestroy deletes when isDelFile is set.
     */
    private String mVideoSource, mMusic_filePath = "", mSrt_filePath = "";
    private String PlotTitle = "";
    /**
     * Held from onResume until onPause so the screen stays on during playback.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private static final String POWER_LOCK = "PreViewActivity";
    private String ActivityID = "", ActivityType = "";
    private int mLastPos = 0;
    /**
     * Set when the user confirms leaving an unsaved recording or deletes the note; onDestroy then
     * removes the video file.
     */
    private boolean isDelFile = false;


    private HandlerThread mHandlerThread;
    /**
     * Created during activity construction on the main thread, so messages run on the UI thread.
     * Worker threads can therefore post here to touch views or start activities.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj must be an Integer for this case; 0 is logged as success and
                    // anything else as failure.
                    int code = (Integer) msg.obj;
                    if (code == 0) {
                        Log.v("resTra", "Code Success");
                    } else {
                        Log.v("resTra", "Code Fail");
                    }
                    break;
                case 2:
                    // The loop re-posts itself every 200 ms only while the video is playing, so a
                    // pause or completion ends it. play() restarts it by sending message 2 again.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        VideoLen = mPlayer.getDuration();
                        progressBar_time.setMax(VideoLen);
                        int pos = mPlayer.getCurrentPosition();
                        progressBar_time.setSecondaryProgress(pos);

                        if (mMusicPlayer != null) {
                            // showSRT is true only when a new cue is entered, so the text is set
                            // once per cue rather than on every tick.
                            if (showSRT()) {
                                txt_srt.setText(""
                                        + srt_map.get(srtLine).getSrtBody());
                            }
                        }
                        myHandler.sendEmptyMessageDelayed(2, 200);
                    }
                    break;
                case 22:
                    // Posted by the publish worker after getCover has stored the cover paths, so
                    // ReleaseActivity starts with those paths already set on the application.
                    Intent tent = new Intent();
                    tent.putExtra("filePath", filePath);
                    // In isCao mode the ID is sent as an empty string instead of ActivityID.
                    tent.putExtra("ID", isCao ? "" : ActivityID);
                    tent.putExtra("Type", ActivityType);
                    tent.putExtra("PlotID", PlotID);
                    tent.putExtra("PlotTitle", PlotTitle);
                    tent.putExtra("SrcFile", mSrt_filePath);
                    tent.putExtra("MusicFile", mMusic_filePath);
                    tent.putExtra("VideoLen", VideoLen);
                    tent.putExtra("isPreView", isPreView);
                    tent.putExtra("LableName", LableName);
                    // Action is added only when FileUtils.isNULL is false for it.
                    if (!FileUtils.isNULL(Action)) {
                        tent.putExtra("Action", Action);
                    }
                    hideProgress();
                    tent.setClass(PreviewActivity.this, ReleaseActivity.class);
                    startActivity(tent);
                    // Finishing means pressing back from ReleaseActivity does not return to this
                    // preview.
                    finish();
                    break;
            }
        }
    };
    String LableName;
    private int VideoLen = 0;
    private boolean isCao = false;
    private String Action = "";
    private ProgressBar progressBar_time;
    private boolean isPreView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);
        application = (BaseApplication) getApplicationContext();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness. ON_AFTER_RELEASE resets the
        // user-activity timer when the lock is released, so the screen does not turn off the
        // moment playback leaves.
        mWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        int statusBarHeight = 0;

        // getIdentifier returns 0 when the resource does not exist, and in that case the height
        // stays 0.
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        // This is the height of a 480:640 portrait frame at full screen width. For a 1080 px wide
        // screen it is 1440, and Height - screenWidth = 360 is the strip below a square as wide as
        // the screen.
        int Height = screenWidth * 640 / 480;
        // txt_bom fills that strip: full width, Height - screenWidth tall, pinned to the bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, Height - screenWidth);
        lp.gravity = Gravity.BOTTOM;
        progressBar_time = (ProgressBar) findViewById(R.id.progressBar_time);
        surface = (SurfaceView) findViewById(R.id.surface);
        surface.setOnClickListener(PreviewActivity.this);

        image_pause = (ImageView) findViewById(R.id.image_pause);
        image_pause.setOnClickListener(this);
        FrameLayout layout_surview = (FrameLayout) findViewById(R.id.layout_surview);
        RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(screenWidth, screenWidth*640/480);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) image_pause
                .getLayoutParams();
        lp3.gravity = Gravity.CENTER_HORIZONTAL;
        // The top margin is half the screen width minus DensityUtil.dip2px(this, 35). On a 1080 px
        // screen the icon's top sits that amount above 540 px.
        lp3.topMargin = screenWidth / 2 - DensityUtil.dip2px(this, 35);
        layout_surview.setLayoutParams(pam);
        txt_bom = (FrameLayout) findViewById(R.id.txt_bom);
        txt_bom.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.BOTTOM;
        // Puts the subtitle 30 px above the bottom strip; on a 1080 px screen the margin is 360 +
        // 30 = 390.
        lp2.bottomMargin = Height - screenWidth + 30;
        txt_srt = (TextView) findViewById(R.id.txt_srt);
        txt_srt.setLayoutParams(lp2);
        image_pause.setLayoutParams(lp3);
        ImageView back = (ImageView) findViewById(R.id.back);
        Intent tent = getIntent();
        // getStringExtra returns null for an absent extra, so each of these paths may be null; the
        // null and length checks below depend on this.
        filePath = tent.getStringExtra("filePath");
        mSrt_filePath = tent.getStringExtra("srtPath");
        mMusic_filePath = tent.getStringExtra("musicPath");
        ActivityID = tent.getStringExtra("ID");
        ActivityType = tent.getStringExtra("Type");
        PlotID = tent.getStringExtra("PlotID");
        isCao = tent.getBooleanExtra("isCao", false);
        Action = tent.getStringExtra("Action");
        PlotTitle = tent.getStringExtra("PlotTitle");
        LableName = tent.getStringExtra("LableName");
        isPreView = tent.getBooleanExtra("isPreView", false);

        mVideoSource = filePath;

        mPlayer = new MediaPlayer();

        // MediaPlayer.create prepares synchronously and returns null on failure, so no music path,
        // or an unplayable one, leaves mMusicPlayer null. That disables the music and the
        // subtitles.
        if (mMusic_filePath != null && mMusic_filePath.length() != 0) {

            Uri uri = Uri.fromFile(new File(mMusic_filePath));
            mMusicPlayer = MediaPlayer.create(this, uri);
        }
        Log.v("resTra", "filePath = " + filePath);
        Log.v("resTra", "mSrt_filePath = " + mSrt_filePath);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        // Only isCao mode shows the delete button and opens the database. The btn_delete handler
        // relies on noteDao and cursor, which sqlInit sets up.
        if (isCao) {
            btn_delete.setVisibility(View.VISIBLE);
            sqlInit();
        }
        back.setOnClickListener(this);
        Button publish_btn = (Button) findViewById(R.id.publish_btn);

        publish_btn.setOnClickListener(this);

        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(this);
        // PUSH_BUFFERS was needed for video surfaces on early Android versions; newer versions set
        // the type automatically and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mPlayer.setOnCompletionListener(this);
        // Subtitles are parsed only when a music path is given, because showSRT times the cues by
        // the music player's position.
        if (mMusic_filePath != null && mMusic_filePath.length() != 0) {
            parseSrt(mSrt_filePath);
        }

    }

    /**
     * Toggles playback. While playing, both players pause and the video position is saved.
     * Otherwise a non-zero saved position resumes both players as they are, and position 0
     * rebuilds the video player from the file and starts both from the beginning.
     */
    private void play() throws IOException {
        // Without a video path, play() does nothing and the pause icon keeps its current state.
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        if (mPlayer.isPlaying()) {
            if (mMusicPlayer != null) {
                mMusicPlayer.pause();
            }
            mPlayer.pause();
            position = mPlayer.getCurrentPosition();
            image_pause.setVisibility(View.VISIBLE);
            Log.v("resTra", "position = " + position);
        } else {
            image_pause.setVisibility(View.GONE);
            if (position > 0) {

                if (mMusicPlayer != null) {
                    mMusicPlayer.start();
                }
                mPlayer.start();
                // Restarts the progress and subtitle loop, which stopped when the video paused.
                myHandler.sendEmptyMessage(2);
                Log.v("resTra", "seekTo = " + position);
            } else {
                Log.v("resTra", "start = " + position);
                // reset returns the player to the idle state, so setDataSource is valid even after
                // earlier playback. prepare() is synchronous and blocks the UI thread until the
                // file is ready, which is why getDuration can be read right after it.
                mPlayer.reset();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(filePath);
                // The holder is valid here because the first play() comes from surfaceCreated.
                mPlayer.setDisplay(surfaceHolder);
                mPlayer.setOnBufferingUpdateListener(this);
                mPlayer.setOnPreparedListener(this);
                mPlayer.prepare();

                progressBar_time.setMax(mPlayer.getDuration());

                mPlayer.start();
                if (mMusicPlayer != null) {
                    // The music is rewound to 0 so both tracks start together with the video.
                    mMusicPlayer.seekTo(0);
                    mMusicPlayer.start();
                }
                VideoLen = mPlayer.getDuration();
                myHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        L.v("PreView onSeekComplete");

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        L.v("PreView onCompletion");
        // Clearing position makes the next tap rebuild the player and replay from the start
        // instead of resuming at the end.
        position = 0;
        image_pause.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWakeLock != null) {
            // Wake locks are reference-counted by default, so acquiring again while already held
            // would need a matching extra release.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
        // The icon is hidden because surfaceCreated will start playback again.
        image_pause.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The recording is deleted only after the discard dialog was confirmed or the note was
        // deleted. Releasing both players afterwards frees their native resources.
        if (isDelFile) {
            File file = new File(mVideoSource);
            file.delete();
        }
        if (mPlayer != null) {

            mPlayer.release();
            mPlayer = null;
        }

        if (mMusicPlayer != null) {

            mMusicPlayer.release();
            mMusicPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        // Clearing position makes the next surfaceCreated rebuild the video from the start instead
        // of resuming.
        position = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Outside isCao mode, leaving asks for confirmation with Dialog_Tips type 6, and
            // confirming sets isDelFile so the recording is deleted in onDestroy. In isCao mode
            // the screen simply finishes and keeps the file.
            if (!isCao) {
                Dialog_Tips mDialog_Tips = new Dialog_Tips(this, R.style.MyDialog2, 6,
                        new Dialog_Tips.ITips() {

                            @Override
                            public void ShowTips() {
                                isDelFile = true;
                                finish();
                            }
                        });
                mDialog_Tips.show();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling, which would finish
            // without asking, does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses result as JSON and logs its Message. Result values "0" and "-1" take no action here.
     * A malformed string or a missing key raises JSONException, which is printed.
     */
    public void getResult(String result, final int flag) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.getString("Result").equals("0")) {

            } else if (jsonObject.getString("Result").equals("-1")) {

            }
            Log.v("resTra", "Message = " + jsonObject.getString("Message"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks for which CommonUtils.isFastClick returns true are ignored.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.image_pause:
                try {
                    play();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.back:
                if (!isCao) {
                    Dialog_Tips mDialog_Tips = new Dialog_Tips(this, R.style.MyDialog2, 6,
                            new Dialog_Tips.ITips() {

                                @Override
                                public void ShowTips() {
                                    isDelFile = true;
                                    finish();
                                }
                            });
                    mDialog_Tips.show();
                } else {
                    finish();
                }
                break;
            case R.id.publish_btn:
                showProgress("", "请稍后...");
                if (isCao) {
                    application.setmReCordPath(filePath);
                }
                // The cover frames are decoded off the UI thread. The worker then posts message 22
                // so that the activity switch runs on the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        getCover(filePath);
                        myHandler.sendEmptyMessage(22);
                    }
                }).start();
                break;
            case R.id.btn_delete:
                // ActivityID must be a decimal number, because Long.valueOf throws
                // NumberFormatException on null or non-numeric text.
                Long key = Long.valueOf(ActivityID);
                delNote(key);
                L.toast_L(this, "删除成功~");
                // The video file is also removed in onDestroy once the note is gone.
                isDelFile = true;
                Intent intent = new Intent();
                intent.setClass(this, LikedPlayActivity.class);
                intent.putExtra("titlename", false);
                startActivity(intent);
                finish();
                break;
            case R.id.surface:
                try {
                    play();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Opens the "video-db" database through greenDAO's DevOpenHelper and builds a session and a
     * NoteDao. It also keeps a cursor over all notes sorted by QqVideoUrl with localized
     * collation; delNote refreshes that cursor after a delete.
     */
    private void sqlInit() {
        /**
         * 连接db信息面向对象
         */
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
                "video-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        noteDao = daoSession.getNoteDao();
        /**
         * 查询全部记录，按QqVideoUrl排序
         */
        String textColumn = NoteDao.Properties.QqVideoUrl.columnName;
        String orderBy = textColumn + " COLLATE LOCALIZED ASC";
        cursor = db.query(noteDao.getTablename(), noteDao.getAllColumns(),
                null, null, null, null, orderBy);
    }

    private void delNote(long key) {
        // Deletes the note row by primary key, then re-runs the cursor's query so it reflects the
        // removal.
        noteDao.deleteByKey(key);
        cursor.requery();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // First playback starts here rather than in onCreate, because setDisplay needs a surface
        // that already exists.
        try {
            play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Leaving the screen takes the surface away: both players stop here, and surfaceCreated
        // starts the video again from the beginning (onPause cleared the position).
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            mMusicPlayer.pause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Each SRT block runs until a blank line. Its lines are joined with '@' and split again when
     * the blank line arrives, giving the cue number at [0], the time line at [1] and the text from
     * [2] on.
     */
    private void parseSrt(String srtPath) {
        //从读取srt中的文件，解析出来。  存入map。开始时间，结束时间，时间段，字幕体。
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(srtPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        srt_map.clear();
        StringBuffer sb = new StringBuffer();
        int key = 0;
        try {
            while (true) {
                line = br.readLine();
                if (line == null) break;
                L.v("Line = " + line);
                if (!line.equals("")) {
                    sb.append(line).append("@");
                } else {
                    String[] parseStrs = sb.toString().split("@");
                    Log.v("resTra len", parseStrs.length + "");
                    // A block with fewer than 3 parts has no time or text and is dropped. A run of
                    // extra blank lines gives [""] of length 1, so the buffer is just cleared.
                    if (parseStrs.length < 3) {
                        sb.delete(0, sb.length());
                        continue;
                    }
                    Log.v("resTra 1", "" + parseStrs[1]);
                    Log.v("resTra 0", "" + parseStrs[0]);
                    Log.v("resTra 0", "" + parseStrs[2]);
                    SRT srt = new SRT();
                    String timeTotime = parseStrs[1];

                    // Fixed offsets read the time line "HH:MM:SS,mmm --> HH:MM:SS,mmm". For
                    // "00:00:01,500 --> 00:00:04,000", the begin is 1*1000 + 500 = 1500 ms and the
                    // end fields start at index 17, giving 4000 ms.
                    int begin_hour = Integer.parseInt(timeTotime.substring(0, 2));
                    int begin_mintue = Integer.parseInt(timeTotime.substring(3, 5));
                    int begin_scend = Integer.parseInt(timeTotime.substring(6, 8));
                    int begin_milli = Integer.parseInt(timeTotime.substring(9, 12));
                    int beginTime = ((begin_hour * 3600) + (begin_mintue * 60) + (begin_scend)) * 1000 + begin_milli;
                    int end_hour = Integer.parseInt(timeTotime.substring(17, 19));
                    int end_mintue = Integer.parseInt(timeTotime.substring(20, 22));
                    int end_scend = Integer.parseInt(timeTotime.substring(23, 25));
                    int end_milli = Integer.parseInt(timeTotime.substring(26, 29));
                    int endTime = ((end_hour * 3600) + (end_mintue * 60) + (end_scend)) * 1000 + end_milli;
                    System.out.println("begin_hour:" + begin_hour + ":" + begin_mintue + ":" + begin_scend + ":" + begin_milli + "=" + beginTime + "ms");
                    System.out.println("end_hour:" + end_hour + ":" + end_mintue + ":" + end_scend + ":" + end_milli + "=" + endTime + "ms");
                    String srtBody = "";
                    // Multi-line subtitle text is rejoined with newlines, and the trailing newline
                    // is removed afterwards.
                    for (int i = (parseStrs.length > 2 ? 2 : parseStrs.length); i < parseStrs.length; i++) {//字幕可能有多行。
                        srtBody = srtBody + parseStrs[i] + "\n";
                    }
                    srtBody = srtBody.substring(0, srtBody.length() - 1);
                    srt.setBeginTime(beginTime);
                    srt.setEndTime(endTime);
                    srt.setTimeline(endTime - beginTime);
                    srt.setSrtBody(new String(srtBody.getBytes(), "UTF-8"));
                    Log.v("resTra bady", new String(srtBody.getBytes(), "UTF-8") + "");
                    // Keys grow by one per stored cue, so map order matches file order.
                    srt_map.put(key, srt);
                    key++;
                    sb.delete(0, sb.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key of the cue last shown; -1 before any cue has been shown.
     */
    private int srtLine = -1;

    /**
     * Finds the first cue whose open interval (begin, end) contains the music player's position.
     * It returns true only when that cue differs from srtLine, and updates srtLine when it does.
     * For example, at 2000 ms with cue 0 spanning 1500 to 4000 ms, it sets srtLine from -1 to 0
     * and returns true; at 2200 ms it returns false. Outside every cue it returns false and leaves
     * srtLine unchanged, so the old text stays shown.
     */
    private boolean showSRT() {
        //当前播放时间。
        int currentPosition = mMusicPlayer.getCurrentPosition();
        Iterator<Integer> keys = srt_map.keySet().iterator();
        while (keys.hasNext()) {
            Integer key = keys.next();
            SRT srtbean = srt_map.get(key);
            if (currentPosition > srtbean.getBeginTime() && currentPosition < srtbean.getEndTime()) {
                if (key != srtLine) {
                    srtLine = key;
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Decodes six frames with the platform MediaMetadataRetriever and crops each to 480x480 from
     * the top-left corner. It writes each as a JPEG under Casting/Cover and stores the six paths
     * on the application.
     */
    private void getBitmapsFromVideo(String FilePath) {
        // 获取视频的6张截图
        if (FilePath == null || FilePath.length() == 0
                || !FileUtils.isFileExists(FilePath)) {
            return;
        }

        String[] pathCover = new String[6];

        String path_Casting = FileUtils.getSDPath();
        if (path_Casting != null) {
            File dirFile = new File(path_Casting + "/Casting/Cover");
            if (!dirFile.exists()) {// 如果不存在，那就建立这个文件夹
                dirFile.mkdir();
            }
            path_Casting = dirFile + "/";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(FilePath);
        // 取得视频的长度(单位为毫秒)
        String time = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int len = Integer.valueOf(time);

        for (int i = 0; i <= 5; i++) {
            long time_us = ((len / 5 * i) * 1000);
            if (i == 5) {
                time_us = len * 1000;
            }
            // 开启us设置想要获取的时间
            Bitmap bitmap = retriever.getFrameAtTime(i * 1000 * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // Without a frame at the requested time, getFrameAtTime() falls back to a frame of the
            // retriever's own choosing.
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime();
            }
            // createBitmap needs a source at least 480 px wide and 480 px tall, and throws
            // IllegalArgumentException otherwise.
            Bitmap mp = Bitmap.createBitmap(bitmap, 0, 0, 480, 480);
            String path = path_Casting + "Cover" + System.currentTimeMillis()
                    + ".jpg";
            try {
                FileOutputStream fos = new FileOutputStream(path);
                mp.compress(CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            pathCover[i] = path;
            bitmap.recycle();
            mp.recycle();
        }

        application.setCoverPath(pathCover);

    }

    /*
     * 获取视频截图的方法
     */
    private void getCover(String Path) {
        // An empty or missing path returns before setCoverPath, so the application's cover paths
        // are not updated.
        if (Path == null || Path.length() == 0
                || !(FileUtils.isFileExists(Path))) {

            return;
        }
        String[] pathCover = new String[6];

        String path_Casting = FileUtils.getSDPath();
        if (path_Casting != null) {
            // mkdir creates only the final Cover directory, so it succeeds only when the Casting
            // folder above it already exists.
            File dirFile = new File(path_Casting + "/Casting/Cover");
            if (!dirFile.exists()) {// 如果不存在，那就建立这个文件夹
                dirFile.mkdir();
            }
            path_Casting = dirFile + "/";
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        L.v("resTra = " + isPreView);
        // Preview recordings are rotated by 270 degrees and others by 90; createBitmap applies
        // this matrix when cropping.
        if (isPreView) {
            matrix.setRotate(270);
        } else {
            matrix.setRotate(90);
        }
        FFmpegMediaMetadataRetriever fmmr = new FFmpegMediaMetadataRetriever();
        try {
            fmmr.setDataSource(Path);
            // 取得视频的长度(单位为毫秒)
            String time = fmmr
                    .extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing or non-numeric duration throws NumberFormatException. That is a subclass
            // of IllegalArgumentException, so it lands in the catch below, and setCoverPath still
            // runs with six null paths.
            int len = Integer.valueOf(time);
            // Six capture points at fifths of the duration, converted from milliseconds to
            // microseconds.
            for (int i = 0; i <= 5; i++) {
                // 截取时间点(单位为微秒)
                long time_us = ((len / 5 * i) * 1000);
                // The last point uses the exact length because len / 5 truncates. With 10003 ms
                // the steps are 2000 ms, so i = 5 gives 10,003,000 µs instead of 10,000,000.
                if (i == 5) {
                    time_us = len * 1000;
                }
                //获取视频第一张图
                Bitmap bitmap = fmmr.getFrameAtTime();
                Bitmap b2;
                // If no default frame can be decoded, this index is skipped and pathCover[i] stays
                // null.
                if (bitmap == null) {
                    continue;
                }
                //截取指定时间的图
                b2 = fmmr.getFrameAtTime(time_us, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // The frame at the chosen time replaces the default frame whenever one can be
                // decoded.
                if (b2 != null) {
                    bitmap = b2;
                }

                // A source smaller than 480x480 makes createBitmap throw IllegalArgumentException.
                // The outer catch then ends the loop, leaving the remaining paths null.
                Bitmap mp = Bitmap.createBitmap(bitmap, 0, 0, 480, 480, matrix, true);
                String path = path_Casting + "Cover" + System.currentTimeMillis()
                        + ".jpg";
                // Write failures are swallowed, and the path is still recorded below even if no
                // file was written.
                try {
                    FileOutputStream fos = new FileOutputStream(path);
                    try {
                        mp.compress(CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                }
                if (b2 == null) {
                    L.e("B2 is NUll");
                }
                // Frames are recycled on each pass so the pixel memory of up to six large frames
                // is freed before the next decode.
                if (mp != null) {
                    mp.recycle();
                }

                pathCover[i] = path;

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            // The native retriever is released even when decoding fails.
            fmmr.release();
        }
        // Paths are stored before the worker posts message 22, so ReleaseActivity can read them
        // from the application.
        application.setCoverPath(pathCover);
    }
}
