/*
 * Checks the link builder screen, which makes four WhatsApp links from a country code, a number
 * and an optional message. open fills the fields and presses the generate button, and text reads
 * back each link. The tests then copy one link and share another, and check which link cards are
 * hidden when the message or the number is empty.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectWhatsCreateLinkActivityTest {

    /**
     * The looper is run before the fields are filled, and WALink is clicked last, so the links are
     * built from the filled values.
     */
    private DirectWhatsCreateLinkActivity open(String number, String message) {
        DirectWhatsCreateLinkActivity activity = Robolectric.buildActivity(DirectWhatsCreateLinkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CountryCodePicker) activity.findViewById(R.id.CodePicker)).setCountryForPhoneCode(91);
        ((EditText) activity.findViewById(R.id.number)).setText(number);
        ((EditText) activity.findViewById(R.id.messagetxt)).setText(message);
        activity.findViewById(R.id.WALink).performClick();
        return activity;
    }

    /**
     * Returns the shown text of the TextView with the given id, as a plain String.
     */
    private String text(DirectWhatsCreateLinkActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void generatesLinksThenCopiesAndShares() {
        DirectWhatsCreateLinkActivity activity = open("9876543210", "Hi there?");

        // 91 + 9876543210 gives phone 919876543210; the wa.me and api.whatsapp.com forms each come
        // without and with the message.
        assertEquals("https://wa.me/919876543210", text(activity, R.id.textWALink1));
        // "Hi there?" becomes "Hi+there%3F": the space is encoded as "+" and "?" as "%3F", so the
        // text cannot end the query early.
        assertEquals("https://wa.me/919876543210?text=Hi+there%3F", text(activity, R.id.textWALink2));
        assertEquals("https://api.whatsapp.com/send?phone=919876543210", text(activity, R.id.textWALink3));
        assertEquals("https://api.whatsapp.com/send?phone=919876543210&text=Hi+there%3F", text(activity, R.id.textWALink4));
        // cardView_6 holds a link with text, so it shows only when a message was given.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardView_6).getVisibility());

        // Copy button 2 puts link 2, the one with text, on the clipboard and confirms it with a
        // toast.
        activity.findViewById(R.id.imageCopy2).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://wa.me/919876543210?text=Hi+there%3F", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Link", ShadowToast.getTextOfLatestToast());

        // Share button 3 sends link 3 as plain text through ACTION_SEND.
        activity.findViewById(R.id.imageShare3).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://api.whatsapp.com/send?phone=919876543210", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyMessageHidesTextLinks() {
        DirectWhatsCreateLinkActivity activity = open("9876543210", "");

        assertEquals("https://wa.me/919876543210", text(activity, R.id.textWALink1));
        // Both cards whose links carry the text are hidden when the message is empty, while the
        // plain link is still built.
        assertEquals(View.GONE, activity.findViewById(R.id.cardView_4).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardView_6).getVisibility());
    }

    @Test
    public void emptyNumberShowsErrorAndNoLinks() {
        DirectWhatsCreateLinkActivity activity = open("", "Hi");

        // An empty number sets an error on the field, builds no links and hides the cards.
        assertEquals("Please enter Number", ((EditText) activity.findViewById(R.id.number)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cardView_3).getVisibility());
        assertEquals("", text(activity, R.id.textWALink1));
        // Sharing an empty link starts nothing.
        activity.findViewById(R.id.imageShare1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
