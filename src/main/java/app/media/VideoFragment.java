/*
 * Hosts the ad video in a VideoView and ties its playback to the fragment's lifecycle and to the
 * setters called on it. onCreateView finds the ad, which is the set unit or else the one stored
 * for the placement argument. It then sizes the view, wires the completion, error and click
 * listeners, reports an impression and sets the source. onResume starts playback unless a
 * subscription form is shown, and onPause pauses it. The config and ad setters must run before
 * onCreateView to be used there, while player and callback are read only when their events fire.
 */
package app.media;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.valvozo.android.R;
import com.valvozo.android.ServiceLocator;

import java.io.File;

/**
 * Plays the video of an ad: the downloaded media file when there is one, else the media URL.
 * The end of the video reaches the callback's onComplete; a click on it, onDismiss.
 */
public class VideoFragment extends Fragment {
    /**
     * Key of the placement argument that newInstance stores and onCreateView reads when no ad was
     * set.
     */
    private static final String PLACEMENT = "placement";

    private VideoPlayer player;
    private Callback callback;
    private VideoConfig videoConfig;
    private AdResponse.AdUnit adData;
    /**
     * While true, onResume does not start playback, and setting it true also pauses at once.
     */
    private boolean subscriptionShown;
    private VideoView videoView;
    private View closeButton;

    public static VideoFragment newInstance(String placement) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(PLACEMENT, placement);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void setAdData(AdResponse.AdUnit adData) {
        this.adData = adData;
    }

    /**
     * Setting it false does not resume; playback starts again only on play or the next onResume.
     */
    public void setSubscriptionShown(boolean subscriptionShown) {
        this.subscriptionShown = subscriptionShown;
        if (subscriptionShown) {
            pause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.color_tv_layout_video, container, false);
        videoView = root.findViewById(R.id.vVideo);
        closeButton = root.findViewById(R.id.ivCloseButton);

        // Falls back to the ad stored under the placement. With nothing stored, adData stays null
        // and the view is returned with no source and no impression reported.
        if (adData == null) {
            AdResponse ad = ServiceLocator.ClientFactory.getInstance().getAdStorage()
                    .read(getArguments().getString(PLACEMENT));
            adData = ad != null ? ad.getMainItem() : null;
        }
        if (videoConfig != null) {
            // Fixed pixel size from the config, centered; without a config the layout's own params
            // stay.
            videoView.setLayoutParams(new FrameLayout.LayoutParams(videoConfig.getWidth(), videoConfig.getHeight(),
                    android.view.Gravity.CENTER));
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player != null) {
                    // Marked before the callback runs, so a callback that reads player.isCompleted
                    // already sees true.
                    player.markCompleted();
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        // A video that cannot play closes the ad as not watched.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.warn("Video ad could not be played");
                getActivity().getIntent().putExtra("adWatchedExtraKey", false);
                getActivity().finish();
                // Returning true tells MediaPlayer the error was handled, so the completion
                // listener is not called as well.
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        if (adData != null) {
            // Reported on each view creation, before playback starts, so a recreated view reports
            // again.
            ServiceLocator.ClientFactory.getInstance().getApiClient().reportImpression(adData);
            String file = adData.getMediaFile();
            // A downloaded file path wins; a null or empty path falls back to parsing the media
            // URL.
            videoView.setVideoURI(!TextUtils.isEmpty(file) ? Uri.fromFile(new File(file)) : Uri.parse(adData.getMediaUrl()));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!subscriptionShown) {
            play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses whenever the fragment leaves the foreground, and onResume starts it again unless
        // a subscription is shown.
        pause();
    }

    public void play() {
        // These control methods do nothing before onCreateView has set the view.
        if (videoView != null) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    // Frees the media player; play starts it again.
    public void release() {
        if (videoView != null) {
            videoView.suspend();
        }
    }

    // Shows the close button, which ends the ad.
    public void enableClose() {
        // Must follow onCreateView, which sets closeButton. The click finishes the activity
        // directly, without the callback's onDismiss.
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public interface Callback {
        void onComplete();

        void onDismiss();
    }
}
