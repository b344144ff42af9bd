/*
 * Drives one first-install start of the app so a person can look at the home screen: launch, tap
 * through the guide, then wait until a home list holds more than two rows and no cover image is
 * still loading. After that it prints the visible texts and writes a PNG of the window. views
 * flattens a view tree, and both waits and print walk it, so each poll of a wait re-scans the
 * whole tree.
 */
package com.velvolix.casting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.casting.activity.GuideActivity;
import com.velvolix.casting.mainactivity.MainActivity;

/**
 * The start (README: mvn -Pstart test): stubs/server is up (CastingTestRunner), Robolectric creates
 * BaseApplication, then the launcher intent opens LoadActivity; runs until MainActivity shows its
 * home lists from the server, prints the screen's texts and writes target/start-screen.png.
 */
@RunWith(CastingTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.launch();
		// a new install: the guide first, as a user taps through it
		AppDriver.click(AppDriver.next(GuideActivity.class), R.id.btn_start);
		MainActivity main = AppDriver.next(MainActivity.class);
		View root = main.getWindow().getDecorView();
		// A list counts only once it has laid-out children and its adapter holds more than two
		// rows, so an empty or nearly empty list keeps the wait going.
		AppDriver.waitUntil("the home list", () -> {
			for (View v : views(root)) {
				if (v instanceof ListView && ((ListView) v).getChildCount() > 0 && ((ListView) v).getAdapter().getCount() > 2) {
					return true;
				}
			}
			return false;
		});
		// A cover is still loading while ImageLoader keeps a URI for its view; the wait ends on
		// the first scan where no image_cover view has one.
		AppDriver.waitUntil("the covers", () -> {
			for (View v : views(root)) {
				if (v.getId() == R.id.image_cover && ImageLoader.getInstance().getLoadingUriForView((ImageView) v) != null) {
					return false;
				}
			}
			return true;
		});
		print(main);
	}

	static void print(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName());
		for (View v : views(root)) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				System.out.println("  " + ((TextView) v).getText());
			}
		}
		// The bitmap takes the decor view's laid-out size, so this must run after the window has
		// been measured; NATIVE graphics mode is what lets draw put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Pre-order walk: the root comes first, and each view comes before its descendants.
	 */
	static List<View> views(View v) {
		List<View> all = new ArrayList<View>();
		all.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}
}
