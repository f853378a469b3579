// Stand-in for the drawonphotolib library's ColorPickerDialog, which can't be had here: a panel
// (not a window) of colours, a size bar and brush styles that reports each choice.
package com.km.drawonphotolib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.drawonphotolib.brushes.DrawingObjectBuilder;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.settings.BrushSettings;

public class ColorPickerDialog {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA};
    // In BrushStyles id order.
    private static final String[] STYLE_NAMES = {"Marker", "Pen", "Chalk", "Crayon", "Sponge", "Wash", "Pattern",
            "Ink", "Calligraphy", "Air", "Glow", "Spiral", "Sketch", "Stripe", "Dot", "Plain", "Ribbon", "Bristle"};

    private final Activity activity;
    private final Listener listener;
    private final BrushStyleListener brushStyleListener;
    private int color, opacity = 255, size = 15, hardness, styleId = BrushStyles.DEFAULT_STYLE;
    private View view;
    private boolean showing;

    // StickerActivity passes true as the third argument; this panel has no use for it.
    public ColorPickerDialog(Activity activity, int color, boolean unused, Listener listener,
            BrushStyleListener brushStyleListener, BrushSettings settings) {
        this.activity = activity;
        this.color = color;
        this.listener = listener;
        this.brushStyleListener = brushStyleListener;
        if (settings != null) {
            this.color = settings.getColor();
            opacity = settings.getOpacity();
            size = settings.getSize();
            hardness = settings.getHardness();
            styleId = settings.getStyleId();
        }
    }

    public View createView() {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.DKGRAY);
        LinearLayout swatches = new LinearLayout(activity);
        for (int swatch : COLORS) {
            View button = new View(activity);
            button.setBackgroundColor(swatch);
            // A new colour keeps the brush's opacity.
            button.setOnClickListener(v -> choose(opacity << 24 | swatch & 0xFFFFFF, size, styleId));
            swatches.addView(button, new LinearLayout.LayoutParams(0, 96, 1));
        }
        panel.addView(swatches);
        SeekBar sizeBar = new SeekBar(activity);
        sizeBar.setMax(100);
        sizeBar.setProgress(size);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                choose(color, progress, styleId);
            }
            public void onStartTrackingTouch(SeekBar bar) {}
            public void onStopTrackingTouch(SeekBar bar) {}
        });
        panel.addView(sizeBar);
        LinearLayout styles = new LinearLayout(activity);
        for (int i = 0; i < STYLE_NAMES.length; i++) {
            int style = i;
            Button button = new Button(activity);
            button.setText(STYLE_NAMES[i]);
            button.setOnClickListener(v -> choose(color, size, style));
            styles.addView(button);
        }
        Button close = new Button(activity);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> dismiss());
        styles.addView(close);
        HorizontalScrollView scroller = new HorizontalScrollView(activity);
        scroller.addView(styles);
        panel.addView(scroller);
        view = panel;
        return view;
    }

    private void choose(int color, int size, int styleId) {
        this.color = color;
        this.size = size;
        this.styleId = styleId;
        listener.onColorSelected(this, color);
        DrawingObjectBuilder builder = new DrawingObjectBuilder();
        builder.setColor(color);
        builder.setOpacity(Color.alpha(color));
        builder.setSize(size);
        builder.setHardness(hardness);
        builder.setStyleId(styleId);
        brushStyleListener.onStickerSelected(builder);
    }

    public void show() {
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        showing = false;
        listener.onDismiss(this);
    }

    public interface Listener {
        void onDismiss(ColorPickerDialog dialog);

        void onColorSelected(ColorPickerDialog dialog, int color);
    }
}
