/*
 * Drives the drawn image entirely through one Matrix. fitImageToView resets it to a centred fit
 * whenever the drawable or the view size changes. A pinch post-scales it around the focus point,
 * and a one-finger drag post-translates it. After each pinch or drag, keepImageInView shifts it
 * back so the image centres or leaves no gap. mCurrentZoom is measured relative to the fitted
 * size, so the 1 to 4 limits apply on top of the fit scale.
 */
package com.ma.chatbot.core.customView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view, zooms it with a pinch (1x to 4x around the
 * fingers) and pans a zoomed image with one finger, always keeping the image on screen.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private final PointF mLast = new PointF();
    /**
     * This is the zoom relative to the fitted image, not the matrix's absolute scale;
     * fitImageToView sets it back to 1.
     */
    private float mCurrentZoom = MIN_ZOOM;
    private OnTouchImageViewListener mListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product, then applies only the ratio. At zoom 3.5, a gesture factor
                // of 1.5 gives 5.25, which is clamped to 4, so the matrix scales by 4/3.5 ≈ 1.143
                // and the total stays at 4x.
                float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mCurrentZoom * detector.getScaleFactor()));
                float factor = zoom / mCurrentZoom;
                mCurrentZoom = zoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepImageInView();
                return true;
            }
        });
        setClickable(true);
        // MATRIX makes ImageView draw with the matrix set by setImageMatrix instead of its own
        // scale type.
        setScaleType(ScaleType.MATRIX);
        // During construction the view has no size yet, so this call only resets the matrix and
        // the zoom; onSizeChanged does the real fit once a size is known.
        fitImageToView();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so isInProgress is up to date before the move
        // handling checks it.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // panning goes on with the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Without this, the next move would jump by the distance between the two fingers.
                mLast.set(event.getX(stays), event.getY(stays));
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Moves are skipped during a pinch or with more than one finger down, so scaling
                // and panning never mix.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    if (mCurrentZoom > MIN_ZOOM) {
                        mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                        keepImageInView();
                    }
                    // Updated even at zoom 1, where nothing pans, so a drag after zooming starts
                    // from the finger's current point.
                    mLast.set(event.getX(), event.getY());
                }
                break;
        }
        // The matrix is applied and the listener called on every event, even those that changed
        // nothing.
        setImageMatrix(mMatrix);
        if (mListener != null)
            mListener.onMove();
        // Returning true, for ACTION_DOWN too, makes the rest of the gesture come to this view.
        return true;
    }

    /**
     * Shows the whole image centred, at zoom 1.
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        // Called from the ImageView constructor too, before init has run.
        if (mMatrix == null)
            return;
        mMatrix.reset();
        mCurrentZoom = MIN_ZOOM;
        // When the drawable has no intrinsic size, as with a colour drawable, or the view is not
        // laid out, the matrix stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // For a 1000x500 image in a 400x400 view, min(0.4, 0.8) = 0.4 gives a 400x200 image,
            // shifted by (0, 100) to centre it vertically.
            float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                    (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Centres the image along a side where it is smaller than the view, and closes any gap at an
     * edge along a side where it is larger.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the image bounds through the current matrix to get its rectangle on screen.
        mMatrix.mapRect(image);
        mMatrix.postTranslate(correction(image.left, image.right, getWidth()), correction(image.top, image.bottom, getHeight()));
    }

    /**
     * Gives the shift along one axis. With a view of 400: an image spanning 10..310 (smaller) gets
     * (400-300)/2 - 10 = 40 to centre it; one spanning 20..520 gets -20 to close the leading gap;
     * one spanning -50..450 gets 0.
     */
    private static float correction(float start, float end, int viewSize) {
        if (end - start <= viewSize)
            return (viewSize - (end - start)) / 2f - start;
        if (start > 0)
            return -start;
        if (end < viewSize)
            return viewSize - end;
        return 0;
    }

    /**
     * Called after every touch event the view handles, whether or not the image moved.
     */
    public interface OnTouchImageViewListener {
        void onMove();
    }
}
