/*
 * Lists team header rows and checkable player rows from one RowType list for choosing players.
 * Header rows show a team's name and image; player rows show name, role, birth year and a
 * checkbox. A user press on the checkbox and a tap on the row both report the player's id through
 * OnComplete.finished. The adapter never writes the checked state back to the model, so the next
 * bind shows whatever getChecked() returns.
 */
package com.elvinor.scar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvinor.scar.R;
import com.elvinor.scar.controls.events.OnComplete;
import com.elvinor.scar.models.PlayerSelectionModel;
import com.elvinor.scar.models.RowType;
import com.elvinor.scar.models.Team;
import com.elvinor.scar.utils.ImageUtils;
import com.elvinor.scar.utils.WyUtils;

import java.util.ArrayList;

public class PlayerSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TEAM_ROW = 1;
    private ArrayList<RowType> players;
    private OnComplete onCheckedChanged;

    /**
     * onCheckedChanged receives only the player's id, never the new checked state.
     */
    public PlayerSelectionAdapter(ArrayList<RowType> list, OnComplete onCheckedChanged) {
        this.players = list;
        this.onCheckedChanged = onCheckedChanged;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_player_selection, parent, false);

        if(viewType == TEAM_ROW){
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_image_title_centered, parent, false);
            return new HeaderViewHolder(v2);
        }

        return new RowViewHolder(v);
    }

    /**
     * Replaces the list reference, not its contents, and redraws every row.
     */
    public void updateList(ArrayList<RowType> newList) {
        players = newList;

        this.notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        return players.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RowType row = players.get(position);
        // Type 1 rows must be Team and all others PlayerSelectionModel, or the casts fail.
        if(row.getType() == TEAM_ROW){
            HeaderViewHolder header = (HeaderViewHolder) holder;
            final Team team = (Team) row;
            header.title.setText(team.getName());
            // The placeholder is set before the load so it shows until the image arrives.
            header.thumb.getHierarchy().setPlaceholderImage(R.drawable.team_placeholder);
            ImageUtils.loadFrescoImage(header.thumb, team.getImage());
        }else {
            final RowViewHolder v = (RowViewHolder) holder;
            final PlayerSelectionModel player = (PlayerSelectionModel) row;

            v.playerName.setText(player.getName());
            v.roleShortened.setText(player.getRole());

            String birthdate = WyUtils.INSTANCE.getYearOfBirth(player.getBirthdate(), true, false);
            v.yearDate.setText(birthdate);

            // A recycled holder still has the previous row's checkbox listener attached here;
            // setChecked fires it with isPressed() false, so the press check below keeps it from
            // reporting the old player's id.
            v.isPlayerSelected.setChecked(player.getChecked());

            // Handle checkbox selection; only react to user presses
            v.isPlayerSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(buttonView.isPressed()) {
                    onCheckedChanged.finished(player.getId());
                }
            });
            // Handle row selection
            v.itemView.setOnClickListener(view -> {
                // toggle() fires the checkbox listener too, but not as a press, so each row tap
                // reports the id only once, from the next line.
                v.isPlayerSelected.toggle();
                onCheckedChanged.finished(player.getId());
            });
        }
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    // HEADER VIEWHOLDER
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        SimpleDraweeView thumb;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(androidx.media.R.id.title);
            thumb = itemView.findViewById(R.id.accountImage);
        }
    }

    // ROW VIEWHOLDER
    public class RowViewHolder extends RecyclerView.ViewHolder {
        TextView roleShortened, playerName, yearDate;
        CheckBox isPlayerSelected;

        RowViewHolder(View itemView) {
            super(itemView);

            playerName = itemView.findViewById(R.id.playerName);
            roleShortened = itemView.findViewById(R.id.role);
            yearDate = itemView.findViewById(R.id.birthYear);
            isPlayerSelected = itemView.findViewById(R.id.isPlayerSelected);

        }
    }
}
