/*
 * Runs the collage editor screen. With a "frame" extra it shows a template whose clip paths carry
 * tappable add buttons and fills each slot with a picked photo; without one it scatters picked
 * photos as free stickers. Text, stickers, textures, free-hand drawing, a 3D toggle and saving sit
 * on top of both modes. onCreate wires the views and waits for the first layout pass, whose
 * StickerView size replaces screenSize and drives the background, a random texture and
 * FrameSetupTask. That task clears FramePathStore.framePaths and arranges the template off the UI
 * thread, then applyFramePaths turns the stored paths into buttons. Results from child screens
 * come back through onActivityResult by request code and add, reload or replace images in the
 * StickerView.
 */
package com.km.twincamera.stitch.sidebyside;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.image.loader.core.ImageCacheManager;
import com.dexati.adclient.AdManager;
import com.km.collage.CollageHelper;
import com.km.collage.FramePathStore;
import com.km.collage.ImageResourceHelper;
import com.km.drawonphotolib.ColorPickerDialog;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.drawonphotolib.brushes.DrawingObject;
import com.km.drawonphotolib.brushes.DrawingObjectBuilder;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.km.twincamera.stitch.R;
import com.km.twincamera.stitch.sidebyside.template.Templates;
import com.km.twincamera.stitch.sidebyside.TouchHandler.TouchState;
import com.km.twincamera.stitch.sidebyside.util.BitmapUtils;
import com.km.twincamera.stitch.sidebyside.util.ColorPrefs;
import com.km.twincamera.stitch.sidebyside.util.ProcessDialog;
import com.km.twincamera.stitch.sidebyside.util.SaveCollageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Listens for its own toolbar clicks, StickerView's add-button callback (onButtonClick) and tap
 * callback (onTap), and onStickerSelected, which copies brush values from a drawing object. All of
 * these run on the UI thread and share the StickerView, the seek bars and the panel views held in
 * the fields below.
 */
