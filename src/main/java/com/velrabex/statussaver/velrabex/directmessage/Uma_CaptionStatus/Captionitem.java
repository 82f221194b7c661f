/*
 * Reads the caption strings from the status_captions array resource in onCreate and shows them
 * through a plain ArrayAdapter row layout. A tap sends the caption at that position as plain text
 * through the system share chooser.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_CaptionStatus;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrabex.statussaver.velrabex.directmessage.R;

/**
 * Lists ready-made status captions; tapping one shares its text.
 */
public class Captionitem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captionitem);
        // Final so the click lambda can index it; the adapter shows this same array, so a list
        // position is always a valid index here.
        final String[] captions = getResources().getStringArray(R.array.status_captions);
        ListView captionList = findViewById(R.id.captionList);
        captionList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, captions));
        captionList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, captions[position]);
            // createChooser makes the system show its app picker on each tap instead of using a
            // remembered default.
            startActivity(Intent.createChooser(intent, getString(R.string.strShareVia)));
        });
    }
}
