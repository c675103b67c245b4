/*
 * Lets the user lay clothing, hat and goggle stickers over a chosen photo and save the result.
 * onCreate reads the theme flags and the photo path from the intent extras, sets the toolbar title
 * and category icons for the theme, and starts loadImageAsync, which decodes a screen-sized,
 * EXIF-rotated bitmap off the UI thread and hands it to the StickerView. Tapping a category fills
 * the sliding panel with drawable ids from ResourceIds, picked by the theme flags, and tapping a
 * row turns that drawable into a sticker. StickerView reports touched stickers back through
 * onStickerMoved, and the save menu item passes the view's bitmap to SaveCollageTask.
 */
package com.km.photodresschanger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.photodresschanger.support.ResourceIds;
import com.km.photodresschanger.support.SaveCollageTask;
import com.km.photodresschanger.view.StickerText;
import com.km.photodresschanger.view.StickerView;
import com.km.photodresschanger.view.TouchHandler.PointerState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DressUpStickerActivity  extends AppCompatActivity implements StickerView.OnStickerActionListener {
	private ImageView clothCategoryView;
	private ImageView hatCategoryView;
	private ImageView gogglesCategoryView;
	private StickerView stickerView;
	/**
	 * Holds one inflated row per item id; loadCategoryItems clears and refills it.
	 */
	private LinearLayout categoryContainer;
	/**
	 * Panel wrapping the item strip; it starts GONE, onClickCategory makes it visible, and it
	 * becomes GONE again only when the slide-down in hideCategoryPanel ends.
	 */
	LinearLayout categorySelectionPanel;
	Animation slideUpAnimation;
	Animation slideDownAnimation;
	private String imageUrl;
	/**
	 * Theme flags copied from the intent extras in onCreate; each MainActivity theme handler sets
	 * exactly one of the nine to true before the picker opens.
	 */
	private boolean isSuits;
	private boolean isProm;
	private boolean isTheifDress;
	private boolean isHalloweenDress;
	private boolean isFemaleFashionDress;
	private boolean isMaleFashionDress;
	/**
	 * Clockwise degrees taken from the photo's EXIF orientation (0, 90, 180 or 270);
	 * decodeSampledBitmap rewrites it on the background thread.
	 */
	private int rotationAngle;
	private boolean isSareeDress,isPilotDress,isPoliceDress;
	private Point screenSize;
	/**
	 * Last StickerText reported by onStickerMoved, or null when the reported object was something
	 * else.
	 */
	private StickerText selectedSticker;
	private ImageView  previousButton,nextButton;
	private HorizontalScrollView horizontalScrollView;
	private Toolbar toolbar;

	/**
	 * Returns the display size in pixels, using Display.getSize where the platform has it and
	 * falling back to the older getWidth and getHeight when that call throws NoSuchMethodError.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}
	/**
	 * Decodes the photo at path on a background thread behind a spinner dialog. A null bitmap
	 * makes the activity show a toast and finish, so a failed load does not leave an empty editor
	 * open.
	 */
	private void loadImageAsync(final String path) {
		new AsyncTask<String, Integer, Bitmap>() {
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(DressUpStickerActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.text_loading_image));
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					// Any exception, including an IOException from opening the file, is printed
					// and becomes a null result.
					bitmap = decodeSampledBitmap(params[0]);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				showResult(bitmap);
			}

			protected void showResult(Bitmap bitmap) {
				// Dismissed before either branch so the spinner does not outlive the load.
				progressDialog.dismiss();

				if (bitmap != null) {
					stickerView.setBitmapAndGetOrientation(bitmap);
					stickerView.invalidate();
				} else {
					Toast.makeText(DressUpStickerActivity.this, getString(R.string.text_unable_to_load),
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}.execute(path);
	}
	
	/**
	 * Replaces the panel's rows with one row per drawable id in dressIds, then slides the panel
	 * up.
	 */
	private void loadCategoryItems(final int[] dressIds) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(categoryContainer.getChildCount() > 0)
			categoryContainer.removeAllViews();
		for(int k=0; k<dressIds.length; k++) {
			RelativeLayout row = (RelativeLayout)inflater
					.inflate(R.layout.category_selection_item, null);
			// The row's view id is the drawable id itself, so the click handler can pass v.getId()
			// straight to addDressSticker; the tag keeps the row's index.
			row.setId(dressIds[k]);
			row.setTag(k);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					addDressSticker(v.getId());
				}
			});

			ImageView dressIconView = (ImageView)row.findViewById(R.id.imageViewDressIcon);
			dressIconView.setImageResource(dressIds[k]);
			categoryContainer.addView(row);
		}
		// The panel slides up even when dressIds is empty, leaving an empty strip.
		categorySelectionPanel.startAnimation(slideUpAnimation);
	}
	
	/**
	 * Returns the photo subsampled by a power of two against the shorter screen side and rotated
	 * upright from its EXIF tag. It runs on the AsyncTask worker thread and throws IOException
	 * when the file cannot be opened.
	 */
	private Bitmap decodeSampledBitmap(final String path)
			throws IOException {
		final Display display = getWindowManager().getDefaultDisplay();
		int maxWidth = display.getWidth();
		int maxHeight = display.getHeight();
		final File file = new File(path);
		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		rotationAngle=0;

		ExifInterface exif;
		try {
			exif=new ExifInterface(path);
			// Orientation values other than the three rotations leave rotationAngle at 0; an
			// IOException while reading the tags is swallowed with the same result.
			int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if(orientation==ExifInterface.ORIENTATION_ROTATE_90){

				rotationAngle=90;
			}

			else if(orientation==ExifInterface.ORIENTATION_ROTATE_180){

				rotationAngle=180;
			}
			else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){

				rotationAngle=270;
			}
			Log.v("KM","Angle ="+rotationAngle);

		} catch (IOException e) {
		}
		// sample against the shorter screen side
		if (maxWidth >= maxHeight) {
			maxWidth = maxHeight;
		}
		int scale = 1;
		int width = options.outWidth;
		int height = options.outHeight;
		// Halves while both halved sides would still be at least the shorter screen side. Example:
		// a 4000x3000 photo on a 1080x1920 screen gives maxWidth 1080; 2000 and 1500 both pass, so
		// scale becomes 2, then 1000 < 1080 stops the loop and the photo decodes at about
		// 2000x1500.
		while (true) {
			if ((width / 2 < maxWidth) || (height / 2 < maxWidth))
				break;
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		// A fresh Options object leaves inJustDecodeBounds false, so the second read of the stream
		// decodes real pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		in = new FileInputStream(file);
		Bitmap bitmap=BitmapFactory.decodeStream(in,null,options);
		in.close();
		if(rotationAngle!=0){
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationAngle);
			// The rotated copy replaces the decoded bitmap, and the unrotated one is recycled to
			// free its pixels.
			Bitmap img = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap =img;
		}

		return bitmap;
	}
	
	/**
	 * Turns the drawable with resource id id into a sticker placed in the middle of the view. For
	 * the suit, saree, prom and Halloween themes the sticker at index 0 is removed first, so each
	 * tap replaces the earlier outfit instead of stacking on it.
	 */
	private void addDressSticker(int id) {
		final Bitmap image = BitmapFactory.decodeResource(getResources(), id);
		 StickerText sticker = new StickerText(image, getResources());
		sticker.setSelected(false);
		if(isSuits || isSareeDress || isProm || isHalloweenDress) {
			if(stickerView.getImages().size() > 0) {
				stickerView.removeSticker(stickerView.getImages().get(0));
			}
		}
		stickerView.addSticker(sticker);
		int centerX = stickerView.getWidth()/2;
		int centerY = stickerView.getHeight()/2;
		// Horizontally the rect matches the image width; vertically it spans twice the image
		// height, centred on the view. Example: a 400x300 image in a 1080x1600 view gives (340,
		// 500, 740, 1100).
		final RectF dstRect = new RectF(centerX-(image.getWidth()/2), centerY-image.getHeight(), centerX+(image.getWidth()/2), centerY+image.getHeight());
		stickerView.applyToTopSticker(this, dstRect);
		stickerView.invalidate();
	}
	
	/**
	 * Must run after setContentView; onBackPressed and onClickCategory dereference these three
	 * views.
	 */
	private void findCategoryViews() {
		clothCategoryView = (ImageView)findViewById(R.id.category_cloth);
		hatCategoryView = (ImageView)findViewById(R.id.category_hat);
		gogglesCategoryView = (ImageView)findViewById(R.id.category_goggles);
	}
	
	/**
	 * Slides the panel down and only then sets it GONE. The listener is needed because a view
	 * animation moves the drawing but not the visibility, and onBackPressed relies on isShown
	 * turning false.
	 */
	private void hideCategoryPanel() {
		Animation animationDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		// Set animation listener
		animationDown.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				categorySelectionPanel.setVisibility(View.GONE);
			}
		});
		categorySelectionPanel.startAnimation(animationDown);
	}
	/**
	 * StickerView callback. Only StickerText objects open a dialog; its first option (index 0)
	 * removes that sticker and redraws, and any other option just closes the dialog.
	 */
	@Override
	public void onStickerMoved(final Object sticker, PointerState selected) {
		selectedSticker = null;
		if(sticker != null && (sticker instanceof StickerText)) {
			selectedSticker = (StickerText)sticker;
			if( sticker != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(DressUpStickerActivity.this);
				builder.setTitle(R.string.choose_your_option);
				builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							stickerView.removeSticker(sticker);
							stickerView.invalidate();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * While the panel is showing, back only clears the category highlights and hides the panel.
	 * With the panel hidden, back shows an interstitial if one is ready and then goes back as
	 * usual.
	 */
	@Override
	public void onBackPressed() {
		if (categorySelectionPanel.isShown() ) {
			clothCategoryView.setSelected(false);
			hatCategoryView.setSelected(false);
			gogglesCategoryView.setSelected(false);
			hideCategoryPanel();
		}
		else {
			if(AdManager.isInterstitialReady(getApplication())){
				AdManager.showInterstitial();
			}
			super.onBackPressed();
		}
	}
	/**
	 * Fills the panel for the tapped category from the ResourceIds array that matches the theme
	 * flag. Goggles have items only for police and thief, and hats only for police, thief and
	 * pilot; for other themes the panel is made visible but keeps its old rows and no slide-up
	 * runs.
	 */
	public void onClickCategory(View view){
		switch(view.getId()) {
		
		case R.id.category_goggles:
			categorySelectionPanel.setVisibility(View.VISIBLE);
			if(isPoliceDress){
				loadCategoryItems(ResourceIds.policeGogglesIds);
			} else if(isTheifDress) {
				loadCategoryItems(ResourceIds.thiefGogglesIds);
			}
			hatCategoryView.setSelected(false);
			clothCategoryView.setSelected(false);
			gogglesCategoryView.setSelected(true);
			break;
		case R.id.category_cloth:
			categorySelectionPanel.setVisibility(View.VISIBLE);
			if(isPoliceDress){
				loadCategoryItems(ResourceIds.policeDressIds);
			} else if(isTheifDress) {
				loadCategoryItems(ResourceIds.thiefDressIds);
			} else if (isSuits) {
				loadCategoryItems(ResourceIds.suitIds);
			} else if (isSareeDress) {
				loadCategoryItems(ResourceIds.sareeDressIds);
			} else if (isPilotDress) {
				loadCategoryItems(ResourceIds.pilotDressIds);
			}else if (isProm) {
				loadCategoryItems(ResourceIds.promDressIds);
			}else if (isHalloweenDress) {
				loadCategoryItems(ResourceIds.halloweenDressIds);
			}
			else if (isMaleFashionDress) {
				loadCategoryItems(ResourceIds.maleFashionDressIds);
			}
			else if (isFemaleFashionDress) {
				loadCategoryItems(ResourceIds.femaleFashionDressIds);
			}

			clothCategoryView.setSelected(true);
			hatCategoryView.setSelected(false);
			gogglesCategoryView.setSelected(false);
			break;
		case R.id.category_hat:
			categorySelectionPanel.setVisibility(View.VISIBLE);
			if(isPoliceDress){
				loadCategoryItems(ResourceIds.policeHatIds);
			} else if(isTheifDress) {
				loadCategoryItems(ResourceIds.thiefHatIds);
			}else if(isPilotDress) {
				loadCategoryItems(ResourceIds.pilotHatIds);
			}
			hatCategoryView.setSelected(true);
			clothCategoryView.setSelected(false);
			gogglesCategoryView.setSelected(false);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dress_up);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//set back button
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
		stickerView = (StickerView)findViewById(R.id.stickerview_dress_changed);
		stickerView.setOnActionListener(this);
		categoryContainer = (LinearLayout)findViewById(R.id.containerCategory);
		categorySelectionPanel = (LinearLayout)findViewById(R.id.category_selection);
		// Hidden until a category is tapped.
		categorySelectionPanel.setVisibility(View.GONE);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenSize = getDisplaySize(wm.getDefaultDisplay());
		// Must run before the theme branch below, which sets these views' icons and visibility.
		findCategoryViews();
		// Without extras all theme flags stay false and no photo is loaded.
		final Bundle receivedBundle = getIntent().getExtras();
		if (receivedBundle != null) {
			isSareeDress = receivedBundle.getBoolean("isSareeDress",false);
			isPilotDress = receivedBundle.getBoolean("isPilotDress",false);
			isPoliceDress = receivedBundle.getBoolean("isPoliceDress", false);
			isSuits = receivedBundle.getBoolean("isSuits", false);
			isProm = receivedBundle.getBoolean("isProm",false);
			isTheifDress = receivedBundle.getBoolean("isTheifDress",false);
			isHalloweenDress = receivedBundle.getBoolean("isHalloweenDress",false);
			isFemaleFashionDress = receivedBundle.getBoolean("isFemaleFashionDress",false);
			isMaleFashionDress = receivedBundle.getBoolean("isMaleFashionDress",false);
			// Only the first true flag in this chain is honoured. Saree, prom, Halloween, fashion
			// and suit themes hide both the hat and goggles buttons, pilot hides only goggles, and
			// police and thief leave goggles as laid out.
			if(isSareeDress){
				getSupportActionBar().setTitle("Saree");
				clothCategoryView.setImageResource(R.drawable.ic_saree);
				hatCategoryView.setVisibility(View.INVISIBLE);
				gogglesCategoryView.setVisibility(View.INVISIBLE);
			}
			else if(isPilotDress){
				getSupportActionBar().setTitle("Pilot Dress");
				clothCategoryView.setImageResource(R.drawable.ic_pilot_airplane);
				hatCategoryView.setVisibility(View.VISIBLE);
				hatCategoryView.setImageResource(R.drawable.ic_pilot);
				hatCategoryView.setVisibility(View.VISIBLE);
				gogglesCategoryView.setVisibility(View.INVISIBLE);
			}else if(isPoliceDress){
				getSupportActionBar().setTitle("Police Dress");
				clothCategoryView.setImageResource(R.drawable.ic_police);
				hatCategoryView.setVisibility(View.VISIBLE);
				hatCategoryView.setImageResource(R.drawable.ic_policehat);
				hatCategoryView.setVisibility(View.VISIBLE);
			}else if(isTheifDress){
				getSupportActionBar().setTitle("Theif");
				clothCategoryView.setImageResource(R.drawable.ic_thief1);
				hatCategoryView.setVisibility(View.VISIBLE);
				hatCategoryView.setImageResource(R.drawable.ic_thief_hat);
				hatCategoryView.setVisibility(View.VISIBLE);
			}
			else if(isProm){
				getSupportActionBar().setTitle("Prom");
				clothCategoryView.setImageResource(R.drawable.ic_prom);
				hatCategoryView.setVisibility(View.INVISIBLE);
				gogglesCategoryView.setVisibility(View.INVISIBLE);
			}else if(isHalloweenDress){
				getSupportActionBar().setTitle("Halloween Dress");
				clothCategoryView.setImageResource(R.drawable.ic_halloween);
				hatCategoryView.setVisibility(View.INVISIBLE);
				gogglesCategoryView.setVisibility(View.INVISIBLE);
			}else if(isFemaleFashionDress){
				getSupportActionBar().setTitle("Female Fashion Dress");
				clothCategoryView.setImageResource(R.drawable.ic_saree);
				hatCategoryView.setVisibility(View.INVISIBLE);
				gogglesCategoryView.setVisibility(View.INVISIBLE);
			}else if(isMaleFashionDress){
				getSupportActionBar().setTitle("Male Fashion Dress");
				clothCategoryView.setImageResource(R.drawable.ic_suit);
				hatCategoryView.setVisibility(View.INVISIBLE);
				gogglesCategoryView.setVisibility(View.INVISIBLE);
			}else if(isSuits){
				getSupportActionBar().setTitle("Suits");
				clothCategoryView.setImageResource(R.drawable.ic_suit);
				hatCategoryView.setVisibility(View.INVISIBLE);
				gogglesCategoryView.setVisibility(View.INVISIBLE);
			}
			// A missing url extra makes the background decode fail, which ends the activity
			// through loadImageAsync.
			imageUrl =  receivedBundle.getString("url");
			this.loadImageAsync(imageUrl);
		}
		slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		previousButton =(ImageView)findViewById(R.id.imageViewPrevious);
		// The previous and next arrows scroll the item strip one page left or right.
		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				horizontalScrollView.pageScroll(View.FOCUS_LEFT);
			}
		});

		nextButton =(ImageView)findViewById(R.id.imageViewNext);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				horizontalScrollView.pageScroll(View.FOCUS_RIGHT);
			}
		});
		if(AdManager.isInterstitialReady(getApplication())){
			AdManager.showInterstitial();
		}
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_dressup_acitivity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Save hands the StickerView's current texture bitmap to SaveCollageTask; Up shows a ready
	 * interstitial and finishes. super is still called for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.action_save) {
			Bitmap b = stickerView.getTextureBitmap();
			new SaveCollageTask(this, b).execute();
		}

		if (id == android.R.id.home) {
			if(AdManager.isInterstitialReady(getApplication())){
				AdManager.showInterstitial();
			}
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
}