public class StickerActivity extends Activity implements View.OnClickListener, BrushStyleListener,
        StickerView.ButtonClickListener, StickerView.TapListener {

    private StickerView stickerView;
    /**
     * Filled from result intents and read by CollageImageLoadTask on its worker thread, so it
     * should not be reassigned while that task runs.
     */
    ArrayList<String> selectedImagePaths;
    /**
     * Slot number recorded by onButtonClick. placeStickerInFrame subtracts 1 before indexing
     * template rows, frame paths and buttons, so it is treated as one-based.
     */
    private int stickerIndex;
    /**
     * Starts as the display size from getDisplaySize, then the layout listener replaces it with
     * StickerView's measured size. It is the target for scaled photo loads, texture bitmaps and
     * FrameSetupTask's arrange call.
     */
    private Point screenSize;
    /**
     * When non-null, the corner and padding seek bars change only this sticker; when null they
     * change the whole view.
     */
    private Sticker selectedSticker;
    private SeekBar cornerSeekBar;
    private SeekBar paddingSeekBar;
    private SeekBar zoomSeekBar;
    /**
     * Add-button centres in bitmap coordinates, built by applyFramePaths. Entry i matches button
     * i, which showAddButtonInPath relies on when it calls showButton(i).
     */
    private ArrayList<PointF> touchPoints;
    /**
     * Image path read when results 10 and 200 arrive; the frame-mode branch of result 200 clears
     * it after use.
     */
    private String editImagePath;
    private ImageView textButton;
    private ImageView drawButton;
    private ImageView stickerButton;
    private ImageView textureButton;
    private ImageView borderButton;
    /**
     * Template id taken from the "frame" extra. It stays 0 when the extra is missing, and 0 skips
     * the background and overlay setup in the layout listener.
     */
    private int frameType;
    private CollageHelper collageHelper;
    /**
     * Texture currently drawn behind the collage: picked at random on first layout, changed by a
     * texture tile click, and passed on to the text-art screen.
     */
    private int textureResId;
    private View textureOptionView;
    private LinearLayout texturesContainer;
    private int frameTextResId;
    /**
     * Index into Templates.templateIds resolved from frameType; indexOfTemplate yields 0 for an
     * unknown id, so the first template is used then.
     */
    private int frameIndex;
    private static File cacheDir;
    private int brushSize;
    private int brushHardness;
    private int brushColor;
    private int brushOpacity;
    private int brushStyleId;
    /**
     * True only when the launching intent has a "frame" extra. Result 100 uses it to choose
     * between placing the photo into a slot and building a free collage.
     */
    private boolean hasFrame;
    /**
     * Touch position that replaceStickerImage tests against each slot's view rectangle; it must be
     * set before result 200 arrives in frame mode.
     */
    private TouchState selectedTarget;
    private DrawingObject drawingObject;
    private BrushSettings brushSettings;
    private ColorPickerDialog colorPickerPopup;
    private View colorPickerView;
    private RelativeLayout overlayContainer;
    /**
     * Image whose edit result is awaited; results 10 and 200 find it in the view's list with
     * equals.
     */
    private Object editedObject;
    private ProgressDialog saveDialog;
    private View bottomMenuHolder;
    private LinearLayout topBar;
    private float displayDensity;
    boolean isActive = true;
    ProgressDialog collageDialog = null;
    /**
     * Request code for the sticker picker. Being a final int with a constant value makes it usable
     * as a case label in onActivityResult.
     */
    private final int stickerRequestCode = 131;
    /**
     * Chooses 300x300 photo loads (true) or half-screen loads (false) on edit results. onCreate
     * sets it from the "frame" extra and CollageImageLoadTask sets it true.
     */
    private boolean isFreeCollage = false;
    /**
     * Request code for the text-art screen, also used as a case label.
     */
    private final int textRequestCode = 142;
    private ImageView helpButton;
    Context context;
    private ImageView threeDButton;
    View freeHandTopBar;

    /**
     * Picks a random entry from the given array.
     */
    public static int pickRandom(int[] options) {
        // nextInt(length) gives 0..length-1, so each entry is equally likely; an empty array makes
        // nextInt throw IllegalArgumentException.
        return options[new Random().nextInt(options.length)];
    }

    /**
     * Decodes a drawable resource as RGB_565, which has no alpha channel and takes two bytes per
     * pixel. It returns null when decoding fails, whether the decoder returns null or throws.
     */
    private Bitmap loadBitmap(int resourceId, boolean scale) {
        BitmapFactory.Options o = null;
        Bitmap bitmap = null;
        try {
            o = new BitmapFactory.Options();
            o.inDither = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            // inScaled true lets the decoder scale the resource to the screen density; false keeps
            // its stored pixel size, which is how the add-button image is loaded.
            if (!scale)
                o.inScaled = false;
            else
                o.inScaled = true;
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, o);
        } catch (Exception ex) {
            Log.v("KM", "Error Getting Bitmap ", ex);
        }
        return bitmap;
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            // Display.getSize needs API 13; older devices throw NoSuchMethodError and fall back to
            // the deprecated getWidth and getHeight.
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Gets the view and its sub views and hide them.
     */
    private void hideViewTree(View view) {
        // Hides the children before the group, so every view in the tree ends GONE. showViewTree
        // is the mirror that makes them visible again, and the texture panel uses the two as a
        // pair.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideViewTree(group.getChildAt(i));
            }
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the add button of the frame whose path contains it.
     */
    private void showAddButtonInPath(TouchState state, Path clipPath) {

        // Region.setPath needs a clip region, so the path's bounds rounded down to ints are used.
        // The region then matches only the pixels inside the path, not its whole bounding box.
        Region r = new Region();
        RectF rF = new RectF();
        clipPath.computeBounds(rF, true);
        r.setPath(clipPath, new Region((int) rF.left, (int) rF.top, (int) rF.right, (int) rF.bottom));

        // Only the first add-button centre inside the path is shown because of the break; if two
        // centres fell inside, only the lower index would reappear.
        for (int i = 0; i < touchPoints.size(); i++) {
            if (r.contains((int) touchPoints.get(i).x, (int) touchPoints.get(i).y)) {
                stickerView.showButton(i);
                break;
            }
        }
    }

    /**
     * Place sticker in frame.
     */
    private void placeStickerInFrame(String label) {

        // Each template row holds centre x, centre y, width and height. For example, row {240,
        // 300, 200, 100} gives the rect (140, 250, 340, 350).
        float[][] templates = Templates.getTemplateBounds(frameType);

        float menuX = templates[stickerIndex - 1][0];
        float menuY = templates[stickerIndex - 1][1];
        float menuWidth = templates[stickerIndex - 1][2];
        float menuHeight = templates[stickerIndex - 1][3];
        RectF rect = new RectF(menuX - menuWidth / 2, menuY - menuHeight / 2, menuX + menuWidth / 2, menuY + menuHeight
                / 2);

        // The photo is loaded at most half the screen in each direction to limit memory; a null
        // result makes getWidth below throw, which the caller in onActivityResult catches and
        // reports with a toast.
        Bitmap picture = BitmapUtils.loadScaledBitmap(this, label, screenSize.x / 2, screenSize.y / 2);

        // The clip path is StickerView's button path for this slot, so the photo is clipped to the
        // same shape the add button stood in.
        Path clipPath = getFramePath(stickerIndex - 1);
        RectF pathBounds = new RectF();
        clipPath.computeBounds(pathBounds, true);

        Resources resources = getResources();
        Sticker sticker = new Sticker(picture, resources);
        sticker.setBounds(rect);
        sticker.setLabel(label);
        sticker.setPath(clipPath);
        sticker.setLocked(false);

        // Picks a scale that covers the path: width fit first, switching to height fit if the
        // height would then fall short. A 200x200 photo in a 400x300 path keeps 2 (400x400); a
        // 400x100 photo gets 1 then 3 (1200x300).
        float scaleW = pathBounds.width() / picture.getWidth();
        float scaleH = pathBounds.height() / picture.getHeight();
        float scale;
        scale = scaleW;
        if (picture.getHeight() * scale < pathBounds.height()) {
            scale = scaleH;
        }
        sticker.setScaleX(scale);
        sticker.setScaleY(scale);
        // The sticker is added once its picture has loaded, and before scaling because
        // scaleSelected acts on the view's selected image, which is expected to be the one just
        // added.
        stickerView.addImage(sticker);
        stickerView.scaleSelected(getBaseContext(), pathBounds);

        // The slot now has a photo, so its add button is hidden; onTap's remove option shows it
        // again.
        stickerView.hideButton(stickerIndex - 1);
        // Copies the current padding, corner and 3D settings so the new photo matches the rest of
        // the collage.
        sticker.setPadding(paddingSeekBar.getProgress());
        sticker.setRadius((float) cornerSeekBar.getProgress());
        sticker.setThreeD(stickerView.is3DEnabled());
    }

    /**
     * Replace sticker image.
     */
    private void replaceStickerImage(String label, Object currentSticker) {
        // Finds the first slot whose rectangle, mapped into view coordinates, contains
        // selectedTarget, then swaps that slot's photo for the edited file while keeping the old
        // clip path.
        float[][] templates = Templates.getTemplateBounds(frameType);

        for (int i = 0; i < templates.length; i++) {

            float menuX = templates[i][0];
            float menuY = templates[i][1];
            float menuWidth = templates[i][2];
            float menuHeight = templates[i][3];
            RectF rect = new RectF(menuX - menuWidth / 2, menuY - menuHeight / 2, menuX + menuWidth / 2, menuY
                    + menuHeight / 2);
            RectF viewRect = mapRectToBitmap(screenSize, rect);

            // selectedTarget must be non-null here; if no slot contains the touch point nothing is
            // replaced.
            if (viewRect.contains(selectedTarget.getX(), selectedTarget.getY())) {

                Bitmap picture = BitmapUtils.loadScaledBitmap(this, label, screenSize.x / 2, screenSize.y / 2);

                Path clipPath = ((Sticker) currentSticker).getClipPath();
                RectF pathBounds = new RectF();
                clipPath.computeBounds(pathBounds, true);
                Resources resources = getResources();
                // The old sticker is removed before the new one is added, so the slot holds one
                // image and the new one is the last added when scaleSelected runs, in the same
                // order as placeStickerInFrame.
                stickerView.removeImage(currentSticker);
                Sticker sticker = new Sticker(picture, resources);
                sticker.setBounds(rect);
                sticker.setLabel(label);
                sticker.setLocked(false);
                sticker.setPath(clipPath);
                stickerView.addImage(sticker);

                // Same cover rule as placeStickerInFrame: width fit, or height fit when the scaled
                // height would be shorter than the path.
                float scaleW = pathBounds.width() / picture.getWidth();
                float scaleH = pathBounds.height() / picture.getHeight();
                float scale;
                scale = scaleW;
                if (picture.getHeight() * scale < pathBounds.height()) {
                    scale = scaleH;
                }
                sticker.setScaleX(scale);
                sticker.setScaleY(scale);
                stickerView.scaleSelected(getBaseContext(), pathBounds);

                sticker.setPadding(paddingSeekBar.getProgress());
                sticker.setRadius((float) cornerSeekBar.getProgress());
                sticker.setThreeD(stickerView.is3DEnabled());
                stickerView.invalidate();
                // Stops at the first matching slot, so overlapping slot rectangles resolve to the
                // lower index.
                break;
            }
        }
    }

    /**
     * Adds the stickers.
     */
    private void addStickers(ArrayList<String> mediaUrls) {
        // A null list adds nothing. Entries not found in the ImageCacheManager are skipped, so
        // only cached sticker bitmaps appear.
        if (mediaUrls != null) {
            Bitmap bitmap;
            for (int i = 0; i < mediaUrls.size(); i++) {
                bitmap = ImageCacheManager.getInstance().getBitmap(mediaUrls.get(i));
                if (bitmap != null) {
                    PhotoItem sticker = new PhotoItem(bitmap, getResources());
                    stickerView.addImage(sticker);
                    // Centres the bitmap in the view. A 1080x1920 view and a 200x100 bitmap give
                    // (440, 910). relayoutSelected acts on the image just added, so addImage must
                    // come first.
                    int[] imageSrcCoords = new int[2];
                    imageSrcCoords[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
                    imageSrcCoords[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
                    stickerView.relayoutSelected(this, true, imageSrcCoords);
                }
            }

            // One redraw after the whole batch instead of one per sticker.
            stickerView.invalidate();
        }
    }

    /**
     * Inits the seek bars.
     */
    private void initSeekBars() {
        // Each bar edits the selected sticker when there is one, otherwise the value for the whole
        // view, then redraws.
        cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_corner_round);
        cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setRadius((float) progress);
                } else {
                    stickerView.setCornerAngle(progress);
                }
                stickerView.invalidate();
            }
        });

        paddingSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_padding);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setPadding(progress);
                } else {
                    stickerView.setBlockPadding(progress);
                }
                stickerView.invalidate();
            }
        });

        zoomSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust_zoom);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Centres the zoom on progress 50, which gives factor 1.0; each step moves it by
                // 0.01, so 80 gives 1.3 and 20 gives 0.7.
                int percent = progress - 50;
                float normalized = (float) (percent) / 100;
                stickerView.setScaleFactor(1.0f + normalized);
                stickerView.invalidate();
            }
        });
    }

    /**
     * Gets the view and its sub views and displays them.
     */
    private void showViewTree(View view) {
        // Makes the children and then the group VISIBLE, undoing hideViewTree for the texture
        // tiles.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                showViewTree(group.getChildAt(i));
            }
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the sticker file.
     */
    private void addStickerFile(String mediaUrl) {
        // Decodes the text-art image at full size with no scaling. An undecodable file gives null
        // and nothing is added; otherwise it is centred like addStickers does.
        Bitmap bitmap = BitmapFactory.decodeFile(mediaUrl);

        if (bitmap != null) {
            PhotoItem sticker = new PhotoItem(bitmap, getResources());
            stickerView.addImage(sticker);
            int[] imageSrcCoords = new int[2];
            imageSrcCoords[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
            imageSrcCoords[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
            stickerView.relayoutSelected(this, true, imageSrcCoords);
            stickerView.invalidate();
        }
    }

    /**
     * Takes a zero-based slot index, unlike the stickerIndex field.
     */
    private Path getFramePath(int stickerIndex) {
        return stickerView.getButtonPath(stickerIndex);
    }

    /**
     * Open gallery.
     */
    private void openGallery() {
        // Opens the gallery for one image with request code 100. The result is handled in the
        // hasFrame branch of case 100, which uses the stickerIndex set just before.
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.select_gallery_image));
        intent.putExtra(GalleryExtras.EXTRA_ALLOW_MULTIPLE, false);
        intent.putExtra(GalleryExtras.EXTRA_SHOW_FOLDERS, false);
        intent.putExtra(GalleryExtras.EXTRA_SINGLE_IMAGE, false);
        startActivityForResult(intent, 100);
    }

    /**
     * Capture collage.
     * 
     * @return the bitmap
     */
    private Bitmap captureCollage() {
        // Renders the view as it stands into a new ARGB_8888 bitmap of the view's size.
        // createBitmap throws if the view has not been laid out (zero width or height).
        Bitmap image = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        stickerView.draw(canvas);
        return image;
    }

    private void populateTextureCategories() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout category;
        // Each tile's id is its index plus 1000, so one listener can recover the texture with id
        // minus 1000. For example, the third tile has id 1002 and maps to textureIds[2].
        for (int i = 0; i < Templates.textureIds.length; i++) {
            category = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
            category.setId(i + 1000);
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textureResId = Templates.textureIds[v.getId() - 1000];
                    // Builds a full-screen tiled bitmap of the chosen texture and hands it to the
                    // view as the new background.
                    Bitmap bitmap = createTextureBitmap(textureResId);
                    stickerView.setTexture(bitmap);
                    stickerView.invalidate();
                }
            });
            ((ImageView) category.findViewById(R.id.imageViewCategoryIcon)).setBackgroundResource(Templates.textureIds[i]);
            texturesContainer.addView(category);
        }
    }

    /**
     * Runs on the UI thread after FrameSetupTask has filled FramePathStore.framePaths. It passes
     * the paths to the view, converts template centres into bitmap points, builds the add buttons,
     * restores images and sets padding.
     */
    private void applyFramePaths() {
        Log.e("size", "" + FramePathStore.framePaths.size());
        stickerView.setPathList(FramePathStore.framePaths);
        float[][] templates = Templates.getTemplateBounds(frameType);
        ArrayList<PointF> templatePoints = new ArrayList<PointF>();

        if (templates != null) {
            for (int i = 0; i < templates.length; ++i) {
                float menuX = templates[i][0];
                float menuY = templates[i][1];
                // Template centres are in template coordinates; toBitmapPoint converts them using
                // screenSize so they can be tested against the frame paths.
                PointF point = stickerView.toBitmapPoint(screenSize, menuX, menuY);

                templatePoints.add(point);
            }
        }

        // For each template centre i and each frame path j that contains it, centre j is appended.
        // When every centre lies only in its own path, this gives the centres in path order.
        // framePaths needs at least as many entries as the template has rows, or get(j) throws.
        touchPoints = new ArrayList<PointF>();
        for (int i = 0; i < templatePoints.size(); i++) {
            for (int j = 0; j < templatePoints.size(); j++) {
                // Same path-to-region conversion as showAddButtonInPath, so containment follows
                // the path's shape rather than its bounds.
                Region r = new Region();
                RectF rF = new RectF();
                FramePathStore.framePaths.get(j).computeBounds(rF, true);

                r.setPath(FramePathStore.framePaths.get(j), new Region((int) rF.left, (int) rF.top, (int) rF.right,
                        (int) rF.bottom));
                if (r.contains((int) templatePoints.get(i).x, (int) templatePoints.get(i).y)) {
                    touchPoints.add(templatePoints.get(j));
                }
            }
        }

        // The button list must be set before buildButtons, which builds the buttons for this frame
        // type.
        stickerView.setAddButtonList(touchPoints);
        stickerView.buildButtons(frameType);

        restoreStickers();
        // setProgress fires the listener only when the value changes, so the view's block padding
        // is also set directly to make sure both agree at 10.
        paddingSeekBar.setProgress(10);
        stickerView.setBlockPadding(10);
    }

    private void restoreStickers() {
        // Copies the list before clearImages, so the loops below can still read the old items
        // after the view's list is emptied.
        final List<Object> stickers = new ArrayList<Object>(stickerView.getImages());
        final int size = stickers.size();
        stickerView.clearImages();

        // this loop is to create a default frames when user clicks on the
        // template
        if ((FramePathStore.framePaths != null) && (FramePathStore.framePaths.size() > 0)) {
            // i walks the old items and fc walks the frame paths; fc advances only on a dirty
            // ShadowEffect, so dirty items take paths in order. The loop ends when either list
            // runs out.
            for (int i = 0, fc = 0; fc < FramePathStore.framePaths.size() && size > i; i++) {
                if (stickers.get(i) instanceof ShadowEffect) {
                    ShadowEffect sticker = ((ShadowEffect) stickers.get(i));
                    Resources resources = getResources();
                    if (sticker.isDirty()) {
                        Bitmap bitmap = sticker.getBitmap();
                        ShadowEffect highlight = new ShadowEffect(bitmap, resources);
                        highlight.setLabel(sticker.getLabel());
                        RectF pathBounds = new RectF();
                        FramePathStore.framePaths.get(fc).computeBounds(pathBounds, true);

                        // Same cover rule as placeStickerInFrame; the scale is then passed as both
                        // radius and offset of the new highlight.
                        float scaleW = pathBounds.width() / bitmap.getWidth();
                        float scaleH = pathBounds.height() / bitmap.getHeight();
                        float scale;
                        scale = scaleW;
                        if (bitmap.getHeight() * scale < pathBounds.height()) {
                            scale = scaleH;
                        }
                        highlight.setRadius(scale);
                        highlight.setOffset(scale);
                        highlight.setVisible(false);
                        highlight.setDirty(true);
                        stickerView.addImage(highlight);
                        // Acts on the highlight just added, fitting it to path fc before that
                        // slot's button is hidden.
                        stickerView.scaleSelected(getBaseContext(), pathBounds);
                        stickerView.hideButton(fc);
                        fc++;
                    }
                }
            }
        }
        stickerView.invalidate();

        // this loop is to add the present frame to re-spect the user clicked on
        // the already clicked templates
        for (int i = 0; i < size; i++) {
            if (stickers.get(i) instanceof ShadowEffect) {
                ShadowEffect sticker = ((ShadowEffect) stickers.get(i));
                if (sticker.isHighlighted()) {
                    ShadowEffect highlight = new ShadowEffect(sticker.getBitmap(), getResources());
                    stickerView.addImage(highlight);
                    highlight.setEnabled(false);
                    highlight.setHighlighted(true);
                    int[] imageSrcCoords = new int[2];
                    // Unlike addStickers, this passes the view centre itself without subtracting
                    // half the bitmap size.
                    imageSrcCoords[0] = stickerView.getWidth() / 2;
                    imageSrcCoords[1] = stickerView.getHeight() / 2;
                    stickerView.relayoutSelected(this, true, imageSrcCoords);
                    stickerView.invalidate();
                } else if (sticker.isPressed()) {
                    ShadowEffect highlight = new ShadowEffect(sticker.getBitmap(), getResources());
                    stickerView.addImage(highlight);
                    highlight.setEnabled(false);
                    highlight.setPressed(true);
                    int[] imageSrcCoords = new int[2];
                    imageSrcCoords[0] = stickerView.getWidth() / 2;
                    imageSrcCoords[1] = stickerView.getHeight() / 2;
                    stickerView.relayoutSelected(this, true, imageSrcCoords);
                    stickerView.invalidate();
                }
            }
        }
    }

    /**
     * Gets the index in the template list matching the given id
     * 
     * @return the index in the template list, or 0 if not found
     */
    public int indexOfTemplate(int templateId) {
        // Linear search; an id not in the list returns 0, the same as a match at the first entry,
        // so callers cannot tell the two apart.
        for (int i = 0; i < Templates.templateIds.length; i++) {
            if (Templates.templateIds[i] == templateId) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Maps a template rectangle from bitmap coordinates to view coordinates.
     */
    public RectF mapRectToBitmap(Point displayZoom, RectF bounds) {
        // Converts a rectangle from the view bitmap's pixel space into view space. It scales by
        // the display size minus twice the visible rect's top and left margins, then adds the
        // margins. It needs StickerView to hold a bitmap.
        RectF rF = new RectF();

        Bitmap bmp = stickerView.getBitmap();

        float displayWidth = displayZoom.x;
        float displayHeight = displayZoom.y;

        int bitmapHeight = bmp.getHeight();
        int bitmapWidth = bmp.getWidth();
        int screenHeight = (int) (displayHeight - 2 * stickerView.visibleRect.top);
        int screenWidth = (int) (displayWidth - 2 * stickerView.visibleRect.left);
        // With displayZoom.x 1080, visibleRect.left 40 and a 500 px wide bitmap, screenWidth is
        // 1000 and horizontalScale 2, so bounds.left 100 maps to 240.
        float verticalScale = screenHeight * 1.0f / bitmapHeight * 1.0f;

        float horizontalScale = screenWidth * 1.0f / bitmapWidth * 1.0f;

        float left = bounds.left * horizontalScale + (stickerView.visibleRect.left);
        float right = bounds.right * horizontalScale + (stickerView.visibleRect.right);

        float top = bounds.top * verticalScale + (stickerView.visibleRect.top);
        float bottom = bounds.bottom * verticalScale + (stickerView.visibleRect.bottom);

        rF.set(left, top, right, bottom);

        return rF;
    }

    /**
     * Toggle brush panel.
     */
    public void toggleBrushPanel() {

        // The picker starts from the colour saved in ColorPrefs and the current brushSettings.
        // Both listener callbacks make the overlay non-clickable again, and a picked colour is
        // saved back to ColorPrefs.
        colorPickerPopup = new ColorPickerDialog(this, ColorPrefs.getColor(this), true,
                new ColorPickerDialog.Listener() {

                    @Override
                    public void onDismiss(ColorPickerDialog dialog) {
                        overlayContainer.setClickable(false);
                    }

                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {
                        ColorPrefs.setColor(StickerActivity.this, color);
                        overlayContainer.setClickable(false);
                    }
                }, this, brushSettings);
        if (colorPickerPopup.isShowing()) {
            overlayContainer.removeView(colorPickerView);
            colorPickerPopup.dismiss();
        } else {
            // The picker's view goes inside the colorRelative overlay, which is made clickable
            // while the picker is open. overlayContainer is first assigned here, so back handling
            // depends on this branch having run.
            colorPickerView = colorPickerPopup.createView();
            overlayContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            overlayContainer.addView(colorPickerView);
            colorPickerPopup.show();
            overlayContainer.setClickable(true);
        }
    }

    @Override
    public void onButtonClick(int menuType, int index) {
        // Stores the tapped slot for placeStickerInFrame, closes the texture and free-hand panels,
        // resets the tool icons and opens the gallery.
        stickerIndex = index;
        freeHandTopBar.setVisibility(View.GONE);
        textureOptionView.setVisibility(View.GONE);
        stickerView.setFreeHandDrawMode(false);
        textButton.setImageResource(R.drawable.btn_text_normal);
        drawButton.setImageResource(R.drawable.btn_draw_normal);
        textureButton.setImageResource(R.drawable.btn_texture_normal);
        stickerButton.setImageResource(R.drawable.btn_stickers_normal);
        helpButton.setImageResource(R.drawable.btn_help_normal);
        openGallery();
    }

    /**
     * Delete recursively a file.
     */
    void deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because File.delete cannot remove a directory that still has
        // entries.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }

        fileOrDirectory.delete();
    }

    @Override
    public void onStickerSelected(Object obj) {
        // obj must be a DrawingObject or the cast throws. Its colour, opacity, size, hardness and
        // style are copied into a new BrushSettings, which the next toggleBrushPanel passes to the
        // picker.
        if (obj != null) {
            stickerView.setDrawingObject(obj);
            drawingObject = (DrawingObject) obj;
            brushColor = drawingObject.getColor();
            brushOpacity = drawingObject.getOpacity();
            brushSize = (int) drawingObject.getSize();
            brushHardness = drawingObject.getHardness();
            brushStyleId = drawingObject.getStyleId();
            brushSettings = new BrushSettings();
            brushSettings.setColor(brushColor);
            brushSettings.setOpacity(brushOpacity);
            brushSettings.setSize(brushSize);
            brushSettings.setHardness(brushHardness);
            brushSettings.setStyleId(brushStyleId);
        }
    }

    @Override
    public void onTap(final Object item, final TouchState state) {
        // A null item does nothing. Frame stickers get the "Options" list, other items the
        // "Options1" list.
        if (item != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.choose_your_option);
            final Path path;
            if (item instanceof Sticker) {
                // The path is read while the item is still in the view; the dialog callback then
                // uses it to show the slot's add button again.
                path = ((Sticker) item).getPath();
                builder.setItems(getResources().getStringArray(R.array.Options),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For a frame sticker any option removes it, because which is not
                                // checked.
                                stickerView.removeImage(item);
                                if (item instanceof Sticker) {
                                    showAddButtonInPath(state, path);
                                }

                                stickerView.invalidate();
                            }
                        });
            } else {
                builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For other items only the first option removes them.
                        if (which == 0) {
                            stickerView.removeImage(item);
                            stickerView.invalidate();
                        }
                    }
                });
            }

            AlertDialog dlg = builder.create();
            dlg.show();
        }

    }

    /**
     * Creates the texture bitmap based on selection.
     * 
     * @param textureId
     *            the texture id
     * @return the bitmap
     */
    protected Bitmap createTextureBitmap(int textureId) {
        // Tiles the drawable over a rect the size of screenSize using REPEAT in both directions.
        // The resource must decode to a BitmapDrawable or the cast throws, and a zero screenSize
        // makes createBitmap throw.
        int targetWidth = screenSize.x;
        int targetHeight = screenSize.y;
        Rect targetRect = new Rect(0, 0, targetWidth, targetHeight);

        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(textureId);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Bitmap result = Bitmap.createBitmap(targetRect.width(), targetRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(targetRect);
        drawable.draw(canvas);

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled; anything else resets the text and sticker icons.
        // Every exception in the handlers is logged and swallowed, so a failed result leaves the
        // collage as it was.
        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                case 0:
                    // The "list" extra holds the chosen paths, which CollageImageLoadTask loads in
                    // the background.
                    selectedImagePaths = (ArrayList<String>) intent.getSerializableExtra("list");
                    new CollageImageLoadTask().execute();
                    break;
                case 10: {
                    // Free collages reload at 300x300 and frame collages at half the screen, the
                    // same sizes used when the images were first added.
                    int targetW = 300;
                    int targetH = 300;
                    if (!isFreeCollage) {
                        targetW = screenSize.x / 2;
                        targetH = screenSize.y / 2;
                    }

                    Bitmap bitmap = BitmapUtils.loadScaledBitmap(this, editImagePath, targetW, targetH);
                    for (Object sticker : stickerView.getImages()) {
                        // Updates in place the item that equals editedObject, so its position and
                        // scale are kept while the new bitmap and label are swapped in.
                        if (sticker.equals(editedObject)) {
                            ((Sticker) sticker).setBitmap(bitmap);
                            ((Sticker) sticker).setEditable(false);
                            ((Sticker) sticker).setLocked(false);
                            ((Sticker) sticker).setVisible(false);
                            ((Sticker) sticker).setResources(getResources());
                            ((Sticker) sticker).setLabel(editImagePath);
                        }
                    }
                    stickerView.invalidate();
                    break;
                }
                case 100: {
                    if (resultCode == RESULT_OK && intent != null) {
                        if (hasFrame) {
                            // A single "path" extra is preferred; otherwise the first entry of
                            // "image_list" is used.
                            String path = intent.getStringExtra("path");
                            if (path == null) {
                                selectedImagePaths = intent.getStringArrayListExtra("image_list");
                                if (selectedImagePaths != null) {
                                    path = selectedImagePaths.get(0);
                                }
                            }
                            if (path != null) {
                                // The background step only passes the path through. The task is
                                // used to show a progress dialog around the load, which
                                // onPostExecute then runs on the UI thread.
                                new AsyncTask<String, Void, String>() {
                                    private ProgressDialog progressDialog;

                                    @Override
                                    protected String doInBackground(String... params) {
                                        return params[0];
                                    }

                                    @Override
                                    protected void onPostExecute(String result) {
                                        try {
                                            // placeStickerInFrame touches the view and seek bars,
                                            // so it runs here on the UI thread. A failed load
                                            // leaves the frame unchanged and says so.
                                            placeStickerInFrame(result);
                                        } catch (Throwable tr) {
                                            Log.v("KM", "oops something wrong");
                                            Toast.makeText(StickerActivity.this, R.string.msg_unable_to_open_image,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        // The dialog is dismissed whether or not the placement
                                        // failed.
                                        progressDialog.dismiss();
                                        stickerView.invalidate();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        progressDialog = new ProgressDialog(StickerActivity.this);
                                        progressDialog.setMessage(getString(R.string.loading_picture_in_frame));
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                }.execute(path);
                            }

                        } else {
                            // Free mode tries, in order, the serializable "list", a single "path"
                            // and then "image_list", and starts CollageImageLoadTask with the
                            // first one found.
                            selectedImagePaths = (ArrayList<String>) intent.getSerializableExtra("list");
                            if (selectedImagePaths != null) {
                                new CollageImageLoadTask().execute();
                            } else {
                                selectedImagePaths = new ArrayList<String>();
                                String path = intent.getStringExtra("path");
                                if (path != null) {
                                    selectedImagePaths.add(path);
                                    if (selectedImagePaths != null) {
                                        new CollageImageLoadTask().execute();
                                    }
                                } else {
                                    selectedImagePaths = intent.getStringArrayListExtra("image_list");
                                    if (selectedImagePaths != null) {
                                        new CollageImageLoadTask().execute();
                                    }
                                }
                            }
                        }

                    }
                    break;
                }
                case stickerRequestCode: {
                    // Picked sticker paths are looked up in the ImageCacheManager by addStickers;
                    // a missing list adds nothing.
                    ArrayList<String> stickerPaths = intent.getStringArrayListExtra("StickerpathList");
                    addStickers(stickerPaths);

                    stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                    break;
                }
                case textRequestCode: {

                    if (resultCode == RESULT_OK && intent != null) {
                        // The text-art screen returns the rendered text image as a file path,
                        // which is added as a centred item.
                        String mediaUrl = intent.getStringExtra("textimgurl");
                        if (mediaUrl != null) {
                            addStickerFile(mediaUrl);
                        }

                        textButton.setImageResource(R.drawable.btn_text_normal);
                    }

                    break;
                }

                case 200: {
                    // Defaults to true when no extras come back. If extras exist but lack the key,
                    // getBoolean returns false, and that case is only logged.
                    boolean hasChanged = true;

                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            hasChanged = extras.getBoolean("bitmapchanged");
                        }
                    }

                    if (!hasChanged) {
                        Log.w("KM", "User did not modify the image, but just clicked on 'Done' button");
                    }

                    int targetW = 300;
                    int targetH = 300;
                    if (!isFreeCollage) {
                        targetW = screenSize.x / 2;
                        targetH = screenSize.y / 2;
                    }

                    // Frame mode replaces the slot's sticker and then clears editImagePath and
                    // selectedTarget; free mode reloads the bitmap in place as case 10 does.
                    if (!isFreeCollage) {
                        replaceStickerImage(editImagePath, editedObject);
                        stickerView.invalidate();
                        editImagePath = null;
                        selectedTarget = null;
                    } else {
                        Bitmap bitmap = BitmapUtils.loadScaledBitmap(this, editImagePath, targetW, targetH);
                        for (Object sticker : stickerView.getImages()) {
                            if (sticker.equals(editedObject)) {
                                ((Sticker) sticker).setBitmap(bitmap);
                                ((Sticker) sticker).setEditable(false);
                                ((Sticker) sticker).setLocked(false);
                                ((Sticker) sticker).setVisible(false);
                                ((Sticker) sticker).setResources(getResources());
                                ((Sticker) sticker).setLabel(editImagePath);
                            }
                        }
                    }
                    break;
                }
                }
            } else {
                setResult(RESULT_CANCELED);
                textButton.setImageResource(R.drawable.btn_text_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            }

        } catch (Exception error) {
            error.printStackTrace();
            Log.e("Error", "" + error);
        }
    }

    @Override
    public void onBackPressed() {
        textButton.setImageResource(R.drawable.btn_text_normal);
        textureButton.setImageResource(R.drawable.btn_texture_normal);
        stickerButton.setImageResource(R.drawable.btn_stickers_normal);
        helpButton.setImageResource(R.drawable.btn_help_normal);

        // Back closes whichever of these is open: the colour picker, then the free-hand bar, then
        // the texture panel, then the adjust menu.
        if ((colorPickerPopup != null) && colorPickerPopup.isShowing()) {
            overlayContainer.removeView(colorPickerView);
            overlayContainer.setClickable(false);
            colorPickerPopup.dismiss();
        } else if (freeHandTopBar.isShown()) {
            stickerView.setFreeHandDrawMode(false);
            freeHandTopBar.setVisibility(View.GONE);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
        } else if (textureOptionView.isShown()) {
            textureOptionView.setVisibility(View.GONE);
        } else if (bottomMenuHolder.isShown()) {
            bottomMenuHolder.setVisibility(View.GONE);
        } else {
            // Only with none of them open is the effects cache directory deleted and the screen
            // finished.
            if (AdManager.isAdLoaded(getApplication())) {
                AdManager.showAd();
            }
            // Templates.cacheDirectory is the directory onCreate creates. It is removed along with
            // its contents before the screen closes.
            deleteRecursively(new File(Templates.cacheDirectory));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases first close the other panels and reset the tool icons, so only one panel is
        // open and only the chosen button shows as selected.
        switch (v.getId()) {
        case R.id.imageViewAddText: {
            bottomMenuHolder.setVisibility(View.GONE);
            freeHandTopBar.setVisibility(View.GONE);
            bottomMenuHolder.setVisibility(View.GONE);
            textureOptionView.setVisibility(View.GONE);
            stickerView.setFreeHandDrawMode(false);
            textButton.setImageResource(R.drawable.btn_text_normal);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
            textureButton.setImageResource(R.drawable.btn_texture_normal);
            stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            helpButton.setImageResource(R.drawable.btn_help_normal);

            textButton.setImageResource(R.drawable.btn_text_selected);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
            textureButton.setImageResource(R.drawable.btn_texture_normal);
            stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            helpButton.setImageResource(R.drawable.btn_help_normal);

            // Opens the text-art screen styled with this app's drawables and the current texture;
            // the result comes back under textRequestCode as a file path.
            Intent intent = new Intent(this, TextArtLibActivity.class);
            intent.putExtra(TextArtExtras.EXTRA_SHOW_TOOLBAR, false);
            intent.putExtra(TextArtExtras.EXTRA_BACK_BUTTON, R.drawable.selector_back);
            intent.putExtra(TextArtExtras.EXTRA_DONE_BUTTON, R.drawable.selector_done);
            intent.putExtra(TextArtExtras.EXTRA_TAB_SELECTED, R.drawable.tab_selected);
            intent.putExtra(TextArtExtras.EXTRA_TAB_HIGHLIGHT, R.drawable.tab_selected);
            intent.putExtra(TextArtExtras.EXTRA_ENABLE_ANIMATION, false);
            intent.putExtra(TextArtExtras.EXTRA_TEXTURE_ID, textureResId);

            intent.putExtra(TextArtExtras.EXTRA_SHOW_PREVIEW, false);

            intent.putExtra(TextArtExtras.EXTRA_THUMB, R.drawable.thumb);
            intent.putExtra(TextArtExtras.EXTRA_SEEKBAR_BG, R.drawable.bg_seekbar);
            intent.putExtra(TextArtExtras.EXTRA_MAIN_BG, R.drawable.main_bg);
            intent.putExtra(TextArtExtras.EXTRA_FONT_SIZE_BG, R.drawable.bg_fontsize_txtart);
            intent.putExtra(TextArtExtras.EXTRA_INPUT_BG, R.drawable.inputtextfield);
            intent.putExtra(TextArtExtras.EXTRA_CONFIRM_ICON, R.drawable.ic_check);
            intent.putExtra(TextArtExtras.EXTRA_TITLE_COLOR, getResources().getColor(R.color.titlebartext));

            startActivityForResult(intent, textRequestCode);
            break;
        }
        case R.id.imageViewDrawFreehand: {
            textureOptionView.setVisibility(View.GONE);
            bottomMenuHolder.setVisibility(View.GONE);

            // A visible bar means this tap closes it; otherwise the bar opens together with the
            // brush picker.
            if (freeHandTopBar.isShown()) {
                freeHandTopBar.setVisibility(View.GONE);
                Animation bottomToUp = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.top_to_bottom_anim);
                freeHandTopBar.startAnimation(bottomToUp);
                textButton.setImageResource(R.drawable.btn_text_normal);
                drawButton.setImageResource(R.drawable.btn_draw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                helpButton.setImageResource(R.drawable.btn_help_normal);
            } else {
                toggleBrushPanel();
                freeHandTopBar.setVisibility(View.VISIBLE);
                Animation upToBottom = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.bottom_to_up_anim);
                freeHandTopBar.startAnimation(upToBottom);
                textButton.setImageResource(R.drawable.btn_text_normal);
                drawButton.setImageResource(R.drawable.btn_draw_selected);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                helpButton.setImageResource(R.drawable.btn_help_normal);
            }
            // setVisibility takes effect at once even while the animation runs, so draw mode
            // follows the bar's new state.
            stickerView.setFreeHandDrawMode(freeHandTopBar.getVisibility() == View.VISIBLE);

            break;
        }
        case R.id.image_view_edit: {
            stickerView.setFreeHandDrawMode(false);
            bottomMenuHolder.setVisibility(View.GONE);
            freeHandTopBar.setVisibility(View.GONE);

            // Closing animates first: the tiles are hidden when the animation starts and the panel
            // goes GONE when it ends. Opening shows the tiles again before making the panel
            // visible.
            if (textureOptionView.isShown()) {
                Animation upToBottom = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.top_to_bottom_anim);
                upToBottom.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        hideViewTree(texturesContainer);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textureOptionView.setVisibility(View.GONE);
                    }
                });

                textureOptionView.startAnimation(upToBottom);
                textButton.setImageResource(R.drawable.btn_text_normal);
                drawButton.setImageResource(R.drawable.btn_draw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                helpButton.setImageResource(R.drawable.btn_help_normal);

            } else {
                Animation bottomToUp = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.bottom_to_up_anim);
                textureOptionView.startAnimation(bottomToUp);
                showViewTree(texturesContainer);
                textureOptionView.setVisibility(View.VISIBLE);
                textButton.setImageResource(R.drawable.btn_text_normal);
                drawButton.setImageResource(R.drawable.btn_draw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_selected);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                helpButton.setImageResource(R.drawable.btn_help_normal);
            }
            borderButton.setImageResource(R.drawable.btn_adjust_normal);

            break;
        }

        case R.id.imageViewSticker: {
            stickerView.setFreeHandDrawMode(false);
            bottomMenuHolder.setVisibility(View.GONE);
            // Clears any running texture animation first, so its end callback cannot hide the
            // panel later.
            textureOptionView.clearAnimation();
            textureOptionView.setVisibility(View.GONE);
            freeHandTopBar.setVisibility(View.GONE);
            bottomMenuHolder.setVisibility(View.GONE);
            textButton.setImageResource(R.drawable.btn_text_normal);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
            textureButton.setImageResource(R.drawable.btn_texture_normal);
            stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            helpButton.setImageResource(R.drawable.btn_help_normal);
            borderButton.setImageResource(R.drawable.btn_adjust_normal);

            textButton.setImageResource(R.drawable.btn_text_normal);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
            textureButton.setImageResource(R.drawable.btn_texture_normal);
            stickerButton.setImageResource(R.drawable.btn_stickers_selected);
            helpButton.setImageResource(R.drawable.btn_help_normal);

            Intent intent = new Intent(this, StickerCategoryActivity.class);
            intent.putExtra("back_button", R.drawable.selector_back);
            intent.putExtra("done_button", R.drawable.selector_done);
            intent.putExtra("top_bar", R.drawable.bg_bottomicons);
            startActivityForResult(intent, stickerRequestCode);
            break;
        }

        case R.id.imageViewborder:
            freeHandTopBar.setVisibility(View.GONE);
            textureOptionView.setVisibility(View.GONE);
            stickerView.setFreeHandDrawMode(false);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
            textureButton.setImageResource(R.drawable.btn_texture_normal);
            stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            borderButton.setImageResource(R.drawable.btn_adjust_selected);
            helpButton.setImageResource(R.drawable.btn_help_normal);

            // Closing sets GONE only when the slide-down animation ends, so the menu stays visible
            // while it moves.
            if (bottomMenuHolder.isShown()) {
                Animation upToBottom = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.grid_collage_top_to_bottom_anim);

                upToBottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomMenuHolder.setVisibility(View.GONE);
                    }
                });
                bottomMenuHolder.startAnimation(upToBottom);
                drawButton.setImageResource(R.drawable.btn_draw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                borderButton.setImageResource(R.drawable.btn_adjust_normal);
            } else {
                drawButton.setImageResource(R.drawable.btn_draw_normal);
                textureButton.setImageResource(R.drawable.btn_texture_normal);
                stickerButton.setImageResource(R.drawable.btn_stickers_normal);
                borderButton.setImageResource(R.drawable.btn_adjust_selected);
                bottomMenuHolder.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.grid_collage_bottom_to_up_anim));
                bottomMenuHolder.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.imageView3DOption: {
            bottomMenuHolder.setVisibility(View.GONE);
            freeHandTopBar.setVisibility(View.GONE);
            textureOptionView.setVisibility(View.GONE);
            borderButton.setImageResource(R.drawable.btn_adjust_normal);
            // Flips the view's 3D flag; stickers placed later read it through is3DEnabled.
            if (stickerView.is3DEnabled()) {
                stickerView.set3DEnabled(false);
                threeDButton.setImageResource(R.drawable.btn_3d_normal);
            } else {
                stickerView.set3DEnabled(true);
                threeDButton.setImageResource(R.drawable.btn_3d_selected);
            }
            break;
        }
        case R.id.image_view_save: {
            bottomMenuHolder.setVisibility(View.GONE);
            freeHandTopBar.setVisibility(View.GONE);
            textureOptionView.setVisibility(View.GONE);
            bottomMenuHolder.setVisibility(View.GONE);
            textButton.setImageResource(R.drawable.btn_text_normal);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
            textureButton.setImageResource(R.drawable.btn_texture_normal);
            stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            helpButton.setImageResource(R.drawable.btn_help_normal);
            borderButton.setImageResource(R.drawable.btn_adjust_normal);

            // An empty collage is not saved and a toast is shown instead. Draw mode is turned off
            // before capture.
            if (stickerView.getImages().size() > 0) {
                stickerView.setFreeHandDrawMode(false);
                // buttonsHidden is set only while the collage is drawn into the bitmap and cleared
                // right after, so the editor shows its buttons again. SaveCollageTask receives
                // that bitmap.
                stickerView.buttonsHidden = true;
                Bitmap bitmap = captureCollage();
                stickerView.buttonsHidden = false;
                new SaveCollageTask(this, bitmap).execute();
            } else {
                Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
            }
            break;
        }

        case R.id.imageViewBrushSize: {
            // Brush, undo and redo all turn draw mode on before acting, so they work even after
            // another tool turned it off.
            stickerView.setFreeHandDrawMode(true);
            toggleBrushPanel();
            break;
        }
        case R.id.imageViewUndoClick: {
            stickerView.setFreeHandDrawMode(true);
            stickerView.undo();
            break;
        }
        case R.id.imageViewRedoClick: {
            stickerView.setFreeHandDrawMode(true);
            stickerView.redo();
            break;
        }
        case R.id.imageViewDoneClick: {
            stickerView.setFreeHandDrawMode(false);
            bottomMenuHolder.setVisibility(View.GONE);

            // Done turns draw mode off and hides the free-hand bar, showing the main top bar
            // again.
            if (freeHandTopBar.isShown()) {
                topBar.setVisibility(View.VISIBLE);
                freeHandTopBar.setVisibility(View.GONE);
            }

            textButton.setImageResource(R.drawable.btn_text_normal);
            drawButton.setImageResource(R.drawable.btn_draw_normal);
            textureButton.setImageResource(R.drawable.btn_texture_normal);
            stickerButton.setImageResource(R.drawable.btn_stickers_normal);
            helpButton.setImageResource(R.drawable.btn_help_normal);
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        context = this;

        saveDialog = new ProgressDialog(context);
        saveDialog.setMessage(getString(R.string.saving_image));
        saveDialog.setCancelable(false);
        // The effects directory is created up front if it does not exist.
        cacheDir = new File(Templates.effectsDirectory);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        collageHelper = new CollageHelper(this);
        frameType = 0;
        Bundle extras = getIntent().getExtras();
        if ((extras != null) && extras.containsKey("frame")) {
            frameType = extras.getInt("frame");
        }
        if ((extras != null) && extras.containsKey("frame_text")) {
            frameTextResId = extras.getInt("frame_text");
        }

        // frameIndex is resolved here from the "frame" extra, or from 0 when it is missing, and
        // FrameSetupTask uses it to load the template.
        frameIndex = indexOfTemplate(frameType);
        File file = new File(Templates.cacheDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The "frame" extra alone decides between frame mode and free-collage mode.
        if ((extras != null) && extras.containsKey("frame")) {
            frameType = extras.getInt("frame");
            hasFrame = true;
            isFreeCollage = false;
        } else {
            hasFrame = false;
            isFreeCollage = true;
        }

        stickerView = (StickerView) findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);
        stickerView.setOnButtonClickListener(this);
        borderButton = (ImageView) findViewById(R.id.imageViewborder);
        bottomMenuHolder = (LinearLayout) findViewById(R.id.bottom_adjust_menu_holder);

        // The seek bars are set up right after the StickerView is found, because their listeners
        // use it.
        initSeekBars();

        textButton = (ImageView) findViewById(R.id.imageViewAddText);

        drawButton = (ImageView) findViewById(R.id.imageViewDrawFreehand);

        textureButton = (ImageView) findViewById(R.id.image_view_edit);

        stickerButton = (ImageView) findViewById(R.id.imageViewSticker);

        helpButton = (ImageView) findViewById(R.id.imageViewhelplayout);

        threeDButton = (ImageView) findViewById(R.id.imageView3DOption);

        textureOptionView = findViewById(R.id.teture_option);
        texturesContainer = (LinearLayout) findViewById(R.id.containerTextures);
        // The tiles are built before the panel is hidden, and texturesContainer must already be
        // found.
        populateTextureCategories();
        textureOptionView.setVisibility(View.GONE);
        textureButton.setImageResource(R.drawable.btn_texture_normal);
        topBar = (LinearLayout) findViewById(R.id.layouttopBar);

        freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        // A provisional size; the layout listener replaces it with the StickerView's measured
        // size.
        screenSize = getDisplaySize(d);

        collageDialog = new ProgressDialog(this);
        collageDialog.setTitle(getString(R.string.please_wait));
        collageDialog.setCancelable(false);
        collageDialog.setMessage(getString(R.string.creating_collage));

        /* Scale factor */
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayDensity = metrics.density;

        // The default brush takes its colour from ColorPrefs and its opacity from that colour's
        // alpha, with fixed size and hardness of 15.
        DrawingObjectBuilder objectBuilder = new DrawingObjectBuilder();
        objectBuilder.setColor(ColorPrefs.getColor(this));
        objectBuilder.setSize(15.0f);
        objectBuilder.setHardness(15.0f);
        objectBuilder.setStyleId(BrushStyles.DEFAULT_STYLE);
        objectBuilder.setOpacity(Color.alpha(ColorPrefs.getColor(this)));
        stickerView.setDrawingObject(objectBuilder);
        stickerView.invalidate();
        // The StickerView has no size until its first layout pass, so every step that needs
        // screenSize waits for this callback.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so this setup runs only once; a second pass would
                // start another FrameSetupTask.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int stickerWidth = stickerView.getMeasuredWidth();
                int stickerHeight = stickerView.getMeasuredHeight();
                StickerActivity.this.screenSize = new Point(stickerWidth, stickerHeight);

                Bitmap bitmap = loadBitmap(R.drawable.btn_add_normal, false);

                // Only a framed collage gets the template background and the overlay bitmap from
                // frameTextResId.
                if (frameType != 0) {
                    Bitmap background = loadBitmap(R.drawable.gridtemplate_five_photo_1_1, true);
                    stickerView.setBitmap(background);
                    Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), frameTextResId);
                    stickerView.setOverlayBitmap(overlayBitmap);
                    stickerView.invalidate();
                }
                // A random texture is drawn behind the collage until the user picks one.
                textureResId = StickerActivity.pickRandom(Templates.textureIds);

                Bitmap texture = createTextureBitmap(textureResId);

                stickerView.setTexture(texture);
                stickerView.invalidate();

                stickerView.setAddButtonSource(frameType, bitmap, screenSize);

                // Started last, after screenSize holds the measured view size, which its arrange
                // call reads.
                new FrameSetupTask().execute();
            }
        });

        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the image cache's memory and disk stores and closes it when the screen is
        // destroyed; addStickers reads sticker bitmaps from this cache.
        ImageCacheManager.getInstance().clearMemory();
        ImageCacheManager.getInstance().clearDisk();
        ImageCacheManager.getInstance().close();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        helpButton.setImageResource(R.drawable.btn_help_normal);

        super.onResume();
    }

    /**
     * Loads the chosen photos off the UI thread and adds them to the view in onPostExecute, where
     * touching the view is allowed.
     */
    class CollageImageLoadTask extends AsyncTask<Void, Void, Integer> {
        // Built off the UI thread and added to the view in onPostExecute
        private ArrayList<Sticker> stickers = new ArrayList<Sticker>();

        @Override
        protected Integer doInBackground(Void... params) {
            // A null path list adds nothing yet still returns success; isFreeCollage becomes true
            // only when paths exist.
            if (selectedImagePaths != null) {
                isFreeCollage = true;
                try {
                    // Each photo is loaded at 300x300 as the load size.
                    int width = 300;
                    int height = 300;
                    Bitmap bitmap;
                    Sticker sticker;
                    Resources resources = getResources();
                    for (int i = 0; i < (selectedImagePaths.size()); i++) {
                        bitmap = BitmapUtils.loadScaledBitmap(getBaseContext(), selectedImagePaths.get(i), width,
                                height);
                        sticker = new Sticker(bitmap, resources);
                        sticker.setLabel(selectedImagePaths.get(i));
                        sticker.setEditable(false);
                        sticker.setLocked(true);
                        // Free-collage stickers get a random place and scale, unlike the frame
                        // case, which fits path bounds.
                        sticker.reload(resources);
                        stickers.add(sticker);
                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    // Any failure while loading discards the whole batch; onPostExecute then shows
                    // a toast and finishes the screen.
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog shown in onPreExecute is dismissed before the outcome is handled.
            if (collageDialog != null) {
                collageDialog.dismiss();
            }

            if (result == 0) {
                Toast.makeText(StickerActivity.this, R.string.unable_to_create_collage, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                for (Sticker sticker : stickers) {
                    stickerView.addImage(sticker);
                }
                stickerView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            collageDialog.show();
        }

    }

    private class FrameSetupTask extends AsyncTask<Void, Void, Void> {

        private ProcessDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            // The template id is turned into its resource name and back into an id of the drawable
            // type in this package before ImageResourceHelper loads it.
            String resourceName = getResources().getResourceName(Templates.templateIds[frameIndex]);
            int id = getResources().getIdentifier(resourceName, "drawable", getPackageName());
            ImageResourceHelper.loadResource(StickerActivity.this, id);
            // Arranges the template using screenSize, which must already hold the measured view
            // size, together with the fixed values 480 and 600.
            collageHelper.arrange(StickerActivity.this.screenSize.x, StickerActivity.this.screenSize.y, 480.0f, 600.0f);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Turns the arranged paths into add buttons on the UI thread, then dismisses the
            // dialog.
            applyFramePaths();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The shared path list is cleared on the UI thread before the background arrange runs,
            // so paths from an earlier setup are not mixed in.
            FramePathStore.framePaths.clear();
            if (progressDialog == null) {
                progressDialog = new ProcessDialog(StickerActivity.this);
            }
            super.onPreExecute();
        }
    }
}
