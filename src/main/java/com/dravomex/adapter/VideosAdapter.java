/*
 * Shows videos in row_video rows: the title, the duration from Video.getDuration and the size in
 * binary units from getSizeReadable. A ten byte, one second video titled a reads "a 0:01 10 B".
 */
package com.dravomex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravomex.R;
import com.dravomex.gettersetter.Video;

import java.util.List;

public class VideosAdapter extends SelectableAdapter<Video> {

    public VideosAdapter(Context context, List<Video> videos) {
        super(context, videos, R.layout.row_video);
    }

    @Override
    void bind(View row, Video video) {
        ((TextView) row.findViewById(R.id.video_title)).setText(video.getTitle());
        ((TextView) row.findViewById(R.id.video_duration)).setText(video.getDuration());
        ((TextView) row.findViewById(R.id.video_size)).setText(video.getSizeReadable());
    }
}
