/*
 * Tests drafts of a recorded entry. saveDraft records a one-part entry through Host, saves it from
 * the publish screen, and checks that the greenDAO Note table then holds exactly one note whose
 * video is a separate file from the preview's. One test opens that draft from the Me tab's drafts
 * box, deletes it, and checks that both the database and the grid are empty. The other picks the
 * draft from free-video event 12's record screen, publishes it, and checks that the server row
 * names the event. The Recorder shadow, together with Host.device before each test, provides
 * storage and recording.
 */
package com.velvolix.casting.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.activity.ReleaseActivity;
import com.velvolix.casting.activity.ShareActivity;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.LikedPlayActivity;
import com.velvolix.casting.setactivity.PersonActivity;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.Note;

/** J20 drafts: saved from the publish screen, listed in the drafts box, opened, deleted, imported into an entry. */
@Config(shadows = Host.Recorder.class)
public class DraftTest extends JobTest {

	/**
	 * Host.device mounts storage under the app's folder, resets the recorder's part counter, busy
	 * flag and player list, and binds the transcoding service. It must run before anything
	 * records.
	 */
	@Before
	public void device() throws Exception {
		Host.device();
	}

	@Test
	public void savedDraftIsListedOpenedAndDeleted() throws Exception {
		MainActivity main = AppDriver.home(true);
		Note note = saveDraft(main);
		AppDriver.click(main, R.id.menu_person);
		PersonActivity me = AppDriver.next(PersonActivity.class);
		AppDriver.click(me, R.id.draft_box);
		LikedPlayActivity box = AppDriver.next(LikedPlayActivity.class);
		// The drafts box is a LikedPlayActivity and lists drafts in its liked-videos grid.
		GridView drafts = (GridView) box.findViewById(R.id.listview_liked);
		assertEquals(1, drafts.getAdapter().getCount());
		// The tap goes to the cell's frame_left view, which opens the preview of that draft.
		AppDriver.click(drafts.getChildAt(0).findViewById(R.id.frame_left));
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		// The preview plays the note's own copy of the video, not the file the recording left.
		assertEquals(note.getQqVideoUrl(), preview.getIntent().getStringExtra("filePath"));
		assertTrue(preview.findViewById(R.id.btn_delete).isShown());

		AppDriver.click(preview, R.id.btn_delete);
		// Deleting removes the note from the database at once. The box then opens afresh, with an
		// empty grid and its no-video text shown.
		assertTrue(notes().isEmpty());
		LikedPlayActivity emptied = AppDriver.next(LikedPlayActivity.class);
		assertEquals(0, ((GridView) emptied.findViewById(R.id.listview_liked)).getAdapter().getCount());
		assertEquals(View.VISIBLE, emptied.findViewById(R.id.txt_novideo).getVisibility());
	}

	@Test
	public void draftImportedIntoAnEventEntryIsPublishedUnderTheEvent() throws Exception {
		MainActivity main = AppDriver.home(true);
		Note note = saveDraft(main);
		RecordActivity record = Host.joinFreeVideoEvent(main);
		// The record screen's img_playsrc button opens the same drafts box, this time to pick a
		// video.
		AppDriver.click(record, R.id.img_playsrc);
		LikedPlayActivity box = AppDriver.next(LikedPlayActivity.class);
		AppDriver.click(((GridView) box.findViewById(R.id.listview_liked)).getChildAt(0).findViewById(R.id.frame_left));
		// Host.returnResult checks that the box finished and hands its result to the record
		// screen, which then opens the preview of the picked draft.
		Host.returnResult(record, box);
		PreviewActivity preview = AppDriver.next(PreviewActivity.class);
		assertEquals(note.getQqVideoUrl(), preview.getIntent().getStringExtra("filePath"));
		Host.surface(preview, R.id.surface);
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		AppDriver.click(release, R.id.publish_btn);
		ShareActivity share = AppDriver.next(ShareActivity.class);
		JsonObject v = store().table("Videos").stream().filter(x -> x.get("VideoID").getAsString()
				.equals(share.getIntent().getStringExtra("VideoID"))).findFirst().get();
		// 12 is the event joined above, so the published video is filed under it.
		assertEquals("12", v.get("ActivityID").getAsString());
	}

	/** A recorded entry saved as a draft from the publish screen; the screen closes. */
	private Note saveDraft(MainActivity main) throws Exception {
		// Host.entry joins event 12, holds record for 1.2 s and finishes, giving a one-part
		// entry's preview with its surface up.
		PreviewActivity preview = Host.entry(main);
		AppDriver.click(preview, R.id.publish_btn);
		ReleaseActivity release = AppDriver.next(ReleaseActivity.class);
		AppDriver.click(release, R.id.save_draft);
		// Saving finishes the publish screen; only after that is the success toast checked.
		AppDriver.waitUntil("the draft saved", () -> release.isFinishing());
		assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
		List<Note> notes = notes();
		assertEquals(1, notes.size());
		assertTrue(new File(notes.get(0).getQqVideoUrl()).isFile());
		// The draft's path differs from the preview's file, so the note points at its own copy.
		assertFalse(notes.get(0).getQqVideoUrl().equals(preview.getIntent().getStringExtra("filePath")));
		return notes.get(0);
	}

	private static List<Note> notes() {
		// Opens the app's video-db database as the app does and reads every Note. The helper is
		// closed even if the read fails, so no handle is left open for the next read.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "video-db", null);
		try {
			return new DaoMaster(helper.getWritableDatabase()).newSession().getNoteDao().loadAll();
		} finally {
			helper.close();
		}
	}
}
