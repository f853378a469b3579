/*
 * Builds the activity named by the package's launcher intent, after checking that it is
 * AndroidCamera. It then walks the window's view tree depth-first into an indented text outline,
 * which is printed and must mention the camerapreview id.
 */
package com.km.twincamera.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does and prints what the first screen holds: the README's start
 * command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {

    @Test
    public void launcherOpensTheCameraScreen() {
        // This returns null when the manifest declares no launcher activity, and the next line
        // then fails with a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.km.twincamera.stitch");
        assertEquals(AndroidCamera.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its layout is
        // inflated and attached before the tree is read.
        Activity activity = Robolectric.buildActivity(AndroidCamera.class, launch).setup().get();
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", screen);
        System.out.println("Screen of " + launch.getComponent().getShortClassName() + ":\n" + screen);
        assertTrue(screen.toString().contains("camerapreview"));
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Returning here skips the hidden or gone view's whole subtree, not just its own line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ')
                    .append(view.getResources().getResourceEntryName(view.getId()));
            CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            out.append(label == null ? "" : " \"" + label + "\"").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent grows only below a printed view, so views without an id add no
                // nesting level.
                describe(((ViewGroup) view).getChildAt(i), view.getId() != View.NO_ID ? indent + "  " : indent, out);
            }
        }
    }
}
