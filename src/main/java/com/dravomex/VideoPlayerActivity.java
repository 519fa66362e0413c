/*
 * Plays a list of videos in a VideoView with the standard media controls, taking the list and the
 * start position from the "video_info" bundle extra. The completion listener advances index and
 * calls play again, so index is the only playback state. The title bar always shows the current
 * video's title.
 */
package com.dravomex;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravomex.gettersetter.Video;

import java.util.List;

/**
 * Plays the video at "video_index" of "video_list", then each next one, and finishes after the
 * last.
 */
public class VideoPlayerActivity extends Activity {
    private List<Video> videos;
    private int index;
    private VideoView videoView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle videoInfo = getIntent().getBundleExtra("video_info");
        // The list comes back as the Serializable it was stored as, so this cast is unchecked.
        videos = (List<Video>) videoInfo.getSerializable("video_list");
        index = videoInfo.getInt("video_index");
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                index++;
                // Example: three videos started at index 1 play indexes 1 and 2, and the second
                // completion reaches 3 and finishes the activity.
                if (index < videos.size()) {
                    play();
                } else {
                    finish();
                }
            }
        });
        play();
    }

    private void play() {
        getActionBar().setTitle(videos.get(index).getTitle());
        videoView.setVideoPath(videos.get(index).getData());
        videoView.start();
    }
}
