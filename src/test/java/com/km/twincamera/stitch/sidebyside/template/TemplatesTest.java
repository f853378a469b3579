/*
 * Checks that Templates.getTemplateBounds reads a raw template resource into rows of four numbers,
 * one row per slot, and returns null for an id that is not a template, here a drawable.
 */
package com.km.twincamera.stitch.sidebyside.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.km.twincamera.stitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @Test
    public void boundsAreTheTemplateSlotsAndNullForOtherIds() {
        float[][] slots = Templates.getTemplateBounds(R.raw.gridtemplate_two_photo_6);
        assertEquals(2, slots.length);
        assertArrayEquals(new float[] {239, 447, 456, 282}, slots[1], 0f);
        assertEquals(124f, Templates.getTemplateBounds(R.raw.gridtemplate_two_photo_1)[0][0], 0f);
        assertNull(Templates.getTemplateBounds(R.drawable.texture_1));
    }
}
