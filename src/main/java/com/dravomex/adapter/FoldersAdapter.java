/*
 * Shows folders in row_folder rows with the name and a count taken from the video_count plural
 * resource, so the word form follows the number, as in "Zoo 1 video".
 */
package com.dravomex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravomex.R;
import com.dravomex.gettersetter.Folder;

import java.util.List;

public class FoldersAdapter extends SelectableAdapter<Folder> {

    public FoldersAdapter(Context context, List<Folder> folders) {
        super(context, folders, R.layout.row_folder);
    }

    /**
     * The count is passed twice: once to choose the plural form and once as the format argument.
     */
    @Override
    void bind(View row, Folder folder) {
        ((TextView) row.findViewById(R.id.folder_name)).setText(folder.getName());
        ((TextView) row.findViewById(R.id.total_videos)).setText(context.getResources()
                .getQuantityString(R.plurals.video_count, folder.getTotalVideos(), folder.getTotalVideos()));
    }
}
