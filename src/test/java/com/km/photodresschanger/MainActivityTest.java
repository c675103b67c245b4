/*
 * Robolectric tests of the start screen: launching the app, its nine dress buttons, and the
 * storage permission flow with its snackbars. They also cover the gallery picker it opens with
 * request code 101, and how a picked or cancelled photo leads on to DressUpStickerActivity. start
 * builds a fresh MainActivity with or without storage permissions, and snackbarText idles the main
 * looper before reading the shown snackbar's text.
 */
package com.km.photodresschanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Without permissions, the dress buttons take the request or rationale path instead of opening
	 * the picker.
	 */
	private MainActivity start(boolean permissionsHeld) {
		if (permissionsHeld)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Walks the views depth first and collects Button texts in layout order; views that are
	 * neither Buttons nor groups are skipped.
	 */
	private static void buttons(View view, List<String> words) {
		if (view instanceof Button)
			words.add(((Button) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				buttons(((ViewGroup) view).getChildAt(i), words);
	}

	private static TextView snackbarText(Activity activity) {
		// Idles first, so anything posted to show the snackbar has run before its text view is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
	}

	private static void assertPickerStarted(ShadowActivity.IntentForResult started) {
		assertEquals(GalleryTabActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("Select An Image", started.intent.getStringExtra(GalleryExtras.EXTRA_TITLE));
		// 101 is the code both for this picker request and for the permission request made from a
		// dress button.
		assertEquals(101, started.requestCode);
	}

	@Test
	public void startsFromTheManifestWithTheNineDressButtons() throws Exception {
		// Checks that startup gives a MainActivity, the ApplicationController application and an
		// initialised ImageLoader.
		AppCompatActivity activity = (AppCompatActivity) StartApp.launch();
		assertTrue(activity instanceof MainActivity);
		assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals("Photo Dress Changer", activity.getSupportActionBar().getTitle());
		List<String> words = new ArrayList<String>();
		buttons(activity.findViewById(R.id.LinearLayout1), words);
		// The list is compared in order, so the buttons must appear in exactly this sequence.
		assertEquals(Arrays.asList("Saree", "Pilot", "Police", "Suits", "Prom", "Thief", "Halloween",
				"Female Fashion", "Male Fashion"), words);
	}

	@Test
	public void aDressButtonWithPermissionsHeldOpensThePicker() {
		MainActivity activity = start(true);
		activity.onClickPoliceDress(null);
		assertPickerStarted(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void aDressButtonWithoutPermissionsAsksForThemAtOnce() {
		MainActivity activity = start(false);
		activity.onClickSareeDress(null);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(101, request.requestCode);
		assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
	}

	@Test
	public void whenARationaleIsDueTheSnackbarExplainsAndItsButtonAsks() {
		MainActivity activity = start(false);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		activity.onClickSuitsDress(null);
		// With a rationale due, nothing is requested until the snackbar's action button is
		// pressed.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(activity.getString(R.string.permission_rationale_rw), snackbarText(activity).getText().toString());
		activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
		assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void permissionAnswers() {
		MainActivity activity = start(false);
		activity.onClickPromDress(null);
		shadowOf(activity).clearNextStartedActivities();
		// A grant on 101 opens the picker and a denial on 101 opens nothing.
		activity.onRequestPermissionsResult(101, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertPickerStarted(shadowOf(activity).getNextStartedActivityForResult());
		activity.onRequestPermissionsResult(101, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Code 102 only shows a snackbar: availability on a grant, or not granted on a denial,
		// whose action opens this app's details settings.
		activity.onRequestPermissionsResult(102, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(activity.getString(R.string.permision_available_rw), snackbarText(activity).getText().toString());

		activity = start(false);
		activity.onRequestPermissionsResult(102, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(activity.getString(R.string.permissions_not_granted_rw), snackbarText(activity).getText().toString());
		activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.km.photodresschanger", settings.getDataString());
	}

	@Test
	public void thePickerListsThePhotosAndReturnsTheTappedOne() throws Exception {
		MainActivity main = start(true);
		main.onClickPilotDress(null);
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		Set<String> photos = new HashSet<String>();
		for (String name : new String[] { "one.jpg", "two.png", "notes.txt" }) {
			File file = new File(camera, name);
			// Every file holds PNG data whatever its name; the grid must still show only the two
			// image names and leave out the .txt file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
			if (!name.endsWith(".txt"))
				photos.add(file.getAbsolutePath());
		}
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		GalleryTabActivity picker = Robolectric.buildActivity(GalleryTabActivity.class, pick).setup().get();
		assertEquals("Select An Image", picker.getTitle());
		GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, grid.getCount());
		assertEquals(photos, new HashSet<Object>(Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1))));
		// Clicking position 1 must finish the picker with RESULT_OK and that item's path under
		// "path".
		grid.performItemClick(grid, 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(grid.getItemAtPosition(1), shadowOf(picker).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void aPickedPhotoOpensTheDressUpScreenAndACancelledPickStays() {
		MainActivity activity = start(true);
		activity.onClickHalloweenDresses(null);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).clearNextStartedActivities();
		// A cancelled pick starts nothing and stays on the start screen.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", "/photos/me.jpg"));
		Intent dressUp = shadowOf(activity).getNextStartedActivity();
		assertEquals(DressUpStickerActivity.class.getName(), dressUp.getComponent().getClassName());
		// The picked path is passed on as "url".
		assertEquals("/photos/me.jpg", dressUp.getStringExtra("url"));
		// Reading with a default of true makes a missing flag fail too, so every other dress flag
		// must be sent as false.
		for (String flag : new String[] { "isSareeDress", "isPilotDress", "isPoliceDress", "isSuits", "isProm",
				"isTheifDress", "isFemaleFashionDress", "isMaleFashionDress" })
			assertFalse(flag, dressUp.getBooleanExtra(flag, true));
		assertTrue(dressUp.getBooleanExtra("isHalloweenDress", false));
	}

	@Test
	public void backOnTheStartScreenFinishesIt() {
		MainActivity activity = start(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
