/*
 * Plays the video whose address arrives in the intent's url extra in a single VideoView. Playback
 * is requested right away and a loading dialog covers the wait. The error and prepared callbacks
 * both hide the dialog, and the prepared callback also starts the player and restarts it on each
 * size change.
 */
package com.galsavel.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.galsavel.R;
import com.galsavel.utility.Neuro_Utils;

public class VideoPlayActivity extends AppCompatActivity {
    VideoView videoView;
    String videoUrl;
    Neuro_Utils utils;

    Uri videoUri;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        utils = new Neuro_Utils(this);
        videoView = findViewById(R.id.video);


        Intent intent = getIntent();
        if (intent != null) {
            videoUrl = intent.getStringExtra("url");
        }
        videoUri = Uri.parse(videoUrl);

        videoView.setVideoURI(videoUri);

        videoView.requestFocus();
        // Calling start before the media is prepared only records the request; VideoView begins
        // playback once preparation finishes.
        videoView.start();
        // The loading dialog stays up until the player is prepared or fails, which hides it below.
        utils.showDialog();

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                utils.hideDialog();
                // false lets the VideoView show its own "can't play this video" message.
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                utils.hideDialog();
                mp.start();
                // Each reported size change, such as when a stream's dimensions first become
                // known, hides the dialog again and calls start. A player that is already playing
                // simply keeps playing.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        utils.hideDialog();
                        mp.start();
                    }
                });
            }
        });
    }
}
