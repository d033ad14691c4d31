/*
 * Turns a JSON array of video events into a list of clip maps, shows that list in a RecyclerView
 * and hands it to a VideoURLManager, which plays the clips through the shared ElviNorVideoPlayer
 * singleton. newInstance stores the payload and title. onCreateView binds the views and registers
 * this fragment with the player. onViewCreated then parses the payload through eventToPlaylist and
 * addClip and passes the result to commonInit, which builds the manager, the adapter, the total
 * time and the toolbar. Player callbacks switch full screen, highlight the current row and report
 * errors or limits. onDestroyView puts back the toolbar children removed in setupToolbar and stops
 * the player, and onDestroy releases the manager.
 */
package com.elvinor.scar.videoplayer.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.scar.MainActivity;
import com.elvinor.scar.R;
import com.elvinor.scar.controls.GenericScarFragment;
import com.elvinor.scar.utils.Utils;
import com.elvinor.scar.utils.ElvinorUtils;
import com.elvinor.wyvideoplayer.VideoURLManager;
import com.elvinor.wyvideoplayer.ElviNorVideoPlayer;
import com.elvinor.wyvideoplayer.fragments.adapters.VideoPlaylistItemAdapter;
import com.elvinor.wyvideoplayer.interfaces.VideoLimitEvents;
import com.elvinor.wyvideoplayer.interfaces.VideoPlayerBehaviourHandler;
import com.elvinor.wyvideoplayer.interfaces.VideoPlayerEventHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a list of video clips built from a JSON payload.
 */

public class ScarVideoPlaylistFragment extends GenericScarFragment implements VideoPlayerBehaviourHandler, VideoPlayerEventHandler {

    /**
     * Toolbar owned by the host MainActivity; this fragment empties it while shown and refills it
     * in onDestroyView.
     */
    Toolbar toolbar = null;
    /**
     * Children taken off the activity toolbar in saveAndRemoveToolBarViews, kept in their original
     * order so restoreToolBarViews can add them back.
     */
    ArrayList<View> toolbarViews = new ArrayList<>();
    private ImageView anchorImage;
    private TextView title;
    private TextView playlistTimeText;
    private RecyclerView recyclerView;
    private ConstraintLayout enclosure;
    private ImageView infoPlaylist;
    /**
     * Text for the title view; a null or empty value gives an empty title.
     */
    private String forcedTitle;
    private VideoURLManager videoURLManager;
    public static final String TAG = "VideoPlaylistFragment";
    private VideoPlaylistItemAdapter videoPlaylistAdapter;
    private TextView subTitleExt;
    /**
     * Set only through newInstance and parsed once the views exist, in onViewCreated.
     */
    private JSONArray jsonPayload;

    //** View Creators **//

    public static ScarVideoPlaylistFragment newInstance(JSONArray jsonPayload, String forcedTitle){

        // The payload and title go straight into fields, so the fragment has them without a
        // Bundle.
        ScarVideoPlaylistFragment fullPlay = new ScarVideoPlaylistFragment();
        fullPlay.jsonPayload = jsonPayload;
        fullPlay.forcedTitle = forcedTitle;

        return fullPlay;
    }

    /**
     * Formats a duration as minutes and seconds, each padded to two digits, with minutes never
     * wrapped into hours: 125 gives "02:05", 3725 gives "62:05", and any negative value gives an
     * empty string.
     */
    public static String fromSecondsToMinSecStr(int seconds) {
        if (seconds < 0)
            return "";
        String s =  "" + seconds%60;
        String m =  "" + seconds/60;
        m = m.length() == 1 ? "0" + m : m;
        s = s.length() == 1 ? "0" + s : s;
        return m + ":" +  s;
    }

    /**
     * Sizes the video area to a 16:9 box across the screen width: a width of 1080 gives 607.5,
     * rounded to 608.
     */
    private void setupAnchorImageForDensity() {
        ViewGroup.LayoutParams params =  anchorImage.getLayoutParams();
        // 16:9 area across the full screen width
        params.height = Math.round(ElvinorUtils.getScreenWidth(getActivity()) * 9.0f / 16f);
        anchorImage.setLayoutParams(params);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_videoplaylist, container, false);

        // The cast requires the host activity to be a MainActivity, as do the later toolbar and
        // bar calls.
        toolbar = ((MainActivity)getActivity()).getToolbar();

        ElviNorVideoPlayer.getInstance().firstInit((AppCompatActivity) getActivity());

        ElviNorVideoPlayer.getInstance().loadBehaviour(2);

        // The player is a singleton, so registering here routes its full-screen callbacks to this
        // fragment until another handler replaces it.
        ElviNorVideoPlayer.getInstance().setVideoPlayerBehaviourHandler(this);

        anchorImage =  rootView.findViewById(R.id.anchorImage);

