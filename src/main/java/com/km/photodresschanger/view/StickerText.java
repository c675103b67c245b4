/*
 * Holds one bitmap with a centre, separate x and y scales and an angle in radians, and uses them
 * three ways. draw maps the bitmap through translate, rotate and scale about its centre,
 * containsPoint runs the same mapping backwards for hit tests, and applyState copies a
 * StickerTextListener's values in. loadInto and load only set the starting placement; until one of
 * them runs, the sticker sits at (0, 0) at its own size.
 */
package com.km.photodresschanger.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * A bitmap sticker placed by its centre, scale and angle (in radians). StickerView draws it and
 * TouchHandler moves, scales and turns it through a StickerTextListener.
 */
public class StickerText {
	private Bitmap bitmap;
	/**
	 * Scales start at 1 so the bitmap keeps its own size; angle is in radians and is turned into
	 * degrees only when drawing.
	 */
	private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
	private boolean selected;

	public StickerText(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
	}

	/**
	 * Centres the sticker on the rect, scaled uniformly to fit inside it.
	 */
	public void loadInto(Resources res, RectF rect) {
		// Taking the smaller ratio keeps both sides inside the rect: a 100x50 bitmap in a 300x300
		// rect gets min(3, 6) = 3 and becomes 300x150, centred with 75 px free above and below.
		float scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
		setState(rect.centerX(), rect.centerY(), scale, scale, 0);
	}

	/**
	 * Places the sticker at its own size in the middle of the screen.
	 */
	public void load(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Dividing by 2f keeps the half pixel, so an odd width such as 1081 gives a centre of
		// 540.5.
		setState(metrics.widthPixels / 2f, metrics.heightPixels / 2f, 1, 1, 0);
	}

	private void setState(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
	}

	/**
	 * The canvas steps act on the bitmap in reverse order: it is scaled, then turned, then moved.
	 * Each happens about its own middle because it is drawn at minus half its size. save and
	 * restore keep the transform from leaking into later drawing on the same canvas.
	 */
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
		canvas.restore();
	}

	/**
	 * The point is turned back into the unscaled, unturned bitmap's frame and tested there.
	 */
	public boolean containsPoint(float x, float y) {
		// Example: angle pi/2, scale 1, and a point 10 px right of the centre (dx 10, dy 0) give
		// cos 0 and sin -1, so localX is 0 and localY is -10. That is compared with half the
		// bitmap's height. Edges count as inside; a zero scale gives infinite or NaN coordinates,
		// which always fail the test.
		double cos = Math.cos(-angle), sin = Math.sin(-angle);
		double dx = x - centerX, dy = y - centerY;
		double localX = (dx * cos - dy * sin) / scaleX;
		double localY = (dx * sin + dy * cos) / scaleY;
		return Math.abs(localX) <= bitmap.getWidth() / 2f && Math.abs(localY) <= bitmap.getHeight() / 2f;
	}

	/**
	 * Takes the listener's centre, and its scale and angle where its flags allow them. Returns
	 * whether anything changed.
	 */
	public boolean applyState(StickerTextListener sl) {
		float newScaleX = scaleX, newScaleY = scaleY, newAngle = angle;
		// A uniform scale wins over separate x and y scales when both flags are set; with neither
		// flag the current scales stay.
		if (sl.updateScale) {
			newScaleX = newScaleY = sl.scale;
		} else if (sl.updateScaleXY) {
			newScaleX = sl.scaleX;
			newScaleY = sl.scaleY;
		}
		if (sl.updateAngle)
			newAngle = sl.angle;
		// The centre is taken every time, whatever the flags. Change is judged by exact float
		// comparison, so any difference at all counts.
		boolean changed = sl.centerX != centerX || sl.centerY != centerY || newScaleX != scaleX
				|| newScaleY != scaleY || newAngle != angle;
		setState(sl.centerX, sl.centerY, newScaleX, newScaleY, newAngle);
		return changed;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A sticker's centre, scale and angle, with flags that say which of uniform scale, separate x
	 * and y scale, and angle a touch may change.
	 */
	public static class StickerTextListener {
		/**
		 * Package-private so applyState and TouchHandler read these fields directly.
		 */
		float centerX, centerY, scale, scaleX, scaleY, angle;
		boolean updateScale, updateScaleXY, updateAngle;

		public void set(float centerX, float centerY, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}
	}
}
