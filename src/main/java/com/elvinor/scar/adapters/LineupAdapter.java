/*
 * Shows a lineup as one RecyclerView list in which header rows carry a centered title. Player rows
 * show a photo, shirt number, name with a short birth year and translated role, and for
 * substituted starters an in or out arrow with the substitution text. Each row's getType() is its
 * view type. Because holders are recycled, each visibility, width or margin set for one case of a
 * player row is set back in the other case.
 */
package com.elvinor.scar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elvinor.scar.R;
import com.elvinor.scar.controls.footballfield.PitchPlayer;
import com.elvinor.scar.models.RowType;
import com.elvinor.scar.utils.ImageUtils;
import com.elvinor.scar.utils.Scar;
import com.elvinor.scar.utils.Utils;
import com.elvinor.scar.utils.WyUtils;
import com.elvinor.scar.utils.ElvinorUtils;

import java.util.ArrayList;

public class LineupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<RowType> players;

    private final int HEADER_ROW = 1;
    private final int PLAYER_ROW = 2;

    public LineupAdapter(ArrayList<RowType> list) {
        this.players = list;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_lineup_row, parent, false);

        // Only type 1 gets a header holder; onBindViewHolder makes the same test, so every other
        // row must be a PitchPlayer or the cast fails.
        if(viewType == HEADER_ROW){
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_generic_centered_text, parent, false);
            return new HeaderViewHolder(v2);
        }

        return new RowViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return players.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RowType row = players.get(position);
        if(row.getType() == HEADER_ROW){
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.title.setText(row.getDescr());
        }else {
            final RowViewHolder v = (RowViewHolder) holder;
            final PitchPlayer player = (PitchPlayer) row;

            // getRole() must be non-null. For a coach, the shirt and photo are hidden and the
            // photo width is set to 0, so the name moves to the start of the row; a recycled row
            // of any other player gets them back.
            ViewGroup.LayoutParams para = v.profileImg.getLayoutParams();
            if(player.getRole().equals("Coach")){
                v.shirtCircle.setVisibility(View.INVISIBLE);
                v.shirtNumber.setVisibility(View.INVISIBLE);
                v.profileImg.setVisibility(View.INVISIBLE);
                para.width = 0;
            }else{
                v.shirtCircle.setVisibility(View.VISIBLE);
                v.shirtNumber.setVisibility(View.VISIBLE);
                v.profileImg.setVisibility(View.VISIBLE);
                // profileWidth is the photo width read from the inflated layout when the holder
                // was created, so it can undo the coach case's width of 0.
                para.width = v.profileWidth;
            }
            v.profileImg.setLayoutParams(para);

            // The birth part may be empty, which leaves a trailing space after the name.
            v.playerName.setText(player.getName()+" "+shortBirthDate(player.getBirthdate()));
            String shirtNumber = player.getShirtNumber()+"";
            // This check comes after the role branch, so an invalid number hides the shirt even
            // when the branch above has just shown it.
            if(Utils.isValidShirtNumber(shirtNumber)) {
                v.shirtNumber.setText(shirtNumber);
            }else{
                v.shirtNumber.setVisibility(View.INVISIBLE);
                v.shirtCircle.setVisibility(View.INVISIBLE);
            }

            v.roleShortened.setText(WyUtils.INSTANCE.translatedPlayerRole(player.getRole(), Scar.getContext()));

            ImageUtils.loadFrescoImage(v.profileImg, player.getProfilePic());

            // Substitution details appear only for starters who came in or went out: an "in"
            // player gets arrow_sub_in, an "out" one arrow_sub_out. A recycled row of any other
            // player loses them.
            if (!player.isBench() && (player.isIn() || player.isOut())) {
                ((ViewGroup.MarginLayoutParams)v.playerName.getLayoutParams()).topMargin = ElvinorUtils.dpToPx(Scar.getInstance(), 14);//Set the margin top to align together with the substitute name below
                // isIn() gives the in arrow and anything else the out arrow, so a player flagged
                // both in and out gets the in arrow.
                v.subInOutImage.setVisibility(View.VISIBLE);
                v.subInOutImage.setImageDrawable(Scar.getInstance().getDrawable(player.isIn() ? R.drawable.arrow_sub_in : R.drawable.arrow_sub_out));
                v.substituteName.setText(player.getSubstitution());
            } else {
                ((ViewGroup.MarginLayoutParams)v.playerName.getLayoutParams()).topMargin = 0;
                v.subInOutImage.setVisibility(View.INVISIBLE);
                v.substituteName.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Needs at least 5 characters and returns characters 2 and 3 in brackets: "1998-05-12" gives
     * ('98), and null or shorter input gives an empty string.
     */
    private String shortBirthDate(String birthdate){
        if(birthdate != null && birthdate.length()>=5) {
            return "('" + birthdate.substring(2, 4) + ")";
        }
        return "";
    }

    // HEADER VIEWHOLDER
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(androidx.media.R.id.title);

        }
    }

    // ROW VIEWHOLDER
    public class RowViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView profileImg;
        TextView substituteName, roleShortened, playerName, shirtNumber;
        ImageView shirtCircle, subInOutImage;
        final int profileWidth;

        RowViewHolder(View itemView) {
            super(itemView);

            substituteName = itemView.findViewById(R.id.substituteName);
            roleShortened = itemView.findViewById(R.id.role);
            profileImg = itemView.findViewById(R.id.profileImg);
            playerName = itemView.findViewById(R.id.playerName);
            shirtNumber = itemView.findViewById(R.id.shirtNumber);
            shirtCircle = itemView.findViewById(R.id.shirtNumberCircle);
            subInOutImage = itemView.findViewById(R.id.subInOutImage);
            // Read once per holder, before any bind can set the width to 0.
            profileWidth = profileImg.getLayoutParams().width;

        }
    }
}