        // Must run after anchorImage is found, since it edits that view's layout params.
        setupAnchorImageForDensity();

        title = rootView.findViewById(R.id.playlistTitle);

        playlistTimeText =  rootView.findViewById(R.id.playlistTime);

        subTitleExt = rootView.findViewById(R.id.playSubTitleExt);

        recyclerView = rootView.findViewById(R.id.listOfVideos);

        enclosure = rootView.findViewById(R.id.enclosure);

        infoPlaylist = rootView.findViewById(R.id.infoPlaylist);

        // Kept hidden until commonInit has filled in the total time.
        playlistTimeText.setVisibility(View.INVISIBLE);

        return rootView;
    }


    /**
     * With an empty playlist no manager or adapter is built and no video is requested; the list
     * gets whatever adapter is already held, null on a first creation, and the time text becomes
     * empty.
     */
    private void commonInit( ArrayList<HashMap<String, Object>> playlist){

        if(!playlist.isEmpty()){

            // A view created again (back from the back stack) releases the manager of the last one.
            if (videoURLManager != null) videoURLManager.releaseMe();
            videoURLManager = new VideoURLManager(playlist, anchorImage,false,false,false,false);

            videoURLManager.setForwardVideoPlayerEventHandler(this);

            // Limit responses from the manager end up in showLimitsPopup.
            videoURLManager.setVideoLimitEventHandler(new VideoLimitEvents() {
                @Override
                public void onCheckVideoLimit(JSONObject response) {
                    showLimitsPopup(response);
                }
            });

            ElviNorVideoPlayer.getInstance().rebuildPlayer();

            videoPlaylistAdapter = new VideoPlaylistItemAdapter(videoURLManager, playlist);

            // Starts loading the first clip, index 0.
            videoURLManager.requestVideoData(0);
        }

        playlistTimeText.setText(getPlaylistTime(playlist));


        recyclerView.setAdapter(videoPlaylistAdapter);

        infoPlaylist.setVisibility(View.INVISIBLE);

        playlistTimeText.setVisibility(View.VISIBLE);

        // A subtitle already present is kept; otherwise the clip count is formatted into the
        // N_video string.
        if (subTitleExt.getText().toString().isEmpty())
            subTitleExt.setText(getActivity().getString(R.string.N_video, playlist.size()));

        setupToolbar();

    }

    /**
     * Sets the overlay colour and back icon used while the playlist is shown, then empties the
     * activity toolbar; onDestroyView sets a different colour and icon and refills it.
     */
    private void setupToolbar() {

        setOverlay(R.color.kBlueColor, false, true,
                ContextCompat.getDrawable(getActivity(),R.drawable.ic_action_back_dark), 0.0f);


        saveAndRemoveToolBarViews();


        ((MainActivity) getActivity()).showToolbarBackButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d(TAG, "onViewCreated");

        // The layout manager is set before commonInit attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        commonInit(eventToPlaylist(jsonPayload));
    }


    /**
     * Adds up vend minus vbegin over all clips: clips spanning 10 to 40 and 100 to 130 give 60
     * seconds, shown as "01:00". Each value is turned into a string and parsed, so a missing value
     * ("null") or a decimal such as "12.5" throws and the whole total becomes "n/a".
     */
    private String getPlaylistTime( ArrayList<HashMap<String, Object>>  playlistItems){

        String timeTot = "";

        if(playlistItems.size() == 0) return timeTot;

        int seconds = 0;

        try{

            for(int i=0; i< playlistItems.size(); i++){
                int begin = Integer.parseInt(""+playlistItems.get(i).get("vbegin"));
                int end = Integer.parseInt(""+playlistItems.get(i).get("vend"));
                seconds = seconds + (end -begin);
            }

            timeTot = fromSecondsToMinSecStr(seconds);


        }
        catch (Exception e){

            Log.e(TAG, "Error parsing time.. "+e);
            timeTot = "n/a";
        }

        return timeTot;

    }


    /**
     * Builds one map per event and appends it only as the last step, so any exception, including a
     * missing key read with get, drops the whole clip with a warning and leaves the list
     * unchanged.
     */
    private void  addClip( ArrayList<HashMap<String, Object>> list, JSONObject videoEvent ){

        try{

            HashMap<String,Object> item = new HashMap<>();

            ArrayList<HashMap<String,Object>> analysis = new ArrayList<>();
            JSONArray array;
            // Analysis entries are copied only when the value is an array; an entry missing any of
            // its four keys throws and drops the clip.
            if(videoEvent.has("analysis")  && videoEvent.get("analysis") instanceof JSONArray) {
                array = videoEvent.getJSONArray("analysis");

                for(int k=0; k < array.length(); k++){

                    JSONObject  an  = array.getJSONObject(k) ;

                    HashMap<String,Object> a = new HashMap<>();
                    a.put("svgsource",an.get("svgsource"));
                    a.put("stops", an.get("stops"));
                    a.put("position", an.get("position"));
                    a.put("duration", an.get("duration"));

                    analysis.add(a);

                }

                item.put("analysis", analysis);
            }

            ArrayList<HashMap<String,Object>> markers = new ArrayList<>();
            // Markers follow the same rule: each needs x, y and sec.
            if(videoEvent.has("markers")  && videoEvent.get("markers") instanceof JSONArray) {
                array = videoEvent.getJSONArray("markers");

                for(int k=0; k < array.length(); k++){

                    JSONObject  an  = array.getJSONObject(k) ;

                    HashMap<String,Object> a = new HashMap<>();
                    a.put("x", an.get("x"));
                    a.put("y", an.get("y"));
                    a.put("sec", an.get("sec"));

                    markers.add(a);
                }

                item.put("markers", markers);

            }



            // A title event becomes a card with matchId 0 and empty top and sub titles, and needs
            // no match object.
            if(videoEvent.has("is_title") && videoEvent.getBoolean("is_title")){

                item.put("matchId",0);
                item.put("vbegin", videoEvent.get("start_offset"));
                item.put("vend", videoEvent.get("end_offset"));
                item.put("desc", videoEvent.get("name"));
                item.put("matchVersion", videoEvent.get("version"));
                item.put("topTitle","");
                item.put("subTitle", "");
                evaluateTimeOfEvent(videoEvent,item);

                list.add(item);
            }
            else {

                // all the rest should be video clip

                if(videoEvent.has("match") == false){
                    Log.w(TAG, "Skipping invalid clip without match");
                    return;
                }

                // match
                JSONObject match_info = videoEvent.getJSONObject("match");

                // team info
                JSONObject home_team = match_info.getJSONObject("team_a");

                JSONObject visitor_team = match_info.getJSONObject("team_b");

                // Gives text such as "Home - Away, 2 - 1"; a missing team or score throws and
                // drops the clip.
                String subTitle = home_team.getString("name")
                        + " - " + visitor_team.getString("name")
                        + ", " + match_info.getString("score_a")
                        + " - " + match_info.getString("score_b");

                String desc = null;

                // The description is chosen in order: event actor with the event label, or with
                // the clip name when the label is absent; then player name, then team name, each
                // joined to the clip name; then the clip name alone. With no name at all the ND
                // string is used.
                if(videoEvent.has("name")  && !videoEvent.isNull("name")){


                    if (videoEvent.has("event") && !videoEvent.isNull("event") && videoEvent.getJSONObject("event").has("actorName") && !videoEvent.getJSONObject("event").isNull("actorName")  )  {

                        JSONObject eventInfo =  videoEvent.getJSONObject("event");

                        if(eventInfo.has("label") && !eventInfo.isNull("label"))
                            desc =  eventInfo.getString("actorName")
                                    +" - "+ eventInfo.getString("label");
                        else desc =  eventInfo.getString("actorName")
                                +" - "+ videoEvent.getString("name");
                    }
                    else if (videoEvent.has("player") && !videoEvent.isNull("player") && videoEvent.getJSONObject("player").has("name")  && !videoEvent.getJSONObject("player").isNull("name") ){

                        desc = videoEvent.getJSONObject("player").getString("name")
                                + " - "+ videoEvent.getString("name");

                    }
                    else if(videoEvent.has("team") && !videoEvent.isNull("team") && videoEvent.getJSONObject("team").has("name") && !videoEvent.getJSONObject("team").isNull("name")){

                        desc = videoEvent.getJSONObject("team").getString("name") + " - "+ videoEvent.getString("name");
                    }
                    else {

                        desc = videoEvent.getString("name");
                    }
                }
                else desc = getActivity().getString(R.string.ND);


                // The match id is stored as a string here but as the integer 0 for title cards.
                item.put("matchId",videoEvent.getJSONObject("match").getString("id"));
                item.put("vbegin", videoEvent.get("start_offset"));
                item.put("vend", videoEvent.get("end_offset"));
                item.put("desc", desc);
                item.put("matchVersion", videoEvent.get("version"));
                // The top title is the match date shortened by Utils.getShortDate.
                item.put("topTitle", Utils.getShortDate(match_info.getString("date")) );
                item.put("subTitle", subTitle);

                evaluateTimeOfEvent(videoEvent,item);

                list.add(item);
            }
        }
        catch (Exception e){

            Log.w(TAG, "Ignoring invalid clip, exception:" + e.getMessage() );
        }


    }

    /**
     * Writes a minute label only when gameSec is present and not null: 125 seconds gives minute 1
     * + 125/60 = 3, so "3' " plus the label, while null seconds give minute 0. A gameSec that is
     * not an object throws to addClip, which drops the clip.
     */
    private void evaluateTimeOfEvent( JSONObject videoEvent,  HashMap<String,Object> item ) throws JSONException {


        if(videoEvent.has("gameSec")  && !videoEvent.isNull("gameSec")) {

            JSONObject gameSec = videoEvent.getJSONObject("gameSec");

            int seconds = gameSec.isNull("seconds") ? 0 : 1 + (gameSec.getInt("seconds") / 60);

            String label = gameSec.isNull("label") ? "" : gameSec.getString("label");

            item.put("timeOfEvent", "" + seconds + "' " + label);
        }
    }

    /**
     * Sets the title, then adds clips in payload order. An element that is not an object ends the
     * loop but keeps the clips already added, and a null array gives an empty list.
     */
    ArrayList<HashMap<String, Object>> eventToPlaylist(JSONArray jsonEvents){

        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        try{

            title.setText(forcedTitle != null && !forcedTitle.isEmpty() ? forcedTitle : "");

            for(int i=0; i < jsonEvents.length(); i++){

                addClip(list, jsonEvents.getJSONObject(i));
            }


        }
        catch (Exception e){

            Log.e(TAG, "Exception parsing eventlist "+e);
        }

        return list;
    }


    /**
     * Restores the activity toolbar, leaves full screen before stopping the shared player, then
     * refills the toolbar with its saved children.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null)
            ((MainActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);

        if(ElviNorVideoPlayer.getInstance().amIReallyFullScreenNow()) ElviNorVideoPlayer.getInstance().leaveFullscreen();

        ElviNorVideoPlayer.getInstance().stopMe();

        setOverlay(R.color.new_report_background, false, true,
                ContextCompat.getDrawable(getActivity(),R.drawable.ic_arrow_back), 0.0f);

        restoreToolBarViews();

    }

    private void restoreToolBarViews() {
        // Each view is detached from any parent it has gained before addView, which throws for a
        // child that still has a parent.
        for (View view : toolbarViews) {
            ViewGroup viewParent = (ViewGroup)view.getParent();

            if (viewParent != null)
                viewParent.removeView(view);

            toolbar.addView(view);
        }
    }

    private void saveAndRemoveToolBarViews() {
        // Every view, in its order, so restoreToolBarViews puts them back as they were.
        while (toolbar.getChildCount() > 0) {
            // Always takes index 0, because each removal shifts the remaining children down.
            View view = toolbar.getChildAt(0);
            toolbarViews.add(view);
            toolbar.removeView(view);
        }
    }


    /**
     * The manager is released here rather than in onDestroyView, so a view rebuilt from the back
     * stack relies on commonInit releasing the previous one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestroyView VPF");

        if(videoURLManager != null) videoURLManager.releaseMe();
    }

    /**
     * Leaving full screen shows the list area and the activity bars again; onEnterFullScreen hides
     * both.
     */
    @Override
    public void onExitFullScreen() {
        Log.d(TAG, "onExitFullScreen " + anchorImage.getLayoutParams().height);

        enclosure.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).showAllBars();
    }

    @Override
    public void onEnterFullScreen() {

        Log.d(TAG, "onEnterFullScreen " + anchorImage.getLayoutParams().height);

        enclosure.setVisibility(View.GONE);

        ((MainActivity) getActivity()).hideAllBars();
    }

    /**
     * Does nothing while the manager reports a negative current video; otherwise the current row
     * is highlighted and the list scrolls to the row after popIndex.
     */
    @Override
    public void onVideoChanged(int popIndex){

        Log.d(TAG, "OnVideoChanged");

        if (videoURLManager.getCurrentVideo() >= 0) {

            final String TAG1 = ScarVideoPlaylistFragment.TAG;
            Log.d(TAG1, "Playlist video changed.. highlight the current video row. " + videoURLManager.getCurrentVideo() );

            videoPlaylistAdapter.setHighlightPosition(videoURLManager.getCurrentVideo());

            recyclerView.smoothScrollToPosition(popIndex+1);
        }
    }

    /**
     * Any playback error only shows a short generic alert.
     */
    @Override
    public void onVideoError(Exception exceptionThrown, long position) {
        Log.d(TAG, "VideoError... Pop Up??? do something else?.. we don't know yet.");
        Toast.makeText(getActivity(),R.string.AlertGenericError,Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the response's info text, or the limit-exceeded string when the status code is 32 or
     * any read fails. Because msg is read first, a response without msg also falls back to that
     * string even when info is present.
     */
    private void showLimitsPopup(JSONObject response) {

        long code = 0;

        String info = null;

        try {
            code = response.getLong("statusCode");

            if(code != 32) {
                response.getString("msg");
                info = response.getString("info");
            }

        }catch (Exception e) {}


        if (info == null) info = getString(R.string.AlertLimitExceeded);

        Toast.makeText(getContext(),
            info, Toast.LENGTH_SHORT).show();
    }

}
