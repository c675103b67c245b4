/*
 * Serves as the home screen. Each theme handler sets exactly one of nine dress flags and calls
 * checkStoragePermissions(101), which opens the gallery picker at once when read and write storage
 * are granted and asks for them otherwise. The permission request and the picker share request
 * code 101, so onRequestPermissionsResult and onActivityResult continue the same flow. A granted
 * request opens the picker, and the path of the picked image is sent with all the flags to
 * DressUpStickerActivity. onCreate also initializes the ad manager and fills the bottom container
 * with cross-promotion entries built from four parallel arrays.
 */
package com.km.photodresschanger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.dexati.adclient.CrossPromotion;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

public class MainActivity extends AppCompatActivity {
	/**
	 * Theme flags; after any onClick handler below runs exactly one is true, and
	 * openDressUpActivity copies all of them into the intent.
	 */
	private boolean isSuits;
	private boolean isProm;
	private boolean isTheifDress;
	private boolean isHalloweenDress;
	private boolean isFemaleFashionDress;
	private boolean isMaleFashionDress;
	private boolean isSareeDress,isPilotDress,isPoliceDress;
	private Toolbar toolbar;

	/**
	 * Opens the system app-details screen for this package, where permissions can be changed by
	 * hand; NEW_TASK lets that screen start in its own task.
	 */
	public static void openAppSettings(final Activity context) {
		final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", context.getPackageName(), null));
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * These extra keys must match the ones DressUpStickerActivity.onCreate reads, or that screen
	 * sees the flag as false and the url as null.
	 */
	private void openDressUpActivity(final String url) {
		Intent intent = new Intent();
		intent.setClass(this, DressUpStickerActivity.class);
		intent.putExtra("isSareeDress", isSareeDress);
		intent.putExtra("isPilotDress", isPilotDress);
		intent.putExtra("isPoliceDress", isPoliceDress);
		intent.putExtra("isSuits", isSuits);
		intent.putExtra("isProm", isProm);
		intent.putExtra("isTheifDress",isTheifDress);
		intent.putExtra("isHalloweenDress",isHalloweenDress);
		intent.putExtra("isFemaleFashionDress",isFemaleFashionDress);
		intent.putExtra("isMaleFashionDress",isMaleFashionDress);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Opens the picker directly only when both read and write storage are granted and requestCode
	 * is 101. Otherwise it asks for both, and the answer arrives in onRequestPermissionsResult
	 * under the same code.
	 */
	private void checkStoragePermissions(final int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final int hasReadPermission = ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			final int hasWritePermission = ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasReadPermission == PackageManager.PERMISSION_GRANTED
					&& hasWritePermission == PackageManager.PERMISSION_GRANTED) {
				switch (requestCode) {
				case 101:
					openGalleryPicker();
					break;
				}
			} else {
				// shouldShowRequestPermissionRationale is false both before the first request and
				// after the user chose not to be asked again, so either case requests straight
				// away. After an earlier plain denial, a Snackbar explains why and requests the
				// permissions from its action.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					final String[] permissionArray = new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE };
					ActivityCompat.requestPermissions(this, permissionArray,
							requestCode);
				} else {
					Snackbar.make(findViewById
							(R.id.LinearLayout1),
							R.string.permission_rationale_rw,Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.done, new OnClickListener() {
								@Override
								public void onClick(final View v) {
									final String[] permissionArray = new String[] {
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE };
									ActivityCompat.requestPermissions(MainActivity.this,
											permissionArray, requestCode);
								}
							}).show();
				}
			}
		} else {
			// Below API 11 there is no runtime check, because storage permissions on those
			// versions come from the install.
			switch (requestCode) {
			case 101:
				openGalleryPicker();
				break;
			}
		}
	}
	/**
	 * Single-image gallery without camera or stickers; its result comes back to onActivityResult
	 * under code 101.
	 */
	public void openGalleryPicker() {
		Intent intent = new Intent(this, GalleryTabActivity.class);
		intent.putExtra(GalleryExtras.EXTRA_TITLE, "Select An Image");
		intent.putExtra(GalleryExtras.EXTRA_SHOW_CAMERA, false);
		intent.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS, false);
		intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECT, false);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries data continues; the path extra is passed on even if
		// it is null.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final String path = data.getStringExtra("path");

				switch (requestCode) {
				case 101:
					this.openDressUpActivity(path);
					break;
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// When an exit ad is ready it is shown instead of the normal back action, so the activity
		// is not finished here.
		if(com.dexati.adclient.AdManager.isExitAdReady(getApplication())){
			com.dexati.adclient.AdManager.showExitAd(MainActivity.this);
		}
		else{
			super.onBackPressed();
		}
	}
	/**
	 * Each theme handler clears the other eight flags before setting its own, so a flag from an
	 * earlier tap cannot carry into the next screen.
	 */
	public void onClickFemaleFashionDresses(View v){
		isHalloweenDress = false;
		isSareeDress = false;
		isPilotDress = false;
		isPoliceDress = false;
		isSuits = false;
		isProm = false;
		isTheifDress = false;
		isFemaleFashionDress = true;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}
	public void onClickHalloweenDresses(View v){
		isHalloweenDress = true;
		isSareeDress = false;
		isPilotDress = false;
		isPoliceDress = false;
		isSuits = false;
		isProm = false;
		isTheifDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}
	public void onClickMaleFashionDresses(View v){
		isHalloweenDress = false;
		isSareeDress = false;
		isPilotDress = false;
		isPoliceDress = false;
		isSuits = false;
		isProm = false;
		isTheifDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = true;
		checkStoragePermissions(101);
	}
	public void onClickPilotDress(View v) {
		isPilotDress =true;
		isSareeDress = false;
		isPoliceDress = false;
		isSuits = false;
		isProm = false;
		isTheifDress = false;
		isHalloweenDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}
	public void onClickPoliceDress(View v) {
		isPoliceDress =true;
		isSareeDress = false;
		isPilotDress = false;
		isSuits = false;
		isProm = false;
		isTheifDress = false;
		isHalloweenDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}

	public void onClickPromDress(View v){
		isProm = true;
		isSareeDress = false;
		isPilotDress = false;
		isPoliceDress = false;
		isSuits = false;
		isTheifDress = false;
		isHalloweenDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}
	public void onClickSareeDress(View v) {
		isSareeDress =true;
		isPilotDress = false;
		isPoliceDress = false;
		isSuits = false;
		isProm = false;
		isTheifDress = false;
		isHalloweenDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}
	public void onClickSuitsDress(View v){
		isSuits = true;
		isSareeDress = false;
		isPilotDress = false;
		isPoliceDress = false;
		isProm = false;
		isTheifDress = false;
		isHalloweenDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}
	public void onClickTheifDress(View v){
		isTheifDress = true;
		isSareeDress = false;
		isPilotDress = false;
		isPoliceDress = false;
		isSuits = false;
		isProm = false;
		isHalloweenDress = false;
		isFemaleFashionDress = false;
		isMaleFashionDress = false;
		checkStoragePermissions(101);
	}
	/**
	 * featureKeys, featureTitles, featurePackages and the featureImages array in onCreate are
	 * parallel: index i of each describes the same promoted app, and all four hold eleven entries.
	 */
	private static String[] featureKeys = {"broken",
			"faceswap",
			"snapit",
			"cutpaste",
			"makeup",
			"quotes",
			"waterfalls",
			"mixer",
			"gridbuilder",
			"multiphoto",
			"ghostcamera"
	};
	private static String[] featureTitles = {
			"Broken Screen Prank",
			"Face Swap",
			"Snap Stickers",
			"Cut Paste Photos",
			"Makeup Editor",
			"Picture Quotes",
			"Waterfall Frames",
			"Photo Mixer",
			"Picture Grids",
			"Multi Photo Camera",
			"Ghost Camera"
	};
	private static String[] featurePackages= {
			"com.example.brokenscreenprank",
			"com.example.faceswap",
			"com.example.snappyphotostickers",
			"com.example.cutpaste.util",
			"com.example.facemakeup",
			"com.example.picturequotes",
			"com.example.waterfallframes",
			"com.example.photo.mixer",
			"com.example.photogridbuilder",
			"com.example.multiphoto.camera",
			"com.example.ghostcamera"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.app_name));
		// Initialized before CrossPromotion runs and before the exit-ad check in onBackPressed.
		com.dexati.adclient.AdManager.init(getApplication());
		LinearLayout adContainer = (LinearLayout)findViewById(R.id.adViewBottom);
		Integer[] featureImages = {
				R.drawable.broken,
				R.drawable.faceswap,
				R.drawable.snapit,
				R.drawable.cutpaste,
				R.drawable.makeup,
				R.drawable.quotes,
				R.drawable.waterfalls,
				R.drawable.mixer,
				R.drawable.gridbuilder,
				R.drawable.multiphoto,
				R.drawable.ghostcamera
		};

		CrossPromotion.show(getApplication(),adContainer,6,featureKeys,featureTitles,featurePackages,featureImages);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		switch (requestCode) {
		case 101:
			// Only grantResults[0] is checked, which is READ_EXTERNAL_STORAGE in the array that
			// checkStoragePermissions requests. On the two Ice Cream Sandwich versions the picker
			// opens whatever the result.
			if (grantResults.length > 0
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
					Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
				openGalleryPicker();
			}
			// falls through
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		// Code 102 reports success in a short Snackbar, or else leaves an indefinite one whose
		// action opens the app settings screen.
		case 102: {
			if (grantResults.length > 0
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
					Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
				Snackbar.make(findViewById
				(R.id.LinearLayout1),
						R.string.permision_available_rw, Snackbar.LENGTH_SHORT)
				.show();
				break;
			}
			Snackbar.make(findViewById(R.id.LinearLayout1),
					R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(
					R.string.goToPermissionSetting, new OnClickListener() {
						@Override
						public void onClick(final View v) {
							openAppSettings(MainActivity.this);
						}
					}).show();
			break;
		}
		}

	}
}
