/*
 * Builds a single playback screen from intent extras: a back button that finishes the activity, a
 * date caption formatted from the timestamp, and a VideoView with standard media controls that
 * starts playing at once.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrabex.statussaver.velrabex.directmessage.R;

/**
 * Plays the video or GIF file given in the "video" extra, with its date ("timedate", ms) above it.
 */
public class VideoActivityWhats extends AppCompatActivity {
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_video);
        findViewById(R.id.pri_back).setOnClickListener(v -> finish());
        // A missing "timedate" extra reads as 0, which formats as the epoch start in the device's
        // time zone rather than failing.
        long time = getIntent().getLongExtra("timedate", 0);
        ((TextView) findViewById(R.id.video_date)).setText(DateFormat.format("dd MMM yyyy, HH:mm", time));
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("video"));
        videoView.start();
    }
}
