package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.galsavel.AppHost;
import com.galsavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
}
