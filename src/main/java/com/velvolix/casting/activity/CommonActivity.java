/*
 * Base activity for tab-style navigation: a touch listener per tab opens the matching screen and
 * finishes the current one, and a back listener simply finishes. acnum holds the number of the
 * current tab (1 main, 2 hot, 3 play, 4 person). Each listener acts only on ACTION_DOWN, and only
 * when its tab differs from acnum. All listeners share one Intent field and return false, leaving
 * the touch unconsumed so other handlers on the view still see it.
 */
package com.velvolix.casting.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolix.casting.hotactivity.HotActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.PersonActivity;

import java.util.Iterator;
import java.util.List;

public class CommonActivity extends Activity {

    public static int CarNum=0;
    public GestureDetector gestureDetector;
    protected final int MAIN=1;
    protected final int JOIN=2;
    protected final int LUNT = 3;
    protected final int PERSON=4;

    final int RIGHT = 0;
    final int LEFT = 1;

    /**
     * Starts at 1, so in an instance left at that value a tap on the main tab does nothing; the
     * values 1 to 4 match MAIN, JOIN, LUNT and PERSON.
     */
    public int acnum = 1;

    /**
     * Shared by every listener; each tap only sets the target class, so flags and extras added by
     * an earlier tap stay on it.
     */
    public Intent intent = new Intent();

    public static boolean exit;


    public LinearLayout layoutMain = null;
    public LinearLayout layouthot = null;
    public LinearLayout layoutPlay = null;
    public LinearLayout layoutMsg = null;
    public LinearLayout layoutPerson = null;
    public ImageView imageBack = null;

    public ImageView vMain=null;
    public ImageView vHot = null;
    public ImageView vPlay=null;
    public ImageView vMsg=null;
    public ImageView vPerson=null;

    public ImageViewCourse viewMain = new ImageViewCourse();
    public ImageViewTeacher viewHot = new ImageViewTeacher();
    /**
     * viewPlay holds the listener that never navigates, while viewMsg holds the one that opens
     * PlayActivity.
     */
    public ImageViewMsg viewPlay=new ImageViewMsg();
    public ImageViewFoot viewMsg = new ImageViewFoot();
    public ImageViewCom viewPerson=new ImageViewCom();
    public ImageViewBack viewBack=new ImageViewBack();
    class ImageViewBack implements View.OnTouchListener{

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                finish();
            }
            return false;
        }
    };
    public TextView textViewTitle = null;

    /**
     * Returns true only when the intent resolves and its component is the base activity of one of
     * the first ten running tasks; an unresolved intent gives false, and a task beyond the first
     * ten is not found.
     */
    private boolean startAndExit(Intent intent) {
        ComponentName cmpName = intent.resolveActivity(this.getPackageManager());
        boolean bIsExist = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);

            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    bIsExist = true;
                    break;
                }
            }
        }
        return bIsExist;
    }

    class ImageViewCourse implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN  &&  acnum != 1) {
                acnum = 1;
                intent.setClass(CommonActivity.this, MainActivity.class);
                // When MainActivity already roots a task, CLEAR_TOP brings that instance forward
                // with the activities above it removed, and isExit is passed to it as true.
                if (startAndExit(intent)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isExit", true);
                }
                CommonActivity.this.startActivity(intent);
                // Finishing right after starting the new screen keeps back navigation from
                // returning to this one.
                CommonActivity.this.finish();
            }
            return false;
        }
    }

    class ImageViewTeacher implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN  && acnum != 2 ) {
                acnum = 2;
                intent.setClass(CommonActivity.this, HotActivity.class);
                CommonActivity.this.startActivity(intent);
                CommonActivity.this.finish();
            }
            return false;
        }
    }

    class ImageViewMsg implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            motionEvent.getAction();
            return false;
        }
    }

    class ImageViewFoot implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN  && acnum != 3) {
                acnum = 3;
                intent.setClass(CommonActivity.this, PlayActivity.class);
                CommonActivity.this.startActivity(intent);
                CommonActivity.this.finish();
            }
            return false;
        }
    }

    class ImageViewCom implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN  && acnum != 4) {
                acnum = 4;
                intent.setClass(CommonActivity.this, PersonActivity.class);
                CommonActivity.this.startActivity(intent);
                CommonActivity.this.finish();
            }
            return false;
        }
    }
}
