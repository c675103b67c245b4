/*
 * Converts a MotionEvent stream into sticker updates through StickerCallbacks. Each event is first
 * copied into the one reused PointerState. A first finger asks findStickerAt for a sticker, and
 * every change in finger count re-anchors: it reads the sticker's current state into startState
 * and notes the fingers' mid-point, spread and angle. Moves then rebuild newState as startState
 * shifted by the mid-point's travel and scaled and turned by the two-finger spread and angle, and
 * pass it to updateStickerTouch. Lifting the last finger or a cancel releases the sticker with
 * moveSticker(null).
 */
package com.km.photodresschanger.view;

import android.view.MotionEvent;

/**
 * Turns touches into sticker moves: one finger drags the sticker under it, two fingers scale and
 * turn it, and a tap without a drag asks for the sticker's options.
 */
public class TouchHandler {
	/** Movement in pixels beyond which a touch is a drag and no longer a tap. */
	private static final float TAP_SLOP = 10;

	/**
	 * anchor reads startState straight after dispatchStickerState, so whatever that call puts into
	 * the listener is the base of every later drag; findStickerAt returning null means no sticker
	 * is held.
	 */
	public interface StickerCallbacks {
		public Object findStickerAt(PointerState ptr);

		public void dispatchStickerState(Object sticker, StickerText.StickerTextListener sl);

		public boolean updateStickerTouch(Object sticker, StickerText.StickerTextListener sl,
				PointerState ptr);

		public void moveSticker(Object sticker, PointerState ptr);

		public void notifyStickerAction(Object sticker, PointerState ptr);
	}

	/**
	 * The pointers of one touch event. A pointer that is being lifted is left out.
	 */
	public static class PointerState {
		/**
		 * Fingers past the tenth are dropped from every event.
		 */
		private static final int MAX_POINTERS = 10;
		private float[] xs = new float[MAX_POINTERS];
		private float[] ys = new float[MAX_POINTERS];
		private float[] sizes = new float[MAX_POINTERS];
		private int pointerCount;
		private boolean down;

		void set(MotionEvent ev) {
			int action = ev.getActionMasked();
			// The finger being lifted still appears in an ACTION_POINTER_UP event, so its index is
			// skipped and the rest are packed from slot 0: with three fingers and index 1 lifting,
			// slots 0 and 1 hold fingers 0 and 2.
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			pointerCount = 0;
			for (int i = 0; i < ev.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
				if (i == lifted)
					continue;
				xs[pointerCount] = ev.getX(i);
				ys[pointerCount] = ev.getY(i);
				sizes[pointerCount] = ev.getSize(i);
				pointerCount++;
			}
			// Only ACTION_UP and ACTION_CANCEL end the touch; a lifted second finger leaves it
			// down.
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void set(PointerState other) {
			System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
			System.arraycopy(other.sizes, 0, sizes, 0, MAX_POINTERS);
			pointerCount = other.pointerCount;
			down = other.down;
		}

		public float getX() {
			return xs[0];
		}

		public float getY() {
			return ys[0];
		}

		/**
		 * These are the live arrays. Only the first getPointerCount slots belong to the last
		 * event; the rest keep older values.
		 */
		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getSizes() {
			return sizes;
		}

		public int getPointerCount() {
			return pointerCount;
		}

		public boolean isDown() {
			return down;
		}
	}

	private final StickerCallbacks callbacks;
	private final PointerState pointers = new PointerState();
	private final StickerText.StickerTextListener startState = new StickerText.StickerTextListener();
	private final StickerText.StickerTextListener newState = new StickerText.StickerTextListener();
	private Object sticker;
	/**
	 * Starts true only when the first finger lands on a sticker, so touches on empty space never
	 * report an action.
	 */
	private boolean tap;
	private float downX, downY;
	/** Where the gesture was anchored: the pointers' mid-point, distance and angle. */
	private float startX, startY, startDistance, startAngle;

	public TouchHandler(StickerCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		pointers.set(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			sticker = callbacks.findStickerAt(pointers);
			// A touch that begins off every sticker keeps sticker null, and the later cases then
			// skip anchoring and dragging.
			tap = sticker != null;
			downX = pointers.getX();
			downY = pointers.getY();
			if (sticker != null) {
				callbacks.moveSticker(sticker, pointers);
				anchor();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The gesture starts again from the sticker's current state with the new pointers.
			tap = false;
			if (sticker != null)
				anchor();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance is measured from the first finger's down point: a move of (6, 8) is exactly
			// 10 and still counts as a tap.
			if (Math.hypot(pointers.getX() - downX, pointers.getY() - downY) > TAP_SLOP)
				tap = false;
			if (sticker != null)
				drag();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The sticker is cleared before the callbacks run. The action is reported only on
			// ACTION_UP, so a cancelled touch never asks for options.
			Object touched = sticker;
			sticker = null;
			callbacks.moveSticker(null, pointers);
			if (tap && ev.getActionMasked() == MotionEvent.ACTION_UP)
				callbacks.notifyStickerAction(touched, pointers);
			break;
		}
		return true;
	}

	private void anchor() {
		callbacks.dispatchStickerState(sticker, startState);
		startX = midX();
		startY = midY();
		// With one finger the spread stays 0, which tells drag to keep scale 1 and turn 0 until a
		// second finger re-anchors.
		startDistance = pointers.getPointerCount() >= 2 ? distance() : 0;
		startAngle = pointers.getPointerCount() >= 2 ? angle() : 0;
	}

	private void drag() {
		float scale = 1, turn = 0;
		if (startDistance > 0 && pointers.getPointerCount() >= 2) {
			scale = distance() / startDistance;
			turn = angle() - startAngle;
		}
		// Example: startState centre (100, 100), anchored with fingers at (30, 50) and (70, 50).
		// Moving them to (50, 30) and (50, 110) gives mid-point (50, 70), so the centre becomes
		// (100, 120). The spread goes from 40 to 80 for scale 2, and the angle from 0 to pi/2.
		newState.set(startState.centerX + midX() - startX, startState.centerY + midY() - startY,
				startState.updateScale, startState.scale * scale, startState.updateScaleXY,
				startState.scaleX * scale, startState.scaleY * scale, startState.updateAngle,
				startState.angle + turn);
		callbacks.updateStickerTouch(sticker, newState, pointers);
	}

	private float midX() {
		// Only the first two fingers count for mid-point, spread and angle; a third finger
		// re-anchors but does not steer.
		return pointers.getPointerCount() >= 2 ? (pointers.xs[0] + pointers.xs[1]) / 2 : pointers.getX();
	}

	private float midY() {
		return pointers.getPointerCount() >= 2 ? (pointers.ys[0] + pointers.ys[1]) / 2 : pointers.getY();
	}

	private float distance() {
		return (float) Math.hypot(pointers.xs[1] - pointers.xs[0], pointers.ys[1] - pointers.ys[0]);
	}

	private float angle() {
		// atan2 gives radians. With screen y pointing down, a positive turn is clockwise, matching
		// Canvas.rotate in StickerText.draw.
		return (float) Math.atan2(pointers.ys[1] - pointers.ys[0], pointers.xs[1] - pointers.xs[0]);
	}
}
