/*
 * Robolectric tests of the dress-up screen, each reaching it through the start screen's real path:
 * open grants storage permissions, presses a dress button, answers the picker with a photo path
 * and starts the intent MainActivity then fires. setUp writes a small solid JPEG and makes
 * AsyncTasks run their work at once, so each test only has to idle the main looper to see loading
 * and saving finish. The tests cover titles and category panels per dress, back and home, how the
 * photo is turned and shrunk, adding, moving, scaling, turning and deleting stickers, and where
 * and how the picture is saved.
 */
package com.km.photodresschanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.km.photodresschanger.support.ResourceIds;
import com.km.photodresschanger.support.SaveCollageTask;
import com.km.photodresschanger.view.StickerText;
import com.km.photodresschanger.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DressUpStickerActivityTest {
	/** Per dress: its button, title, whether hat and goggles show, and its cloth, hat and goggles items. */
	private static final Object[][] DRESSES = {
			{ "onClickSareeDress", "Saree", false, false, ResourceIds.sareeDressIds, null, null },
			{ "onClickPilotDress", "Pilot Dress", true, false, ResourceIds.pilotDressIds, ResourceIds.pilotHatIds, null },
			{ "onClickPoliceDress", "Police Dress", true, true, ResourceIds.policeDressIds, ResourceIds.policeHatIds, ResourceIds.policeGogglesIds },
			{ "onClickSuitsDress", "Suits", false, false, ResourceIds.suitIds, null, null },
			{ "onClickPromDress", "Prom", false, false, ResourceIds.promDressIds, null, null },
			{ "onClickTheifDress", "Theif", true, true, ResourceIds.thiefDressIds, ResourceIds.thiefHatIds, ResourceIds.thiefGogglesIds },
			{ "onClickHalloweenDresses", "Halloween Dress", false, false, ResourceIds.halloweenDressIds, null, null },
			{ "onClickFemaleFashionDresses", "Female Fashion Dress", false, false, ResourceIds.femaleFashionDressIds, null, null },
			{ "onClickMaleFashionDresses", "Male Fashion Dress", false, false, ResourceIds.maleFashionDressIds, null, null } };
	/**
	 * Same order as columns 4 to 6 of DRESSES, so CATEGORIES[c] pairs with dress[4 + c].
	 */
	private static final int[] CATEGORIES = { R.id.category_cloth, R.id.category_hat, R.id.category_goggles };

	private String photo;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run their background work at once; their results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// At 300x200 the photo is smaller than the screen, so it loads at full size, as the
		// loading test checks.
		photo = writePhoto("photo.jpg", 300, 200);
	}

	private static String writePhoto(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 150, 100));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	private static void idle() {
		// Runs everything posted to the main looper, including AsyncTask results that the inline
		// executor has already computed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the dress button on the start screen, picks the photo and opens the screen MainActivity starts. */
	static DressUpStickerActivity open(String dressButton, String path) throws Exception {
		// With both permissions granted, the dress button goes straight to the picker instead of
		// asking for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Called by reflection so each DRESSES row can name its button method; the view argument
		// is null, as in MainActivityTest.
		MainActivity.class.getMethod(dressButton, View.class).invoke(main, (View) null);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// Clearing the picker's intent makes the next started activity the one MainActivity fires
		// after the result.
		shadowOf(main).clearNextStartedActivities();
		// The result carries the photo under "path", the extra the picker returns in
		// MainActivityTest.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", path));
		DressUpStickerActivity activity = Robolectric
				.buildActivity(DressUpStickerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Lets the photo load, posted through the looper, finish before the test looks at the
		// view.
		idle();
		return activity;
	}

	private static StickerView stickerView(Activity activity) {
		return (StickerView) activity.findViewById(R.id.stickerview_dress_changed);
	}

	private static LinearLayout items(Activity activity) {
		return (LinearLayout) activity.findViewById(R.id.containerCategory);
	}

	private static StickerText addItem(Activity activity, int index) {
		activity.findViewById(R.id.category_cloth).performClick();
		items(activity).getChildAt(index).performClick();
		// The last image in the list is the one just added.
		return (StickerText) stickerView(activity).getImages().get(stickerView(activity).getImages().size() - 1);
	}

	/** Sends one touch event with a pointer at each (x, y) pair. */
	private static void touch(View view, int action, float... xy) {
		// Coordinates come in (x, y) pairs; an odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids match indices, so pointer i in the event is finger i for TouchHandler.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0 and scale factors 1; the caller's action already carries the pointer
		// index for POINTER_DOWN and POINTER_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void eachDressShowsItsTitleAndCategories() throws Exception {
		for (Object[] dress : DRESSES) {
			DressUpStickerActivity activity = open((String) dress[0], photo);
			assertEquals(dress[1], activity.getSupportActionBar().getTitle());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.category_cloth).getVisibility());
			assertEquals(dress[1] + " hat", (Boolean) dress[2],
					activity.findViewById(R.id.category_hat).getVisibility() == View.VISIBLE);
			assertEquals(dress[1] + " goggles", (Boolean) dress[3],
					activity.findViewById(R.id.category_goggles).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void eachCategoryListsItsDressItems() throws Exception {
		for (Object[] dress : DRESSES) {
			DressUpStickerActivity activity = open((String) dress[0], photo);
			for (int c = 0; c < CATEGORIES.length; c++) {
				// A null column means the dress has no such category, whose icon is hidden.
				if (dress[4 + c] == null)
					continue;
				View icon = activity.findViewById(CATEGORIES[c]);
				icon.performClick();
				int[] ids = new int[items(activity).getChildCount()];
				for (int i = 0; i < ids.length; i++)
					ids[i] = items(activity).getChildAt(i).getId();
				// Item views are identified by their view ids, which must equal the dress's id
				// array in order.
				assertArrayEquals(dress[1] + " category " + c, (int[]) dress[4 + c], ids);
				assertTrue(icon.isSelected());
				assertTrue(activity.findViewById(R.id.category_selection).isShown());
			}
		}
	}

	@Test
	public void backClosesTheOpenPanelBeforeLeaving() throws Exception {
		DressUpStickerActivity activity = open("onClickPoliceDress", photo);
		activity.findViewById(R.id.category_hat).performClick();
		activity.onBackPressed();
		// Gives delayed main-looper work from the first back a second to run before the panel is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.category_selection).getVisibility());
		for (int category : CATEGORIES)
			assertFalse(activity.findViewById(category).isSelected());
		// The first back only closes the panel and clears every category icon; only the second
		// finishes the screen.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeClosesTheScreen() throws Exception {
		DressUpStickerActivity activity = open("onClickSareeDress", photo);
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePhotoLoadsTurnedByExifAndHalvedWhenLarge() throws Exception {
		// A photo smaller than the screen keeps its width.
		assertEquals(300, stickerView(open("onClickSuitsDress", photo)).getBitmap().getWidth());

		String turned = writePhoto("turned.jpg", 300, 200);
		ExifInterface exif = new ExifInterface(turned);
		// ROTATE_90 swaps the sides, so the 300x200 file loads as 200x300.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Bitmap bitmap = stickerView(open("onClickSuitsDress", turned)).getBitmap();
		assertEquals(200, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());

		// The screen's shorter side is 320: 700x660 halves once to 350x330, not again.
		bitmap = stickerView(open("onClickSuitsDress", writePhoto("large.jpg", 700, 660))).getBitmap();
		assertEquals(350, bitmap.getWidth());
		assertEquals(330, bitmap.getHeight());
	}

	@Test
	public void aWidePhotoAfterATallOneIsDrawnFromTheLeftEdge() throws Exception {
		// A tall photo is letterboxed with space to its left; a wide bitmap set afterwards must
		// fill from x 0, so the drawn rect is worked out again.
		StickerView view = stickerView(open("onClickSuitsDress", writePhoto("tall.jpg", 200, 600)));
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertTrue(view.getDestRect().left > 0);
		view.setBitmapAndGetOrientation(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertEquals(0, view.getDestRect().left);
	}

	@Test
	public void anUnreadablePhotoClosesTheScreenWithAToast() throws Exception {
		// A path with no file must end the screen with the unable-to-load toast rather than leave
		// it open.
		DressUpStickerActivity activity = open("onClickSuitsDress", "/no/such/photo.jpg");
		assertEquals(activity.getString(R.string.text_unable_to_load), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anItemIsAddedInTheMiddleAndReplacesOnlyForOneDressKinds() throws Exception {
		DressUpStickerActivity suits = open("onClickSuitsDress", photo);
		StickerView view = stickerView(suits);
		StickerText first = addItem(suits, 0);
		// Tolerance 0.5 allows for integer halving of the view size; the scale stays near 1.
		assertEquals(view.getWidth() / 2, first.getCenterX(), 0.5);
		assertEquals(view.getHeight() / 2, first.getCenterY(), 0.5);
		assertEquals(1, first.getScaleX(), 0.05);
		// A Suits item is a new object that replaces the first, leaving one image, while Police
		// keeps both its items.
		assertNotSame(first, addItem(suits, 1));
		assertEquals(1, view.getImages().size());

		DressUpStickerActivity police = open("onClickPoliceDress", photo);
		addItem(police, 0);
		addItem(police, 1);
		assertEquals(2, stickerView(police).getImages().size());
	}

	@Test
	public void touchesMoveScaleAndTurnTheTopmostSticker() throws Exception {
		DressUpStickerActivity activity = open("onClickPoliceDress", photo);
		StickerView view = stickerView(activity);
		StickerText below = addItem(activity, 0);
		StickerText top = addItem(activity, 1);
		// Both items sit at the same centre; the drag must move only the one added last.
		float x = top.getCenterX(), y = top.getCenterY();

		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + 30, y + 20);
		touch(view, MotionEvent.ACTION_UP, x + 30, y + 20);
		assertEquals(x + 30, top.getCenterX(), 0.01);
		assertEquals(y + 20, top.getCenterY(), 0.01);
		assertEquals(x, below.getCenterX(), 0.01);

		x += 30;
		y += 20;
		// Two fingers 40 apart on a level line centred on the sticker; the move turns them upright
		// and 80 apart, keeping the mid-point.
		touch(view, MotionEvent.ACTION_DOWN, x - 20, y);
		// The pointer index 1 is shifted into the action bits, as Android encodes a second finger
		// going down.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
		touch(view, MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40);
		// The spread doubles and atan2(80, 0) is pi/2; below keeps the starting scale both had, so
		// top must be twice it.
		assertEquals(2 * below.getScaleX(), top.getScaleX(), 0.01);
		assertEquals(Math.PI / 2, top.getAngle(), 0.01);
		assertEquals(x, top.getCenterX(), 0.01);
		// Lifting finger 1 re-anchors on the one left before the final up; the item beneath never
		// turns.
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 40, x, y + 40);
		touch(view, MotionEvent.ACTION_UP, x, y - 40);
		assertEquals(0, below.getAngle(), 0);
	}

	@Test
	public void aTapOnAStickerOffersItsDeletion() throws Exception {
		DressUpStickerActivity activity = open("onClickPoliceDress", photo);
		StickerView view = stickerView(activity);
		StickerText sticker = addItem(activity, 0);
		int shown = ShadowDialog.getShownDialogs().size();
		// A tap at (2, 2) hits no sticker, so no dialog appears; a tap on the sticker's centre
		// opens the options, and item 0 deletes it.
		touch(view, MotionEvent.ACTION_DOWN, 2, 2);
		touch(view, MotionEvent.ACTION_UP, 2, 2);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		touch(view, MotionEvent.ACTION_DOWN, sticker.getCenterX(), sticker.getCenterY());
		touch(view, MotionEvent.ACTION_UP, sticker.getCenterX(), sticker.getCenterY());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.choose_your_option), shadowOf(dialog).getTitle());
		assertSame(sticker, view.getImages().get(0));
		shadowOf(dialog).clickOnItem(0);
		assertTrue(view.getImages().isEmpty());
	}

	private static void saveAndIdle(DressUpStickerActivity activity) {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		idle();
	}

	@Test
	public void saveWritesTheCroppedPictureAndRegistersIt() throws Exception {
		// An existing DCIM/Camera folder is where the save goes.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		DressUpStickerActivity activity = open("onClickSuitsDress", photo);
		addItem(activity, 0);
		saveAndIdle(activity);
		File[] saved = camera.listFiles();
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		Rect area = stickerView(activity).getDestRect();
		// The saved picture matches the drawn photo area, so only that rect is written, not the
		// whole view.
		assertEquals(area.width(), picture.getWidth());
		assertEquals(area.height(), picture.getHeight());
		// The file is registered through a content insert whose DATA column holds its path.
		assertEquals(saved[0].getPath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
		assertEquals(activity.getString(R.string.saved_on_gallery), ShadowToast.getTextOfLatestToast());
	}

	private static void fill(File folder, int files) throws Exception {
		folder.mkdirs();
		for (int i = 0; i < files; i++)
			new File(folder, i + ".jpg").createNewFile();
	}

	@Test
	public void theSaveFolderIsCameraElseTheFullestOtherDcimFolderElsePictures() throws Exception {
		SaveCollageTask task = new SaveCollageTask(open("onClickSuitsDress", photo),
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// With no DCIM subfolders, the task falls back to Pictures.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), task.getSaveDirectory());
		fill(new File(dcim, ".thumbnails"), 4);
		fill(new File(dcim, "Facebook"), 3);
		fill(new File(dcim, "Holiday"), 2);
		fill(new File(dcim, "Screenshots"), 1);
		// Holiday wins though Facebook and .thumbnails hold more files, so those are passed over,
		// as is Screenshots.
		assertEquals(new File(dcim, "Holiday"), task.getSaveDirectory());
		fill(new File(dcim, "Camera"), 0);
		// Camera is chosen as soon as it exists, even empty.
		assertEquals(new File(dcim, "Camera"), task.getSaveDirectory());
	}

	@Test
	public void aPictureThatCannotBeWrittenGivesTheFailureToast() throws Exception {
		// Camera leads to /proc, where no file can be created.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		Files.createSymbolicLink(new File(dcim, "Camera").toPath(), Paths.get("/proc"));
		DressUpStickerActivity activity = open("onClickSuitsDress", photo);
		saveAndIdle(activity);
		assertEquals(activity.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
	}
}
