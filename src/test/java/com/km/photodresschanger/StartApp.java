/*
 * Finds the launcher activity through the package's launch intent and brings it to the resumed
 * state, then draws its window's root view into a bitmap and saves that as a PNG.
 */
package com.km.photodresschanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as Android does, from the manifest's application and launcher
 * activity, and writes what the screen shows to target/start-screen.png. It is no test: the
 * default test run leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Creates, starts and resumes the manifest's launcher activity. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Without a launcher entry in the manifest this intent is null, and the next line fails on
		// it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and visible in turn, so the window is attached before
		// it is drawn.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		View screen = launch().getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the view must already have a size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and its target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
				+ "; the start screen is in target/start-screen.png");
	}
}
