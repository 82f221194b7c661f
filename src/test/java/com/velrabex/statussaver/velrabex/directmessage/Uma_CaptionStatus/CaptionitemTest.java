/*
 * Checks in Robolectric that the caption screen lists every string of the status_captions array
 * and that tapping a row shares that row's caption as plain text through a chooser. The expected
 * captions are read from the resources, so the test follows edits to the array.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_CaptionStatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptionitemTest {

    @Test
    public void listsCaptionsAndSharesTheTappedOne() {
        Captionitem activity = Robolectric.buildActivity(Captionitem.class).setup().get();
        String[] captions = activity.getResources().getStringArray(R.array.status_captions);
        ListView list = activity.findViewById(R.id.captionList);
        // populateItems creates the list's child views, so getChildAt(0) returns a row.
        shadowOf(list).populateItems();
        assertEquals(captions.length, list.getAdapter().getCount());
        assertEquals(captions[0], ((TextView) list.getChildAt(0)).getText().toString());

        // Position 2 makes the shared text prove it comes from the tapped row, not the first one.
        shadowOf(list).performItemClick(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(captions[2], send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
