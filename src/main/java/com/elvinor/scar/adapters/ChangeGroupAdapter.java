/*
 * Backs a BaseAdapter list of groups, each row showing the group's name and an optional thumbnail
 * decoded from a base64 string. The constructor scans the groups once to set hasThumbs, and
 * getView reads it. When some group has a thumb, rows without one keep an invisible image slot so
 * the names stay aligned; when no group has one, the slot is removed.
 */
package com.elvinor.scar.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinor.scar.R;
import com.elvinor.scar.utils.Scar;
import com.elvinor.wybase.model.GroupInfo;

import java.util.ArrayList;

public class ChangeGroupAdapter extends BaseAdapter {
    private ArrayList<GroupInfo> mGroups;
    private boolean hasThumbs = false;

    public ChangeGroupAdapter(ArrayList<GroupInfo> groups) {
        mGroups = groups;

        // A thumb that is non-null but empty still sets the flag, even though getView shows no
        // image for it.
        for (GroupInfo group : mGroups) {
            if (group.thumb != null) {
                hasThumbs = true;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int i) {
        return mGroups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id follows the slot, not the group.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) Scar.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_element_organization, null);
        }

        ImageView groupThumb = (ImageView) view.findViewById(R.id.accountImage);
        TextView groupName = (TextView) view.findViewById(R.id.accountName);

        GroupInfo group = mGroups.get(i);

        if (group.thumb != null && !group.thumb.isEmpty()) {
            groupThumb.setVisibility(View.VISIBLE);
            // Thumb is a data URI, or its base64 payload alone; keep the payload after the comma
            byte[] data = Base64.decode(group.thumb.substring(group.thumb.indexOf(",") + 1).getBytes(), 0);
            // With no comma, indexOf gives -1 and substring(0) keeps the whole string; undecodable
            // bytes make decodeByteArray return null, which clears the image.
            groupThumb.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            if (hasThumbs) {
                groupThumb.setVisibility(View.INVISIBLE);
            } else {
                groupThumb.setVisibility(View.GONE);
            }
        }
        groupName.setText(group.name);

        return view;
    }
}
