// Stand-in for the textartlib library's TextArtLibActivity, which can't be had here: renders the
// typed text in the EXTRA_TITLE_COLOR colour to a PNG just large enough and returns its path in
// "textimgurl"; an empty text returns nothing.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        screen.addView(input);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.length() > 0) {
                try {
                    setResult(RESULT_OK, new Intent().putExtra("textimgurl", render(text)));
                } catch (IOException e) {
                    Log.e("TextArt", "Could not write the text picture", e);
                }
            }
            finish();
        });
        screen.addView(confirm);
        setContentView(screen);
    }

    private String render(String text) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(96);
        paint.setColor(getIntent().getIntExtra(TextArtExtras.EXTRA_TITLE_COLOR, Color.BLACK));
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)), metrics.bottom - metrics.top,
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        File file = new File(getCacheDir(), "textart" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
