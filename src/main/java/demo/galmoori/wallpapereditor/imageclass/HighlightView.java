package demo.galmoori.wallpapereditor.imageclass;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import demo.galmoori.wallpapereditor.R;

/**
 * The crop box shown over a CropImageView. The box is kept in bitmap coordinates (mCropRect) and
 * mapped to the view with the view's image matrix for drawing and touch. It is moved by dragging
 * inside it and resized, around its centre and with its aspect ratio kept, by dragging near an
 * edge or corner.
 */
public class HighlightView {

	public static final int GROW_NONE = 0;
	public static final int GROW_LEFT_EDGE = 1;
	public static final int GROW_RIGHT_EDGE = 2;
	public static final int GROW_TOP_EDGE = 4;
	public static final int GROW_BOTTOM_EDGE = 8;
	public static final int MOVE = 16;

	private static final float HIT_SLOP_DP = 24f;
	private static final float MIN_SIZE_DP = 40f;

	private final View mView;
	private final Matrix mMatrix = new Matrix();
	private final Rect mImageRect = new Rect();
	private final RectF mCropRect = new RectF();
	private final Rect mDrawRect = new Rect();
	private float mAspectRatio = 1f;
	private boolean mFocused;
	private int mPressedEdge = GROW_NONE;
	private final float mDensity;

	private final Paint mOutlinePaint = new Paint();
	private final Paint mDimPaint = new Paint();
	private final Drawable mDiagonal, mDiagonalPress, mLeftRight, mLeftRightPress, mTopBottom, mTopBottomPress;

