/*
 * Cover picker: it shows the six candidate frames from BaseApplication's coverPath as a thumbnail
 * strip, and dragging or tapping across the strip area moves a marker whose position selects one
 * frame to preview full-size. onCreate builds the strip and routes touches on rl_l through a
 * GestureDetector. onWindowFocusChanged measures the widths after layout and splits the marker's
 * range into six slots. seekTo clamps a touch x, moves the marker and picks the slot, and the save
 * button returns the chosen path as the CoverPath extra with result code 10.
 */
package com.velvolix.casting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.casting.R;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoverActivity extends BaseActivity{

    private GestureDetector mGestureDetector;//滑动监听
    private ImageView image_cover;
    private RelativeLayout rl_l;
    private TextView imageviewPreview;//拖动定位条
    private int tWidth,wWidth,iWidth;//每段宽度，屏幕宽度，定位条可移动范围
    private int[] arrayWidth;//定位条定位
    /**
     * Filled from the application's coverPath in onCreate; index i matches slot i of arrayWidth.
     */
    private List<String> mCoverPathList = new ArrayList<String>();//封面集合
    private LinearLayout layout_cover;
    /**
     * The currently selected frame; changed by seekTo and returned by the save button.
     */
    private String Cover_Path = "";
    Context context;
    BaseApplication application;
    private RelativeLayout.LayoutParams lp;
    private String path_Casting = "";
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 appends another thumbnail per list entry to the strip, after those
                // onCreate already added.
                case 1:
                    int size = mCoverPathList.size();
                    for (int i = 0; i < size; i++) {
                        layout_cover.addView(getCoverView(mCoverPathList.get(i), i));
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cover);
        context = this;
        application = (BaseApplication) getApplicationContext();
        imageviewPreview = (TextView) findViewById(R.id.imageviewPreview);
        layout_cover = (LinearLayout) findViewById(R.id.layout_cover);
        image_cover = (ImageView) findViewById(R.id.image_cover);
        // FirstPath is only the initial preview. The first onWindowFocusChanged replaces it with
        // the first list entry, where the marker starts.
        Cover_Path = getIntent().getStringExtra("FirstPath");
        ImageLoader.getInstance().displayImage("file://" + Cover_Path, image_cover);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button save_draft = (Button) findViewById(R.id.save_draft);
        save_draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tent = new Intent();
                tent.putExtra("CoverPath", Cover_Path);
                // Result code 10 with the CoverPath extra carries the selected frame back to the
                // caller; the back button finishes with no result set.
                setResult(10, tent);
                finish();
            }
        });
        // 获取SD卡目录
        path_Casting = FileUtils.getSDPath();
        if (path_Casting != null){

            // Only the Cover folder itself is created, and path_Casting then ends with a slash;
            // without an SD path it stays null.
            File file = new File(path_Casting +"/Casting/Cover");
            if ( ! file.exists() ) {
                file.mkdir(); //如果不存在则新建一个
            }
            path_Casting = file + "/";
        }
        // Every coverPath entry is copied, null entries included, which keeps list indexes aligned
        // with the six slots.
        for(int j = 0; j<application.getCoverPath().length;j++) {
            mCoverPathList.add(application.getCoverPath()[j]);
        }
        int size = mCoverPathList.size();
        for (int i = 0; i < size; i++) {
            layout_cover.addView(getCoverView(mCoverPathList.get(i), i));
        }

        rl_l = (RelativeLayout) findViewById(R.id.rl_l);

        rl_l.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //触发点击事件监听器
                if (mGestureDetector != null) {
                    return mGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        // The marker's own layout params object is kept and edited in place by seekTo, then set
        // back on the view to move it.
        lp = (RelativeLayout.LayoutParams) imageviewPreview.getLayoutParams();

        //实例化GestureDetector并覆写onDown,onScroll
        mGestureDetector = new GestureDetector(this, new CoverGestureListener());

        wWidth = getWindowManager().getDefaultDisplay().getWidth();

    }

    /**
     * Widths are read here because views have a size only after layout. This runs on every focus
     * change, including focus loss, and each time it picks again the slot under the marker.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        iWidth = imageviewPreview.getWidth();
        // iWidth becomes the largest left margin that keeps the marker on screen: screen width
        // minus marker width.
        iWidth = wWidth-iWidth;
        tWidth = iWidth/6;

        arrayWidth = new int[6];
        for (int i = 0; i <6;i++ ) {
            // Slot i ends at (i+1)*tWidth, the last at iWidth, which integer division can leave
            // a few pixels further: with iWidth 965, positions 961–965 fall in the last slot.
            arrayWidth[i] = i == 5 ? iWidth : tWidth + tWidth *i;
        }
        // Adding half the marker width cancels the subtraction inside seekTo, so the position
        // passed on is exactly the current left margin.
        seekTo(lp.leftMargin + imageviewPreview.getWidth()/2);
        super.onWindowFocusChanged(hasFocus);
    }
    private  class CoverGestureListener
            extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            float f=e.getX();
            seekTo(f);
            // Returning true on down lets the detector go on to report scrolls for the same
            // gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Uses the current finger x, not the scrolled distance, so the marker's centre follows
            // the finger.
            float f = e2.getX();
            seekTo(f);
            return super.onScroll(e1,e2, distanceX,  distanceY);
        }

    };
    /**
     * Centres the marker on a touch x: with a screen 1080 wide and a marker 115 wide, iWidth is
     * 965 and the slots end at 160, 320, 480, 640, 800 and 965; x 400 gives 400 - 57 = 343, so
     * slot 2 is chosen, while x 30 gives -27, clamped to 0, which is slot 0.
     */
    private void seekTo(float f) {
        float position = f - imageviewPreview.getWidth()/2;
        Log.v("resTra", "f = "+position);
        if (position < 0) {
            position = 0;
        }
        if( position >iWidth ){
            position = iWidth;
        }
        lp.leftMargin = (int) position;

        // Because position is clamped to iWidth, which is the last slot's end, the loop always
        // finds a slot.
        for(int i= 0; i<arrayWidth.length; i++){
            if (arrayWidth[i] >= position) {
                Cover_Path = mCoverPathList.get(i);
                ImageLoader.getInstance().displayImage("file://" + Cover_Path, image_cover);
                break;
            }
        }
        imageviewPreview.setLayoutParams(lp);
    }


    /**
     * Weight 1 on every thumbnail splits the strip's width equally, and the list index becomes the
     * view id.
     */
    private View getCoverView(String path, int index) {
        SquareImageView imageView = new SquareImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        imageView.setLayoutParams(lp);
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setId(index);
        return imageView;
    }
    /**
     * Selects the entry at its index directly and shows it in the preview, without moving the
     * marker.
     */
    private class OnclickCover implements View.OnClickListener {
        int index = 0;

        OnclickCover(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Cover_Path = mCoverPathList.get(index);
            Log.v("resTra", "Cover_Path = "+Cover_Path);
            ImageLoader.getInstance().displayImage("file://" + Cover_Path, image_cover);

        }
    }
}
