package com.elvinor.wyvideoplayer.interfaces;

import org.json.JSONObject;

/** The server's answer about the viewer's video limit: statusCode, msg, info. */
public interface VideoLimitEvents {
    void onCheckVideoLimit(JSONObject response);
}
