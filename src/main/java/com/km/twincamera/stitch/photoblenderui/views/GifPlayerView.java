/*
 * Plays an animated image from a raw resource in place of the ImageView's normal content.
 * setGifResource decodes the resource into a Movie and starts playback. onMeasure picks scale
 * factors from the parent's limits and the scale type, onLayout centres the scaled movie, and
 * onDraw draws the frame for the elapsed time and then invalidates itself so it keeps redrawing.
 * Setting an ordinary drawable, resource or URI stops playback.
 */
package com.km.twincamera.stitch.photoblenderui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.km.twincamera.stitch.sidebyside.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifPlayerView extends ImageView {

    private int scaledWidth;
    private int scaledHeight;
    private float offsetX;
    private float offsetY;
    boolean playing = false;
    private InputStream movieStream = null;
    private Movie movie = null;
    private long movieStart = 0;
    private GifScaleType scaleType = GifScaleType.FIT_CENTER;
    private float scaleY = 1;
    private float scaleX = 1;
    Paint paint;

    public GifPlayerView(Context context) {
        super(context);
    }

    public GifPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Copies whatever remains in the stream; an IOException ends the copy and returns the bytes
     * read so far.
     */
    private static byte[] readAllBytes(InputStream in) {
        ByteArrayOutputStream result = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];

        try {
            for (int l; (l = in.read(buffer)) >= 0; )
                result.write(buffer, 0, l);
        } catch (IOException x) {

        }

        return result.toByteArray();
    }

    /**
     * Clears any bitmap and switches to software rendering before decoding. If stream decoding
     * throws, the stream is read into a byte array and decoded again, and the stream is closed
     * either way. The paint is created here, and onDraw uses it only while playing is true, which
     * this method sets.
     */
    public void setGifResource(int resId, GifScaleType scale) {
        setImageBitmap(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.scaleType = scale;
        playing = true;
        movieStream = getContext().getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(movieStream);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] allData = readAllBytes(movieStream);
            movie = Movie.decodeByteArray(allData, 0, allData.length);
        }
        IoUtils.close(movieStream);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (playing) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            if (movie != null) {
                paint.setAntiAlias(true);
                int dur = movie.duration();
                // A zero duration would make the modulo below divide by zero, so one second is
                // used instead.
                if (dur == 0) {
                    dur = 1000;
                }
                // The start time is fixed at the first drawn frame; for example, 2500 ms later
                // with a 1000 ms movie, the frame at 500 ms is shown.
                int relTime = (int) ((now - movieStart) % dur);
                movie.setTime(relTime);
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.scale(scaleX, scaleY);
                // The canvas is scaled, so the offsets are divided by the scale to land at offsetX
                // and offsetY in view pixels; an offset of 50 with scale 2 is drawn at 25 scaled
                // units.
                movie.draw(canvas, offsetX / scaleX, offsetY / scaleY);
                canvas.restore();
                // Asking for another draw right away keeps the animation running for as long as
                // playing stays true.
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie within the actual view size; the offset is zero when the parent
        // accepted the measured size.
        offsetX = (getWidth() - scaledWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with limits of 1000 by 400 and a 200 by 100 movie, scx is 5 and scy is 4.
        // FIT_CENTER uses 4 for both and measures 800 by 400, STREACH_TO_FIT measures 1000 by 400,
        // and AS_IS measures 200 by 100. An unspecified dimension keeps a factor of 1.
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            float scx = 1;
            // The factor is the available size divided by the movie size, so an oversized movie
            // is shrunk to fit and a smaller one enlarged.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maxX = MeasureSpec.getSize(widthMeasureSpec);
                scx = maxX / (float) movieWidth;

            }
            float scy = 1;
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maxY = MeasureSpec.getSize(heightMeasureSpec);
                scy = maxY / (float) movieHeight;
            }
            switch (scaleType) {
                case FIT_CENTER:
                    scaleX = scaleY = Math.min(scy, scx);
                    break;
                case STREACH_TO_FIT:
                    scaleX = scx;
                    scaleY = scy;
                    break;
                case AS_IS:
                    scaleX = 1;
                    scaleY = 1;
                    break;
            }
            scaledWidth = (int) (movieWidth * scaleX);
            scaledHeight = (int) (movieHeight * scaleY);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        playing = false;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        playing = false;
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        playing = false;
        super.setImageURI(uri);
    }

    public enum GifScaleType {
        FIT_CENTER, STREACH_TO_FIT, AS_IS
    }
}
