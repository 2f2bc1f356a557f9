package com.veltalin.free.voluteonfree;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a premium video's url_video: the Premium of the "VIDEO" extra or, without one, the application's
 * selected video. "shouldStart" starts playback at once.
 */
public class ReproductorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reproductor);

        Premium video = (Premium) getIntent().getSerializableExtra("VIDEO");
        if (video == null) {
            video = ((EasyApplication) getApplication()).getSelectedVideo();
        }
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(video.getUrl_video()));
        if (getIntent().getBooleanExtra("shouldStart", false)) {
            videoView.start();
        }
    }
}