	public HighlightView(View view) {
		mView = view;
		mDensity = view.getResources().getDisplayMetrics().density;
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2f * mDensity);
		mOutlinePaint.setAntiAlias(true);
		mDimPaint.setColor(0x88000000);
		mDiagonal = view.getContext().getDrawable(R.drawable.ic_resize_diagonal_normal);
		mDiagonalPress = view.getContext().getDrawable(R.drawable.ic_resize_diagonal_press);
		mLeftRight = view.getContext().getDrawable(R.drawable.ic_resize_leftright_normal);
		mLeftRightPress = view.getContext().getDrawable(R.drawable.ic_resize_leftright_press);
		mTopBottom = view.getContext().getDrawable(R.drawable.ic_resize_topandbottoml_normal);
		mTopBottomPress = view.getContext().getDrawable(R.drawable.ic_resize_topandbottoml_press);
	}

	/**
	 * @param matrix    bitmap-to-view matrix (the owning CropImageView keeps it current)
	 * @param imageRect the bitmap's bounds; the box stays inside it
	 * @param cropRect  the first box, in bitmap coordinates; its aspect ratio is kept
	 * @param shape     crop shape code; the box is always drawn as a rectangle
	 */
	public void setup(Matrix matrix, Rect imageRect, RectF cropRect, int shape) {
		mMatrix.set(matrix);
		mImageRect.set(imageRect);
		mCropRect.set(cropRect);
		if (cropRect.height() > 0) {
			mAspectRatio = cropRect.width() / cropRect.height();
		}
		computeDrawRect();
	}

	void setMatrix(Matrix matrix) {
		mMatrix.set(matrix);
		computeDrawRect();
	}

	public void setFocus(boolean focused) {
		mFocused = focused;
		mView.invalidate();
	}

	public boolean hasFocus() {
		return mFocused;
	}

	void setPressedEdge(int edge) {
		mPressedEdge = edge;
		mView.invalidate();
	}

	/**
	 * The box in bitmap coordinates.
	 */
	public Rect getCropRect() {
		synchronized (mCropRect) {
			return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
		}
	}

	private void computeDrawRect() {
		RectF r = new RectF();
		synchronized (mCropRect) {
			r.set(mCropRect);
		}
		mMatrix.mapRect(r);
		r.round(mDrawRect);
	}

	/**
	 * Which part of the box a touch at view point (x, y) grabs: an edge mask, MOVE or GROW_NONE.
	 */
	public int getHit(float x, float y) {
		Rect r = mDrawRect;
		float slop = HIT_SLOP_DP * mDensity;
		// Inside the box an edge zone is at most a third of the box, so opposite edges never both
		// match and the middle always moves the box.
		float sx = Math.min(slop, r.width() / 3f), sy = Math.min(slop, r.height() / 3f);
		boolean inY = y > r.top - slop && y < r.bottom + slop;
		boolean inX = x > r.left - slop && x < r.right + slop;
		int edge = GROW_NONE;
		if (inY && x > r.left - slop && x < r.left + sx) edge |= GROW_LEFT_EDGE;
		if (inY && x > r.right - sx && x < r.right + slop) edge |= GROW_RIGHT_EDGE;
		if (inX && y > r.top - slop && y < r.top + sy) edge |= GROW_TOP_EDGE;
		if (inX && y > r.bottom - sy && y < r.bottom + slop) edge |= GROW_BOTTOM_EDGE;
		if (edge == GROW_NONE && r.contains((int) x, (int) y)) edge = MOVE;
		return edge;
	}

	/**
	 * Applies a finger movement of (dx, dy) view pixels to the part grabbed by getHit.
	 */
	public void handleMotion(int edge, float dx, float dy) {
		float scale = mMatrix.mapRadius(1f);
		if (scale <= 0) return;
		dx /= scale;
		dy /= scale;
		if (edge == MOVE) {
			moveBy(dx, dy);
			return;
		}
		if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) dx = 0;
		if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) dy = 0;
		if ((edge & GROW_LEFT_EDGE) != 0) dx = -dx;
		if ((edge & GROW_TOP_EDGE) != 0) dy = -dy;
		growBy(dx, dy, MIN_SIZE_DP * mDensity / scale);
	}

	private void moveBy(float dx, float dy) {
		synchronized (mCropRect) {
			mCropRect.offset(dx, dy);
			keepInside();
		}
		computeDrawRect();
		mView.invalidate();
	}

	// The dragged edge follows the finger, the opposite one mirrors it, so the centre stays.
	private void growBy(float dx, float dy, float minWidth) {
		synchronized (mCropRect) {
			float w = mCropRect.width(), h = mCropRect.height();
			if (Math.abs(dx) * h >= Math.abs(dy) * w) {
				w += 2 * dx;
				h = w / mAspectRatio;
			} else {
				h += 2 * dy;
				w = h * mAspectRatio;
			}
			if (w < minWidth) {
				w = minWidth;
				h = w / mAspectRatio;
			}
			float fit = Math.min(1f, Math.min(mImageRect.width() / w, mImageRect.height() / h));
			w *= fit;
			h *= fit;
			float cx = mCropRect.centerX(), cy = mCropRect.centerY();
			mCropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
			keepInside();
		}
		computeDrawRect();
		mView.invalidate();
	}

	private void keepInside() {
		if (mCropRect.left < mImageRect.left) mCropRect.offset(mImageRect.left - mCropRect.left, 0);
		if (mCropRect.right > mImageRect.right) mCropRect.offset(mImageRect.right - mCropRect.right, 0);
		if (mCropRect.top < mImageRect.top) mCropRect.offset(0, mImageRect.top - mCropRect.top);
		if (mCropRect.bottom > mImageRect.bottom) mCropRect.offset(0, mImageRect.bottom - mCropRect.bottom);
	}

	public void draw(Canvas canvas) {
		Rect r = mDrawRect;
		if (mFocused) {
			int w = canvas.getWidth(), h = canvas.getHeight();
			canvas.drawRect(0, 0, w, r.top, mDimPaint);
			canvas.drawRect(0, r.bottom, w, h, mDimPaint);
			canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
			canvas.drawRect(r.right, r.top, w, r.bottom, mDimPaint);
		}
		mOutlinePaint.setColor(mFocused ? 0xFFFF8A00 : 0xFFFFFFFF);
		canvas.drawRect(r, mOutlinePaint);
		if (!mFocused) return;

		int cx = r.centerX(), cy = r.centerY();
		drawHandle(canvas, GROW_LEFT_EDGE, mLeftRight, mLeftRightPress, r.left, cy, 0);
		drawHandle(canvas, GROW_RIGHT_EDGE, mLeftRight, mLeftRightPress, r.right, cy, 0);
		drawHandle(canvas, GROW_TOP_EDGE, mTopBottom, mTopBottomPress, cx, r.top, 0);
		drawHandle(canvas, GROW_BOTTOM_EDGE, mTopBottom, mTopBottomPress, cx, r.bottom, 0);
		// The diagonal icon points top-left/bottom-right; it is turned for the other two corners.
		drawHandle(canvas, GROW_LEFT_EDGE | GROW_TOP_EDGE, mDiagonal, mDiagonalPress, r.left, r.top, 0);
		drawHandle(canvas, GROW_RIGHT_EDGE | GROW_BOTTOM_EDGE, mDiagonal, mDiagonalPress, r.right, r.bottom, 0);
		drawHandle(canvas, GROW_RIGHT_EDGE | GROW_TOP_EDGE, mDiagonal, mDiagonalPress, r.right, r.top, 90);
		drawHandle(canvas, GROW_LEFT_EDGE | GROW_BOTTOM_EDGE, mDiagonal, mDiagonalPress, r.left, r.bottom, 90);
	}

	private void drawHandle(Canvas canvas, int edge, Drawable normal, Drawable press, int x, int y, float degrees) {
		Drawable d = (mPressedEdge == edge || mPressedEdge == MOVE) ? press : normal;
		if (d == null) return;
		int size = (int) (HIT_SLOP_DP * mDensity);
		int hw = (d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size) / 2;
		int hh = (d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size) / 2;
		d.setBounds(x - hw, y - hh, x + hw, y + hh);
		canvas.save();
		canvas.rotate(degrees, x, y);
		d.draw(canvas);
		canvas.restore();
	}
}
