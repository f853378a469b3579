// Stand-in for the gallerywithstickerlibrary library's GalleryTabActivity, which can't be had
// here: lists the device's pictures under the given title and returns the tapped one's "path".
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class GalleryTabActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE));
        screen.addView(title);
        ArrayList<String> paths = findPictures();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
            finish();
        });
        screen.addView(list);
        setContentView(screen);
    }

    // The jpg, jpeg and png files anywhere under the device's DCIM and Pictures folders.
    public static ArrayList<String> findPictures() {
        ArrayList<String> paths = new ArrayList<String>();
        addPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        addPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        return paths;
    }

    private static void addPictures(File folder, ArrayList<String> paths) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                addPictures(files[i], paths);
            } else if (files[i].getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                paths.add(files[i].getPath());
            }
        }
    }
}
