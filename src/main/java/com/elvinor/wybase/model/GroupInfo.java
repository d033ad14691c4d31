package com.elvinor.wybase.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** An organisation, or a group inside one, as the account lists them; thumb is base64 JPEG. */
public class GroupInfo {
    public String id;
    public String name;
    public String thumb;
    public ArrayList<GroupInfo> subgroups = new ArrayList<>();

    public GroupInfo(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        thumb = json.optString("thumb", null);
        subgroups = list(json.optJSONArray("subgroups"));
    }

    static ArrayList<GroupInfo> list(JSONArray array) {
        ArrayList<GroupInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new GroupInfo(array.optJSONObject(i)));
        }
        return list;
    }
}
