/*
 * Robolectric tests for the video screen, which plays the "url" extra in its VideoView while a
 * loading dialog shows. The first test checks that the address reaches the view, playback is
 * started and the dialog is up. The second calls the view's error and prepared listeners directly
 * and checks that each one closes the dialog.
 */
package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.galsavel.AppHost;
import com.galsavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void playsTheGivenAddressWithTheLoadingDialog() {
        String url = "http://127.0.0.1:8089/videos/neck-stretch.mp4";
        VideoPlayActivity player = AppHost.launch(VideoPlayActivity.class, new Intent().putExtra("url", url));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLoadingDialogClosesWhenThePlayerFailsOrIsPrepared() throws Exception {
        String url = "http://127.0.0.1:8089/videos/missing.mp4";
        VideoPlayActivity player = AppHost.launch(VideoPlayActivity.class, new Intent().putExtra("url", url));
        // Called by hand with an unknown-error code, as the platform would report a failed stream.
        shadowOf((VideoView) player.findViewById(R.id.video)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A stream the player prepares but that never reports a video size, as one with no video track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer prepared = new MediaPlayer();
        prepared.setDataSource(url);
        prepared.prepare();
        // A fresh screen, since the first one's dialog is already closed; getLatestDialog now
        // refers to this one's dialog.
        player = AppHost.launch(VideoPlayActivity.class, new Intent().putExtra("url", url));
        shadowOf((VideoView) player.findViewById(R.id.video)).getOnPreparedListener().onPrepared(prepared);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
