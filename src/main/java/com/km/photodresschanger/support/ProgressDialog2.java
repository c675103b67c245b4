/*
 * Shows a full-screen, title-less, non-cancelable dialog with a running frame animation as soon as
 * it is constructed, and stops the animation and closes the dialog on dismiss.
 */
package com.km.photodresschanger.support;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.photodresschanger.R;

public class ProgressDialog2 {
	
	private Dialog dialog;
	
	private Activity activity;

	AnimationDrawable animation;

	public ProgressDialog2(Activity activity) {
		this.activity = activity;
		showDialog();
	}

	private void showDialog() {
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View loadingDialog = activity.getLayoutInflater().inflate(
				R.layout.process_dialog, null);
		dialog.setContentView(loadingDialog);
		dialog.setCancelable(false);
		// The imageViewProcess view in the process_dialog layout must hold an AnimationDrawable,
		// or the cast below throws ClassCastException.
		ImageView imageView = ((ImageView) dialog.findViewById(R.id.imageViewProcess));
		 // Get the drawable, which has been compiled to an AnimationDrawable object.
        animation = (AnimationDrawable) imageView.getDrawable();
        animation.setCallback(imageView);
        animation.setVisible(true, true);
        animation.start();
		dialog.show();
	}

	/**
	 * The animation is stopped before the dialog closes so its frames do not keep running after
	 * the dialog is gone.
	 */
	public void dismiss() {
		if (animation != null)
			animation.stop();
		dialog.dismiss();
	}

}
