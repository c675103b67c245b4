/*
 * Draws a background bitmap scaled to fit the view and centered, then the StickerText items of an
 * ordered list clipped to that bitmap's area, then touch guides. Touch events go to a TouchHandler
 * built with this view, and the StickerCallbacks methods here find, raise, read and update items
 * for it. List order is stacking order: the last item draws last and is hit-tested first.
 */
package com.km.photodresschanger.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements TouchHandler.StickerCallbacks {
	private Context context;
	
	/**
	 * Holds any objects, but only StickerText entries are hit-tested, drawn or updated; the first
	 * item is the bottom of the stack.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private TouchHandler touchHandler = new TouchHandler(this);
	private TouchHandler.PointerState pointerState = new TouchHandler.PointerState();
			
	public Bitmap bitmap;
	private boolean showGuides = true;
	private int flags = 1;
	private Paint paint = new Paint();

    public RectF backgroundBounds = new RectF();
	private ArrayList<PointF> touchPoints = new ArrayList<PointF>();
	
	PointF startPoint = new PointF();
	PointF endPoint = new PointF();

	private RectF tempRect = new RectF();

	public Rect destRect;
	
	/**
	 * Chains to the two- and three-argument constructors, so initView runs three times; only this
	 * path sets a black background.
	 */
	public StickerView( Context context ) 
	{
		this( context, null );
		setBackgroundColor(Color.BLACK);
		this.context = context;
		initView();
	}


	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initView();
	}

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initView();
	}	
	

	// Add rotation guides around the pointer for visual feedback		
	private void drawRotationGuides(Canvas canvas) {
		
	
		if (pointerState.isDown()) {

			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);

			float radius;			
			
			float[] xC = pointerState.getXs();
			float[] yC = pointerState.getYs();
			float[] sizes = pointerState.getSizes();

			// Allow for up to two fingers for now (until we can discern more)
			int count = Math.min(pointerState.getPointerCount(), 2);
			for (int i = 0; i < count; i++) {
				radius = sizes[i];
				// Each circle's radius is the pointer size times 40, so a size of 0.5 gives 20
				// pixels.
				canvas.drawCircle(xC[i], yC[i], (radius * 20) * 2, paint);
			}
			
			if (count == 2) {
				paint.setStrokeWidth(2);
				canvas.drawLine(xC[0], yC[0], xC[1], yC[1], paint);
			}
		}
	}

	/**
	 * Returns 0 when the bitmap is wider than tall and 1 otherwise, so a 100x100 bitmap gives 1;
	 * the bitmap is stored either way.
	 */
	public int setBitmapAndGetOrientation(Bitmap bm)
	{
		int orientation = 0;
		if(bm.getWidth() > bm.getHeight())
		{
			bitmap =  bm;
		}
		else
		{
			bitmap =  bm;
			orientation = 1;
		}
		return orientation;
	}

	@Override
	public Object findStickerAt(TouchHandler.PointerState ptr) {
		Object sticker = null;
		float x = ptr.getX();
		float y = ptr.getY();
		
		
		// Scanning from the end returns the topmost StickerText whose containsPoint accepts the
		// pointer, or null if none does.
		for ( int i = images.size()-1; i >= 0; i-- ) {
			Object st = images.get(i);
			if(st instanceof StickerText)
			{
				if (((StickerText) st).containsPoint(x, y))
				{
					sticker = st;
					break;
				}
			}
		}
        return sticker;
	}
	
	@SuppressLint("NewApi")
	void initView() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		paint.setAlpha(255);
	}
	
	/**
	 * Works on the last item in the list, the top of the stack, so the list must not be empty; a
	 * null rect calls load, otherwise loadInto is called with the rect, and a top item that is not
	 * a StickerText is left alone.
	 */
	public void applyToTopSticker(Context context,RectF rect)
	{
		Resources res = context.getResources();
		int sz = images.size();
		
		if(rect == null)
		{
			if(images.get(sz - 1) instanceof StickerText)
				((StickerText)images.get(sz - 1)).load(res);
		}
		else
		{
			if(images.get(sz - 1) instanceof StickerText)
			((StickerText)images.get(sz - 1)).loadInto(res,rect);
		}
		
	}
	
	public void addSticker(Object sticker) {
		images.add(sticker);
	}

	@Override
	public void moveSticker(Object sticker, TouchHandler.PointerState ptr) {
		pointerState.set(ptr);
		
		// Removing the item and adding it again moves it to the end of the list, so it draws last
		// and wins later hit tests.
		if (sticker != null) {
			images.remove(sticker);
			
			// Re-add the sticker so that it becomes the top item
			images.add(sticker);
			
		}
		invalidate();
	}
	
    @Override
    public void dispatchStickerState(Object sticker, StickerText.StickerTextListener sl) {
        if (sticker instanceof StickerText) {
            StickerText sa = (StickerText) sticker;

            // The average of the two scales is passed along with each scale, e.g. 1.2 and 0.8 give
            // 1.0; the booleans come from flags, so with flags at 1 the third and eighth arguments
            // are true and the fifth is false.
            sl.set(sa.getCenterX(), sa.getCenterY(), (flags & 2) == 0,
                    (sa.getScaleX() + sa.getScaleY()) / 2, (flags & 2) != 0,
                            sa.getScaleX(), sa.getScaleY(), (flags & 1) != 0, sa.getAngle());
        }
    }

    @Override
    public boolean updateStickerTouch(Object sticker, StickerText.StickerTextListener sl,
            TouchHandler.PointerState ptr) {
        pointerState.set(ptr);
        boolean rv = false;

        if (sticker instanceof StickerText) {
            // The result of the sticker's applyState decides both the return value and whether the
            // view redraws.
            rv = ((StickerText) sticker).applyState(sl);
        }

        if (rv) invalidate();
        return rv;
    }

	
	public void removeSticker(Object sticker) {
		images.remove(sticker);
		invalidate();
	}
	

	@Override
	public void notifyStickerAction(Object sticker, TouchHandler.PointerState ptr) {
		// setOnActionListener must have been called first, because actionListener is used here
		// without a null check.
		actionListener.onStickerMoved(sticker, ptr);
	}

	public interface OnStickerActionListener {
		public void onStickerMoved(Object sticker, TouchHandler.PointerState ptr);
	}
	
	private OnStickerActionListener actionListener;
	
	public void setOnActionListener(OnStickerActionListener action) {
		actionListener = action;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		if(bitmap != null)
		{
			// Fits the bitmap to the view width while keeping its ratio; a 2000x1000 bitmap in a
			// 1080x1920 view becomes 1080x540 with its top at 690.
			float ratio = (bitmap.getWidth()*1.0f)/(bitmap.getHeight()*1.0f);
			float newHeight = (getWidth()*1.0f)/ratio;
			float newWidth = getWidth();
			
			backgroundBounds.left=0;
			backgroundBounds.right=0;
			backgroundBounds.top=(getHeight()-newHeight)/2;
    		backgroundBounds.bottom=(getHeight()-newHeight)/2;
			// If the fitted height is too tall, the height is used instead and the image is
			// centered horizontally; a 1000x2000 bitmap in a 1080x1920 view becomes 960x1920 with
			// its left at 60.
			if(newHeight > getHeight()*1.0f)
			{
				newHeight = getHeight();
				newWidth = (getHeight()*1.0f)*ratio;

				backgroundBounds.left=(getWidth()-newWidth)/2;
	    		backgroundBounds.right=(getWidth()-newWidth)/2;
	    		
	    		backgroundBounds.top=0;
	    		backgroundBounds.bottom=0;
	    		
	    	
				Log.e("View", getHeight()+" height : newHeight"+newHeight);
			}
			destRect = new Rect((int)backgroundBounds.left, (int)backgroundBounds.top, (int)(backgroundBounds.left+newWidth), (int)(backgroundBounds.top+newHeight));
			Log.d("Dis:","PosX:"+destRect.left+"posY:"+destRect.top); 
		
			canvas.drawBitmap(bitmap,null, destRect,null);
			paint.setColor(Color.BLUE);
			Log.e("bg size","width:"+destRect.width()+" height:"+destRect.height());
		}
		
		canvas.save();
		// Stickers are clipped to the drawn bitmap once that area is wider than 10 pixels; the
		// restore afterwards leaves the guides unclipped.
		if (destRect != null && destRect.width() > 10)
			canvas.clipRect(destRect);
		
		int count = images.size();
		for (int i=0; i<count; i++) {
			// A failure while drawing one item is logged, and the remaining items still draw.
			try {
				Object sticker = images.get(i);
				if(sticker instanceof StickerText)
				{
					((StickerText) sticker).draw(canvas);
				}
					
			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}
		}
		
		canvas.restore();
		if(showGuides) {
			drawRotationGuides(canvas);
		}
		
	}
	
	/**
	 * These four getters read destRect, which stays null until onDraw has run with a bitmap.
	 */
	public int getBackgroundImageWidth()
	{
		return destRect.width();
	}
	
	public int getBackgroundImageHeight()
	{
		return destRect.height();
	}
	
	public int getBackgroundImageLeftDisplacement()
	{
		return destRect.left;
	}
	
	public int getBackgroundImageTopDisplacement()
	{
		return destRect.top;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public List<StickerText> getStickerTextList() {
		
		List<StickerText> list = new ArrayList<StickerText>();
		
		int count = images.size();
		for (int i=0; i<count; i++) {
			try {
				if (images.get(i) instanceof StickerText)
					list.add((StickerText)images.get(i));
			} catch (Exception e) {
				// Ignored
			}
		}
		
		return list;
	}
	
	/**
	 * Renders the whole view, including the background color, bitmap, stickers and any guides,
	 * into a new ARGB_8888 bitmap of the view's size, so the view must already be laid out with a
	 * non-zero size.
	 */
	public Bitmap getTextureBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(b));
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		return touchHandler.onTouchEvent(ev);
	}

	/**
	 * Returns the live list itself, so changes made by callers alter what is drawn and hit-tested.
	 */
	public ArrayList<Object> getImages() {
		return images;
	}
	public Rect getDestRect() {
		return destRect;
	}
}
