/*
 * A collage canvas view that draws a background bitmap fitted and centred in the view, an optional
 * texture, stickers, numbered add buttons laid over frame paths, text and photo items, and
 * freehand brush strokes on top. In freehand mode, touches go to the brush pipeline. Otherwise a
 * touch first checks the add buttons and then goes to TouchHandler, which calls back hitTest,
 * fillTransform, applyTransform, updateState and notifyTap to move, scale and rotate items. The
 * images list is the shared state: its order sets draw order and reverse hit-test priority, and
 * updateState moves a touched item to its end. Dropping a dragged sticker on another one swaps
 * their pictures, and undo and redo move strokes between two lists.
 */
package com.km.twincamera.stitch.sidebyside;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.collage.FramePathStore;
import com.km.drawonphotolib.brushes.AirBrush;
import com.km.drawonphotolib.brushes.BristleBrush;
import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.DrawingObjectBuilder;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.InkBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.RibbonBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SpiralBrush;
import com.km.drawonphotolib.brushes.SpongeBrush;
import com.km.drawonphotolib.brushes.StripeBrush;
import com.km.drawonphotolib.brushes.WashBrush;
import com.km.drawonphotolib.brushstyles.BrushStyles;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements TouchHandler.TouchTarget {
	/**
	 * Holds Sticker, TextItem and PhotoItem objects in one list. The last entry is the topmost and
	 * the one scaleSelected and relayoutSelected act on.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private Bitmap bitmap;
	private Bitmap texture;
	private Bitmap overlayBitmap;
	private Bitmap addButtonImage;
	private Bitmap frame;
	private TouchHandler touchHandler = new TouchHandler(this);
	private TapListener tapListener;
	private ButtonClickListener buttonClickListener;
	private TouchHandler.TouchState touchState = new TouchHandler.TouchState();
	private boolean showGuides = true;
	/**
	 * Bit 2 and bit 1 become the boolean arguments fillTransform passes to TransformListener.set.
	 * With the value 1, bit 2 is clear, so the first flag is true and the second false, and bit 1
	 * makes the third flag true.
	 */
	private int alignFlags = 1;
	private Paint guidePaint = new Paint();
	/**
	 * Recomputed on every onDraw from the fitted background. left and top hold the horizontal and
	 * vertical margins, which toBitmapPoint reads.
	 */
	public RectF visibleRect = new RectF();
	/**
	 * Built either lazily in onDraw or by buildButtons. hideButton and showButton index it by list
	 * position, not by AddButton.index.
	 */
	public ArrayList<AddButton> addButtons = new ArrayList<AddButton>();
	private Point addButtonOrigin;
	/**
	 * Once true, onDraw stops appending buttons. buildButtons also sets it after replacing the
	 * whole list.
	 */
	private boolean addButtonsReady = false;
	private int buttonGroupId;
	private boolean freeHandDrawMode;
	/**
	 * Completed strokes, drawn in order after everything else. undo and redo move the last entry
	 * between this list and undoneBrushes.
	 */
	private List<DrawingObject> finishedBrushes = new ArrayList<DrawingObject>();
	/**
	 * The stroke in progress. It is non-null from an ACTION_DOWN with a known brushStyle until the
	 * matching ACTION_UP.
	 */
	private DrawingObject currentBrush;
	/**
	 * brushStyle through brushHardness are copied from the template in setDrawingObject and
	 * applied to each new brush created on touch down.
	 */
	private int brushStyle;
	private int brushColor;
	private int drawColor = Color.WHITE;
	private int brushSize = 10;
	private int brushFlow;
	private float brushHardness;
	private int guideStrokeWidth = 5;
	private int guideColor = Color.WHITE;

	private List<Path> pathList;
	public boolean buttonsHidden = false;
	private ArrayList<PointF> addButtonPoints;
	private float scaleFactor = 1.0f;
	/**
	 * The sticker most recently transformed through applyTransform. handleActionUp consumes it on
	 * the next ACTION_UP.
	 */
	private Sticker pendingSticker;
	boolean is3D = false;
	private int blockPadding;
	private int cornerAngle;
	Context context;
	public Paint brushPaint;
	private Paint buttonPaint;
	public Path drawPath;
	private ArrayList<DrawingObject> undoneBrushes;
	/**
	 * The union of all frame path bounds, shrunk by 4 px on each side. onDraw clips the background
	 * and texture to it.
	 */
	private Rect clipBounds;

	@SuppressLint("NewApi")
	public StickerView(Context context) {
		// Chains to the three-argument constructor, which builds the paints. The software layer
		// request is repeated here and only applies from API 11, where layer types exist.
		this(context, null);
		this.context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * brushPaint draws drawPath as a round-capped white stroke of the default brush size.
	 * buttonPaint outlines each add button's frame path with the guide width and colour.
	 */
	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		brushPaint = new Paint();
		brushPaint.setStrokeWidth(this.brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(this.drawColor);

		buttonPaint = new Paint();
		buttonPaint.setStrokeWidth(this.guideStrokeWidth);
		buttonPaint.setStyle(Paint.Style.STROKE);
		buttonPaint.setColor(this.guideColor);
		buttonPaint.setStrokeCap(Paint.Cap.SQUARE);
		buttonPaint.setAntiAlias(true);
		buttonPaint.setDither(true);
		drawPath = new Path();
		undoneBrushes = new ArrayList<DrawingObject>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Picks the scale that covers the bounds. It takes the width ratio unless scaling the height
	 * by it would leave the bitmap short of the bounds, in which case it takes the height ratio.
	 * For bounds 100x200 and a 100x100 bitmap, the width ratio 1 gives height 100, which is less
	 * than 200, so the scale becomes 2. The sticker is then centred in its bounds.
	 */
	private void fitSticker(Resources resources, Sticker sticker) {
		RectF rect = sticker.getBounds();
		float wDistort = rect.width() / sticker.getBitmap().getWidth();
		float hDistort = rect.height() / sticker.getBitmap().getHeight();

		if (wDistort * sticker.getBitmap().getHeight() < rect.height()) {
			wDistort = hDistort;
		}

		sticker.fitToBounds = true;
		sticker.placeAt(resources, rect.centerX(), rect.centerY(), wDistort);
	}

	/**
	 * Only while a finger is down. It draws a circle of radius pressure times 40 at each of the
	 * first two pointers, and a line between them when there are two.
	 */
	private void drawGuides(Canvas canvas) {
		if (touchState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float[] xs = touchState.getXs();
			float[] ys = touchState.getYs();
			float[] pressures = touchState.getPressures();

			int radiusScale = 40;
			int num = Math.min(touchState.getPointCount(), 2);

			for (int i = 0; i < num; ++i) {
				canvas.drawCircle(xs[i], ys[i], pressures[i] * radiusScale, guidePaint);
			}

			if (num == 2) {
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
			}
		}
	}

	/**
	 * Every touch event passes through here. On up it completes a sticker drag started in
	 * applyTransform by swapping with the sticker under the finger, and it
	 * clears pendingSticker so a later tap cannot swap again.
	 */
	private void handleActionUp(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pendingSticker != null) {
				selectStickerAt(pendingSticker, (int) event.getX(),
						(int) event.getY());
				pendingSticker = null;
			}

		}
	}

	/**
	 * Requires pathList to be non-null. Float bounds are truncated to ints before the 4-pixel
	 * inset.
	 */
	private void updateClipBounds() {
		Path path = new Path();
		for (int i = 0; i < pathList.size(); i++) {
			path.addPath(pathList.get(i));
		}
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		clipBounds = new Rect((int) bounds.left, (int) bounds.top, (int)bounds.right, (int)bounds.bottom);
		clipBounds.inset(4, 4);
	}

	/**
	 * Always returns 0. The new bitmap is fitted on the next onDraw.
	 */
	public int setBitmap(Bitmap aStyleImage) {
		bitmap = aStyleImage;
		invalidate();
		return 0;
	}

	/**
	 * Maps template coordinates onto the view using the background's fitted size. viewSize minus
	 * twice the margin equals the fitted extent, because the margin is half the leftover space.
	 * With a 1080x1920 view, a 1000x500 bitmap and top 690, y becomes 540 / 500 * templateY + 690,
	 * so a templateY of 250 maps to 960. The mapping needs a bitmap and a prior onDraw to have
	 * filled visibleRect.
	 */
	public PointF toBitmapPoint(Point viewSize, float templateX, float templateY) {
		PointF bitmapPoint = new PointF();
		Bitmap bitmap = getBitmap();
		float x = viewSize.x;
		float y = viewSize.y;
		int bitmapH = bitmap.getHeight();
		int bitmapW = bitmap.getWidth();
		int deltaY = (int) (y - visibleRect.top * 4 / 2);
		x = ((int) (x - visibleRect.left * 4 / 2)) * 1.0f / bitmapW * 1.0f
				* templateX + visibleRect.left;
		y = deltaY * 1.0f / bitmapH * 1.0f * templateY + visibleRect.top;
		bitmapPoint.x = x;
		bitmapPoint.y = y;
		return bitmapPoint;
	}

	@Override
	public Object hitTest(TouchHandler.TouchState state) {
		float x = state.getX();
		float y = state.getY();

		int i;
		int size = images.size();
		for (i = size - 1; i >= 0; --i) {
			Object img = images.get(i);
			if (img instanceof TextItem) {
				if (((TextItem) img).containsPoint(x, y)) {
					return img;
				}
			} else if (img instanceof PhotoItem) {
				if (((PhotoItem) img).containsPoint(x, y)) {
					return img;
				}
			}
		}

		// Stickers are only checked when no text or photo item was hit
		for (i = size - 1; i >= 0; --i) {
			Object img = images.get(i);
			if (img instanceof Sticker) {
				if (((Sticker) img).contains(x, y)) {
					return img;
				}
			}
		}

		return null;
	}

	/**
	 * Does nothing when there is no finished stroke. onTouchEvent never clears undoneBrushes, so a
	 * later redo can still return an older stroke after newer ones, placing it last.
	 */
	public void undo() {
		if (finishedBrushes.size() > 0) {
			undoneBrushes.add(finishedBrushes.remove(finishedBrushes.size() - 1));
			invalidate();
		}
	}

	/**
	 * This method does not invalidate, so the change appears on the next redraw. A position
	 * outside addButtons throws.
	 */
	public void hideButton(int aPosition) {
		addButtons.get(aPosition).hidden = true;
	}

	/**
	 * The image becomes the face of every button built afterwards by buildButtons or onDraw.
	 */
	public void setAddButtonSource(int groupId, Bitmap aImage, Point aOrigin) {
		buttonGroupId = groupId;
		addButtonImage = aImage;
		addButtonOrigin = aOrigin;
	}

	/**
	 * Needs at least one item, because it reads the last entry directly. A null rect reloads a
	 * sticker. Otherwise a sticker is fitted to the rect, and any other item is treated as a
	 * TextItem and relaid out.
	 */
	public void scaleSelected(Context aContext, RectF pathRect) {
		Resources resources = aContext.getResources();
		int i = images.size();
		if (pathRect == null) {
			if (images.get(i - 1) instanceof Sticker) {
				((Sticker) images.get(i - 1)).reload(resources);
			}
		} else {
			if (images.get(i - 1) instanceof Sticker) {
				((Sticker) images.get(i - 1)).fitToRect(resources, pathRect);
			} else {
				((TextItem) images.get(i - 1)).relayout(resources, pathRect);
			}
		}
	}

	/**
	 * When lastAdded is false, it scans from the start for the first photo or text item that is
	 * locked or sits last. It steps back one slot, unless it is already at slot 0, and relays out
	 * that slot only if it holds a PhotoItem. For [Photo A, Photo B locked], it stops at B and
	 * relays out A. Stickers are skipped by the scan.
	 */
	public void relayoutSelected(Context aContext, boolean lastAdded,
			int[] offset) {
		Resources resources = aContext.getResources();
		int i = images.size();
		if (lastAdded) {
			if (images.get(i - 1) instanceof PhotoItem) {
				((PhotoItem) images.get(i - 1)).relayout(resources, offset);
			}
		} else {
			for (i = 0; i < images.size(); i++) {
				if (images.get(i) instanceof PhotoItem) {
					PhotoItem current = (PhotoItem) images.get(i);
					if (current.isLocked() || images.size() == i + 1) {
						if (i != 0) {
							i--;
						}
						if (images.get(i) instanceof PhotoItem) {
							PhotoItem next = (PhotoItem) images.get(i);
							next.relayout(resources, offset);
						}
						break;
					}
				} else if (images.get(i) instanceof TextItem) {
					TextItem current = (TextItem) images.get(i);
					if (current.isLocked() || images.size() == i + 1) {
						if (i != 0) {
							i--;
						}
						if (images.get(i) instanceof PhotoItem) {
							PhotoItem next = (PhotoItem) images.get(i);
							next.relayout(resources, offset);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Swaps content with the first other sticker whose bounds contain (x, y), skipping the dragged
	 * sticker itself. Text and photo items are passed over.
	 */
	public void selectStickerAt(Sticker sticker, int x, int y) {
		// Scans from the start, so where several stickers' bounds overlap the point, the earliest
		// in images wins.
		for (int i = 0; i < images.size(); i++)
			if (images.get(i) instanceof Sticker) {
				if (sticker == images.get(i))
					continue;
				if (((Sticker) images.get(i)).getBounds()
						.contains(x, y)) {
					swapStickers(sticker, (Sticker) images.get(i));
					break;
				}
			}
	}

	/**
	 * Only the bitmap and image path trade places. Each sticker keeps its own bounds and is
	 * refitted to them, so the two cells stay put while their contents exchange.
	 */
	public void swapStickers(Sticker a, Sticker b) {
		Bitmap aBitmap = a.getBitmap();
		String aImagePath = a.getImagePath();
		a.setBitmap(b.getBitmap());
		a.setImagePath(b.getImagePath());
		fitSticker(this.getResources(), a);
		b.setBitmap(aBitmap);
		b.setImagePath(aImagePath);
		fitSticker(this.getResources(), b);
		this.invalidate();
	}

	/**
	 * Appends without redrawing. The new item becomes the first hit and draws above earlier items
	 * of its kind.
	 */
	public void addImage(Object img) {
		images.add(img);
	}

	// touch handler callbacks

	@Override
	public void updateState(Object img, TouchHandler.TouchState state) {
		// Copied so drawGuides can show the current pointers. Moving the touched item to the end
		// makes it topmost, the first hit and the target of scaleSelected and relayoutSelected.
		touchState.set(state);
		if (img != null) {
			images.remove(img);
			images.add(img);
		}

		invalidate();
	}

	@Override
	public void fillTransform(Object img, TransformListener listener) {
		if (img instanceof TextItem) {
			TextItem textItem = (TextItem) img;
			listener.set(textItem.getCenterX(), textItem
					.getCenterY(), (alignFlags & 2) == 0,
					(textItem.getScaleX() + textItem.getScaleY()) / 2, (alignFlags & 2) != 0,
					textItem.getScaleX(), textItem.getScaleY(),
					(alignFlags & 1) != 0, textItem
							.getRotation());
		} else if (img instanceof PhotoItem) {
			PhotoItem photoItem = (PhotoItem) img;
			listener.set(photoItem.getCenterX(), photoItem
					.getCenterY(), (alignFlags & 2) == 0,
					(photoItem.getScaleX() + photoItem.getScaleY()) / 2, (alignFlags & 2) != 0,
					photoItem.getScaleX(), photoItem.getScaleY(),
					(alignFlags & 1) != 0, photoItem
							.getRotation());
		} else {
			Sticker sticker = (Sticker) img;
			listener
					.set(sticker.getCenterX(), sticker.getCenterY(),
							(alignFlags & 2) == 0,
							(sticker.getScaleX() + sticker.getScaleY()) / 2,
							(alignFlags & 2) != 0,
							sticker.getScaleX(), sticker.getScaleY(),
							(alignFlags & 1) != 0,
							sticker.getRotation());
		}
	}

	@Override
	public boolean applyTransform(Object img,
			TransformListener listener, TouchHandler.TouchState state) {
		boolean handled;

		touchState.set(state);

		if (img instanceof PhotoItem) {
			handled = ((PhotoItem) img).containsTouch(listener);
		} else if (img instanceof Sticker) {
			handled = ((Sticker) img).applyTransform(listener);
			pendingSticker = (Sticker) img;
		} else {
			handled = ((TextItem) img).containsTouch(listener);
		}

		if (handled) {
			invalidate();
		}

		return handled;
	}

	/**
	 * Always returns 0.
	 */
	public int setOverlayBitmap(Bitmap aImage) {
		overlayBitmap = aImage;
		invalidate();
		return 0;
	}

	/**
	 * Does nothing when nothing has been undone.
	 */
	public void redo() {
		if (undoneBrushes.size() > 0) {
			finishedBrushes
					.add(undoneBrushes.remove(undoneBrushes.size() - 1));
			invalidate();
		}
	}

	public void showButton(int aPosition) {
		addButtons.get(aPosition).hidden = false;
	}

	/**
	 * Redraws at once, unlike addImage and clearImages.
	 */
	public void removeImage(Object aImage) {
		images.remove(aImage);
		invalidate();
	}

	@Override
	public void notifyTap(Object aImage, TouchHandler.TouchState aState) {
		tapListener.onTap(aImage, aState);
	}

	public void clearImages() {
		images.clear();
	}

	/**
	 * Rebuilds every button from addButtonPoints, numbering them 1 to n with count n, so earlier
	 * hidden flags are lost. Each button's frame path is found by testing its centre against each
	 * path's region, clipped to that path's bounds. When several paths contain the centre, the
	 * last one in pathList is kept. pathList must be set whenever points exist.
	 */
	public void buildButtons(int groupId) {
		buttonGroupId = groupId;
		// Update add button points
		List<AddButton> tempButtons = new ArrayList<AddButton>();
		if (addButtonPoints != null) {
			for (int i = 0; i < addButtonPoints.size(); i++) {
				AddButton button = new AddButton(addButtonImage,
						addButtonPoints.get(i).x, addButtonPoints.get(i).y);
				button.index = i + 1;

				button.count = addButtonPoints.size();

				tempButtons.add(button);

				for (int j = 0; j < pathList.size(); j++) {
					Region region = new Region();
					RectF bounds = new RectF();
					pathList.get(j).computeBounds(bounds, true);
					region.setPath(pathList.get(j), new Region(
							(int) bounds.left, (int) bounds.top,
							(int) bounds.right, (int) bounds.bottom));
					if (region.contains(((int) button.x),
							((int) button.y))) {
						button.setPath(pathList.get(j));
					}
				}
			}
		}

		addButtons.clear();
		addButtons.addAll(tempButtons);
		addButtonsReady = true;

		invalidate();
	}

	/**
	 * Uses the same centre-in-region test as buildButtons, but against the shared
	 * FramePathStore.framePaths list, and returns the first match. It returns null when index is
	 * out of range or no path contains the centre.
	 */
	public Path getButtonPath(int index) {
		if(addButtons != null && addButtons.size() > index) {
			AddButton button = addButtons.get(index);
			for (int j = 0; j < FramePathStore.framePaths.size(); j++) {
				Region region = new Region();
				RectF bounds = new RectF();
				FramePathStore.framePaths.get(j).computeBounds(bounds, true);
				region.setPath(FramePathStore.framePaths.get(j), new Region(
						(int) bounds.left, (int) bounds.top,
						(int) bounds.right, (int) bounds.bottom));
				if (region.contains(((int) button.x),
						((int) button.y))) {
					return FramePathStore.framePaths.get(j);
				}
			}
		}

		return null;
	}
	public boolean is3DEnabled() {
		return is3D;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getBlockPadding() {
		return blockPadding;
	}

	public int getCornerAngle() {
		return cornerAngle;
	}

	/**
	 * Returns the padding of the first sticker in the list, or blockPadding when there are no
	 * stickers.
	 */
	public int getDefaultPadding() {
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i) instanceof Sticker) {
				return ((Sticker) images.get(i)).getPadding();
			}
		}

		return blockPadding;
	}

	public Bitmap getFrame() {
		return frame;
	}

	public ArrayList<Object> getImages() {
		return images;
	}

	public Bitmap getTexture() {
		return texture;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect clip;
		// This save is popped by the restore inside the bitmap branch, which ends both this clip
		// and the clip applied at the fitted rectangle.
		if (clipBounds != null) {
			canvas.save();
			canvas.clipRect(clipBounds);
		}
		if (bitmap != null && texture != null) {
			clip = null;

			int width = getWidth();

			float aspectRatio = ((float) texture.getWidth()) * 1.0f
					/ ((float) texture.getHeight()) * 1.0f;

			float fittedHeight = (float) width * 1.0f / aspectRatio;

			float fittedWidth = (float) width;

			visibleRect.top = (getHeight() - fittedHeight) / 2;

			visibleRect.bottom = (getHeight() - fittedHeight) / 2;

			if (fittedHeight > ((float) getHeight()) * 1.0f) {
				fittedHeight = getHeight();

				fittedWidth = (float) getHeight() * 1.0f * aspectRatio;

				visibleRect.left = (getWidth() - fittedWidth) / 2;

				visibleRect.right = (getWidth() - fittedWidth) / 2;

				visibleRect.top = 0f;

				visibleRect.bottom = 0f;
			}

			clip = new Rect((int) visibleRect.left, (int) visibleRect.top,
					(int) (fittedWidth + visibleRect.left),
					(int) (fittedHeight + visibleRect.top));
		}
		// The size is read once, and both item loops below use this count.
		int size = images.size();

		if (bitmap != null) {
			clip = null;

			int width = getWidth();

			// The image is first fitted to the view width. For example, a 1080x1920 view with a
			// 1000x500 bitmap gives ratio 2, height 540 and top (1920-540)/2 = 690.
			float aspectRatio = ((float) bitmap.getWidth()) * 1.0f
					/ ((float) bitmap.getHeight()) * 1.0f;

			float fittedHeight = (float) width * 1.0f / aspectRatio;

			float fittedWidth = (float) width;

			visibleRect.top = (getHeight() - fittedHeight) / 2;

			visibleRect.bottom = (getHeight() - fittedHeight) / 2;

			visibleRect.left = 0f;

			visibleRect.right = 0f;

			// When the width fit is too tall, the bitmap is fitted to the height and centred
			// horizontally. With a 1080x1920 view and a 500x1000 bitmap, the height 2160 exceeds
			// 1920, so the width becomes 960 and left becomes 60.
			if (fittedHeight > ((float) getHeight()) * 1.0f) {
				fittedHeight = getHeight();

				fittedWidth = (float) getHeight() * 1.0f * aspectRatio;

				visibleRect.left = (getWidth() - fittedWidth) / 2;

				visibleRect.right = (getWidth() - fittedWidth) / 2;

				visibleRect.top = 0f;

				visibleRect.bottom = 0f;
			}

			clip = new Rect((int) visibleRect.left, (int) visibleRect.top,
					(int) (fittedWidth + visibleRect.left),
					(int) (fittedHeight + visibleRect.top));
			canvas.clipRect(clip);
			if (texture != null) {
				// The texture is stretched into the fitted rectangle, under the intersection of
				// the clip bounds and that rectangle.
				canvas.drawBitmap(texture, null, clip, null);
			}
			if (clipBounds != null) {
				canvas.restore();
			}
			// These lazily built buttons have no frame path attached, so no outline is drawn for
			// them until buildButtons runs.
			if (buttonsHidden == false && addButtonsReady == false) {
				if (addButtonPoints != null && pathList != null) {
					for (int i = 0; i < addButtonPoints.size(); i++) {
						AddButton button = new AddButton(addButtonImage,
								addButtonPoints.get(i).x, addButtonPoints.get(i).y);
						button.index = i + 1;
						button.count = addButtonPoints.size();
						addButtons.add(button);
					}
					addButtonsReady = true;
				}
			}
		} else {
			clip = null;
		}

		// Everything from stickers to strokes is scaled about the canvas centre by scaleFactor and
		// clipped to the fitted rectangle. The guides are drawn after the restore, so they stay
		// unscaled.
		canvas.save();
		canvas.scale(scaleFactor, scaleFactor, canvas.getWidth() / 2,
				canvas.getHeight() / 2);

		if (clip != null)
			canvas.clipRect(clip);

		for (int i = 0; i < size; i++) {
			// Each sticker is drawn in its own try block, so one failing draw is logged and the
			// others still appear.
			try {
				Object img = images.get(i);

				if (img instanceof Sticker) {
					((Sticker) img).draw(canvas);
				}

			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}
		}

		// Buttons and their frame outlines are drawn above the stickers, and text and photo items
		// are drawn above both.
		if (buttonsHidden == false)
			for (int i = 0; i < addButtons.size(); i++) {
				if (addButtons.get(i).hidden == false) {
					addButtons.get(i).draw(canvas);
					if (addButtons.get(i).getPath() != null) {
						canvas.drawPath(addButtons.get(i).getPath(), buttonPaint);
					}
				}
			}

		for (int i = 0; i < size; i++) {
			Object img = images.get(i);
			if (img instanceof TextItem) {
				((TextItem) img).draw(canvas);
			} else if (img instanceof PhotoItem) {
				((PhotoItem) img).draw(canvas);
			}
		}

		// Strokes come last, so freehand drawing covers every item.
		for (DrawingObject paintedBrush : finishedBrushes) {
			paintedBrush.draw(canvas);
		}

		if (currentBrush != null) {
			currentBrush.draw(canvas);
		}

		canvas.drawPath(drawPath, brushPaint);

		canvas.restore();
		if (showGuides) {
			drawGuides(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = false;
		// In freehand mode every event is consumed. getAction is compared unmasked, so
		// secondary-pointer events match no case and only trigger a redraw.
		if (freeHandDrawMode) {
			switch (motionEvent.getAction()) {
			// Each touch down starts a fresh brush of the current style, using the stored colour
			// and size. The sponge and wash brushes also get the view size, the pattern brush gets
			// the hardness, and the stripe, dot, builder, ribbon and bristle brushes get the flow.
			// With an unmatched style, currentBrush stays null and the moves are ignored.
			case MotionEvent.ACTION_DOWN:
				if (brushStyle == BrushStyles.MARKER) {
					currentBrush = new MarkerBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.PEN) {
					currentBrush = new PenBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.CHALK) {
					currentBrush = new ChalkBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.CRAYON) {
					currentBrush = new CrayonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.SPONGE) {
					currentBrush = new SpongeBrush(getWidth(), getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.WASH) {
					currentBrush = new WashBrush(getWidth(), getHeight());
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.PATTERN) {
					currentBrush = new PatternBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.setHardness(brushHardness);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.INK) {
					currentBrush = new InkBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.CALLIGRAPHY) {
					currentBrush = new CalligraphyBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.AIR) {
					currentBrush = new AirBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.GLOW) {
					currentBrush = new GlowBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.SPIRAL) {
					currentBrush = new SpiralBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.SKETCH) {
					currentBrush = new SketchBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.STRIPE) {
					currentBrush = new StripeBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.setFlow(brushFlow);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.DOT) {
					currentBrush = new DotBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.setFlow(brushFlow);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.DRAWING_OBJECT_BUILDER) {
					currentBrush = new DrawingObjectBuilder();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.setFlow(brushFlow);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.RIBBON) {
					currentBrush = new RibbonBrush();
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.setFlow(brushFlow);
					currentBrush.handleTouch(motionEvent);
				} else if (brushStyle == BrushStyles.BRISTLE) {
					currentBrush = new BristleBrush(context);
					currentBrush.setColor(brushColor);
					currentBrush.setSize((float) brushSize);
					currentBrush.setFlow(brushFlow);
					currentBrush.setStrokeCap(Paint.Cap.ROUND);
					currentBrush.handleTouch(motionEvent);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (currentBrush != null) {
					currentBrush.handleTouch(motionEvent);
				}

				break;
			case MotionEvent.ACTION_UP:
				if (currentBrush != null) {
					// The brush is listed before it receives the final up event. Because the list
					// holds the same object, that last point is still part of the stored stroke.
					finishedBrushes.add(currentBrush);
					currentBrush.handleTouch(motionEvent);
					currentBrush = null;

				}

				break;
			}

			invalidate();

			return true;
		}

		// Button hits are tested with view-local coordinates, as the buttons are placed. A hit on a
		// visible button consumes the event before the sticker touch handler sees it.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			float x = motionEvent.getX(), y = motionEvent.getY();
			for (int i = 0; i < addButtons.size(); i++) {
				AddButton addButton = addButtons.get(i);
				if (addButton != null) {
					if (addButton.contains(x, y) && addButton.hidden == false) {
						Log.e("View", "button 1 clicked");
						// buttonClickListener must be set. The reported id is the 1-based
						// AddButton.index.
						buttonClickListener.onButtonClick(buttonGroupId, addButton.index);
						return true;

					}
				}
			}
		}

		// The swap check runs before TouchHandler sees the up, so pendingSticker is still set from
		// the last drag.
		handleActionUp(motionEvent);
		handled = touchHandler.onTouchEvent(motionEvent);
		return handled;
	}

	public void set3DEnabled(boolean enabled) {
		// Only Sticker items take the 3D shadow; text and photo items are passed over.
		int len = images.size();
		for (int i = 0; i < len; i++) {
			if (images.get(i) instanceof Sticker)
				((Sticker) images.get(i)).set3DEnabled(enabled);
		}
		// Stored so that is3DEnabled reports the last requested state.
		is3D = enabled;
		invalidate();
	}

	public void setAddButtonList(ArrayList<PointF> list) {
		// Copies the points. If buttons were already marked ready, the new points only take effect
		// through buildButtons.
		addButtonPoints = new ArrayList<PointF>(list);
		invalidate();
	}

	public void setBlockPadding(int blockPadding) {
		// Applies the change, not the absolute value, so each sticker keeps its own offset. Going
		// from 10 to 14 moves a sticker padded at 12 to 16. No redraw is requested here.
		int padDiff = blockPadding - this.blockPadding;
		Log.e("pad", padDiff + " " + blockPadding + " " + this.blockPadding);
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i) instanceof Sticker) {
				int newpadding = padDiff
						+ ((Sticker) images.get(i)).getPadding();
				((Sticker) images.get(i)).setPadding(newpadding);
			}
		}
		this.blockPadding = blockPadding;
	}

	public void setBrushSize(int brushSize) {
		// Also sets the size used by every brush created on a later touch down.
		this.brushSize = brushSize;
		brushPaint.setStrokeWidth(this.brushSize);
		invalidate();
	}

	public void setCornerAngle(int cornerAngle) {
		// Like setBlockPadding, this adds the difference to each sticker's own corner angle and
		// does not redraw.
		int diff = cornerAngle - this.cornerAngle;
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i) instanceof Sticker) {
				float newAngle = diff
						+ ((Sticker) images.get(i)).getCornerAngle();
				((Sticker) images.get(i)).setCornerAngle(newAngle);
			}
		}
		this.cornerAngle = cornerAngle;
	}

	public void setDrawColor(int drawColor) {
		// Only affects brushPaint and drawPath. Brush strokes take their colour from brushColor,
		// which setDrawingObject sets.
		this.drawColor = drawColor;
		brushPaint.setColor(this.drawColor);
		invalidate();
	}

	public void setDrawingObject(Object object) {
		// The argument must be a DrawingObject, because it is cast directly. It serves only as a
		// template: its settings are copied, then currentBrush is cleared, which also drops any
		// stroke still in progress.
		this.currentBrush = (DrawingObject) object;
		this.brushColor = currentBrush.getColor();
		this.brushSize = this.currentBrush.getSize();
		this.brushHardness = this.currentBrush.getHardness();
		this.brushFlow = this.currentBrush.getFlow();
		this.brushStyle = this.currentBrush.getStyle();
		this.currentBrush = null;
	}

	public void setFrame(Bitmap frame) {
		this.frame = frame;
	}

	public void setFreeHandDrawMode(boolean freeHandDrawMode) {
		this.freeHandDrawMode = freeHandDrawMode;
	}

	public void setOnButtonClickListener(ButtonClickListener listener) {
		buttonClickListener = listener;
	}

	public void setOnTapListener(TapListener listener)
	{
		tapListener = listener;
	}

	public void setPathList(List<Path> pathList) {
		// The clip bounds are computed immediately, so the list must be non-null.
		this.pathList = pathList;
		updateClipBounds ();
		invalidate();
	}

	public void setScaleFactor(float factor) {
		// Takes effect on the next redraw, since this method does not invalidate.
		scaleFactor = factor;
	}

	public void setTexture(Bitmap texture) {
		this.texture = texture;
		invalidate();
	}

	/**
	 * groupId is the value last given to setAddButtonSource or buildButtons.
	 */
	public interface ButtonClickListener {
		void onButtonClick(int groupId, int buttonId);
	}

	public interface TapListener
	{
		void onTap(Object item, TouchHandler.TouchState aState);
	}
}
