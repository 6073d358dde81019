/*
 * Lays out the player view and starts its initialization with this activity as listener; the
 * player then calls back either onInitializationSuccess, which loads the id from the starting
 * intent, or onInitializationFailure, which shows the result's error dialog.
 */
package com.elvafen.iftarrecipes.activities;

import android.os.Bundle;

import com.elvafen.iftarrecipes.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the video whose id VideosList hands on as the extra "KEY_VIDEO_ID".
 */
public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube);

        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Only a fresh player loads the video; a restored one is left as it came back.
        if (!wasRestored) {
            player.loadVideo(getIntent().getStringExtra("KEY_VIDEO_ID"));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        errorReason.getErrorDialog(this, 1).show();
    }
}
