/*
 * Plays a video from the URL in the VIDEO_URL intent extra, with standard media controls anchored
 * to the video view, and starts playback as soon as the activity is created.
 */
package com.ma.chatbot.core.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ma.chatbot.core.R;

public class VideoViewActivity extends AppCompatActivity {
    private static final String TAG = VideoViewActivity.class.getSimpleName();

    public static final String VIDEO_URL = "VIDEO_URL";

    private VideoView mVideoView;
    private String mVideoURL;
    private MediaController mMediaControl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        // The extra must be present, because Uri.parse throws a NullPointerException when given
        // null.
        mVideoURL = getIntent().getStringExtra(VIDEO_URL);

        mVideoView = findViewById(R.id.video_view);
        mVideoView.setVideoURI(Uri.parse(mVideoURL));
        mMediaControl = new MediaController(this);
        mMediaControl.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaControl);
        // start() may be called before the stream is prepared; VideoView begins playback once
        // preparation finishes.
        mVideoView.start();
    }
}
