/*
 * Builds each row in code as a vertical LinearLayout with a title and a details line, bound from
 * the same clip maps that VideoURLManager plays. A tap asks the manager to play the clip at the
 * row's current position. setHighlightPosition moves the background highlight by rebinding both
 * the old row and the new one.
 */
package com.elvinor.wyvideoplayer.fragments.adapters;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.scar.videoplayer.fragments.ScarVideoPlaylistFragment;
import com.elvinor.wyvideoplayer.VideoURLManager;

import java.util.ArrayList;
import java.util.HashMap;

/** The clips of a playlist: title, match and date, length; a tap plays one, the playing one is marked. */
public class VideoPlaylistItemAdapter extends RecyclerView.Adapter<VideoPlaylistItemAdapter.Row> {
    private final VideoURLManager manager;
    private final ArrayList<HashMap<String, Object>> playlist;
    private int highlight = -1;

    public VideoPlaylistItemAdapter(VideoURLManager manager, ArrayList<HashMap<String, Object>> playlist) {
        this.manager = manager;
        this.playlist = playlist;
    }

    static class Row extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;

        Row(LinearLayout view) {
            super(view);
            title = new TextView(view.getContext());
            details = new TextView(view.getContext());
            view.addView(title);
            view.addView(details);
        }
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(24, 16, 24, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new Row(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        HashMap<String, Object> item = playlist.get(position);
        // Clip length in seconds, vend minus vbegin. For example, vbegin 120 and vend 150 give 30,
        // which is then formatted as minutes and seconds.
        int length = Integer.parseInt("" + item.get("vend")) - Integer.parseInt("" + item.get("vbegin"));
        row.title.setText(item.get("timeOfEvent") == null ? "" + item.get("desc") : item.get("timeOfEvent") + " " + item.get("desc"));
        row.details.setText(join(item.get("subTitle"), item.get("topTitle"), ScarVideoPlaylistFragment.fromSecondsToMinSecStr(length)));
        // Set on every bind, because recycled rows would otherwise keep the highlight of another
        // position.
        row.itemView.setBackgroundColor(position == highlight ? Color.rgb(0xE3, 0xF2, 0xFD) : Color.TRANSPARENT);
        // Reads the adapter position at click time rather than the bound position, so the index
        // stays right after the list changes.
        row.itemView.setOnClickListener(v -> manager.requestVideoData(row.getAdapterPosition()));
    }

    private static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (part != null && !part.toString().isEmpty()) {
                // The separator goes only between non-empty parts: ("A", null, "0:30") becomes "A
                // · 0:30".
                text.append(text.length() == 0 ? "" : " · ").append(part);
            }
        }
        return text.toString();
    }

    @Override
    public int getItemCount() {
        return playlist.size();
    }

    public void setHighlightPosition(int position) {
        int old = highlight;
        highlight = position;
        // Rebinding the old row clears its highlight, so only one row is ever marked.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }
}
