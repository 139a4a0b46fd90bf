/*
 * Lets the user drag an unscaled image under a fixed, centred crop frame, then copies out what
 * lies inside the frame. setDrawable clears the placement. place() recomputes the frame from the
 * current view size and centres the image only the first time after setDrawable. onDraw, touch
 * moves and getCropImage all call place() first, so the frame follows size changes while the image
 * offset is kept. getCropImage requires setDrawable to have been called.
 */
package com.zenverel.zyl.laodaoplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenverel.zyl.laodaoplatform.utils.DisplayUtil;

/**
 * 裁剪图片的控件：裁剪框居中，手指拖动框下的图片，取出框内的部分
 */
public class CropImageView extends View {

	private Drawable mDrawable;
	private int mCropWidth; // 裁剪框宽度(px)
	private int mCropHeight; // 裁剪框高度(px)
	private final Rect mBox = new Rect();
	private final Paint mPaint = new Paint();
	private float mLeft, mTop; // 图片左上角的位置
	/**
	 * False from setDrawable until the next place(), which then centres the image.
	 */
	private boolean mPlaced;
	private float mLastX, mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
	}

	/**
	 * 设置图片和裁剪框的大小(dp)
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCropWidth = DisplayUtil.dip2px(getContext(), cropWidth);
		mCropHeight = DisplayUtil.dip2px(getContext(), cropHeight);
		mPlaced = false;
		invalidate();
	}

	/** 裁剪框在控件中居中，图片初次居中显示 */
	private void place() {
		// The frame is rebuilt on every call, so it stays centred if the view is resized.
		mBox.set((getWidth() - mCropWidth) / 2, (getHeight() - mCropHeight) / 2,
				(getWidth() + mCropWidth) / 2, (getHeight() + mCropHeight) / 2);
		if (!mPlaced) {
			mLeft = (getWidth() - mDrawable.getIntrinsicWidth()) / 2f;
			mTop = (getHeight() - mDrawable.getIntrinsicHeight()) / 2f;
			mPlaced = true;
		}
		mDrawable.setBounds((int) mLeft, (int) mTop, (int) mLeft + mDrawable.getIntrinsicWidth(),
				(int) mTop + mDrawable.getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		place();
		mDrawable.draw(canvas);
		canvas.drawRect(mBox, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			place();
			// 图片始终盖住裁剪框
			mLeft = clamp(mLeft + event.getX() - mLastX, mBox.right - mDrawable.getIntrinsicWidth(), mBox.left);
			mTop = clamp(mTop + event.getY() - mLastY, mBox.bottom - mDrawable.getIntrinsicHeight(), mBox.top);
			invalidate();
			// fall through
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		return true;
	}

	private static float clamp(float value, float min, float max) {
		// When the image is smaller than the frame on an axis, min is larger than max, so the
		// image is centred on the frame instead. Example: a 200px image with a frame at 100..400
		// gives min 200, max 100, and position 150, which spans 150..350.
		return min > max ? (min + max) / 2 : Math.max(min, Math.min(max, value));
	}

	/**
	 * 取出裁剪框内的图片，大小与裁剪框相同
	 */
	public Bitmap getCropImage() {
		place();
		// The output is the size of the frame. Translating by the frame's origin moves it to
		// (0,0). Parts of the frame the image does not cover stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-mBox.left, -mBox.top);
		mDrawable.draw(canvas);
		return bitmap;
	}
}
