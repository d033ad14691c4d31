package com.elvinor.scar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.scar.R;
import com.elvinor.wybase.config.ElvinorApplication;

public class ElvinorCopyrightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ElvinorCopyrightAdapter() {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_elvinor_copyright, parent, false);

        return new ElvinorCopyrightAdapter.RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Stays empty when "//rest" is found but the segment after it is too short, so the plain
        // version text is shown.
        String vers = "";

        String baseApi = ElvinorApplication.getInstance().getConfig().getBase();
        // Example: for a base like "xx//restab.yy", endVers is 2 and the search for "." starts at
        // 8, just past "//rest". It finds 10, and since 10 > 9 the suffix becomes " ab". A
        // one-character segment fails that check and leaves vers empty, and a base with no
        // "//rest" at all gets " dev".
        int endVers = baseApi.indexOf("//rest");
        if (endVers >= 0) {
            int startVers = baseApi.indexOf(".", endVers + 6);
            if (startVers > endVers+7) {
                vers = baseApi.substring(endVers + 6, startVers);
                vers = " " + vers;
            }
        } else
            vers = " dev";

        ElvinorCopyrightAdapter.RowViewHolder vHolder = (ElvinorCopyrightAdapter.RowViewHolder) holder;
        if (vers.isEmpty())
            vHolder.version.setText("Scouting Area v.2.5.2");
        else
            vHolder.version.setText("Scouting Area v.2.5.2 (build 1256" + vers + ")");
        vHolder.copyright.setText("\u00a9 Copyright 2021");
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row, so onBindViewHolder never reads its position.
        return 1;
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {

        TextView version;
        TextView copyright;

        RowViewHolder(@NonNull View itemView) {
            super(itemView);
            version = itemView.findViewById(R.id.version);
            copyright = itemView.findViewById(R.id.copyright);
        }
    }
}
