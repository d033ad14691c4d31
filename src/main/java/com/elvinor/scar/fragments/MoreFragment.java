/*
 * Shows a full-screen list of menu entries inside MainActivity and, on a tap, asks the activity to
 * show the fragment matching the entry's text. Entries are collected with addMenuVoice before the
 * view is built. The first onCreateView wraps them in a MoreAdapter, which the fragment keeps when
 * its view is recreated.
 */
package com.elvinor.scar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elvinor.scar.MainActivity;
import com.elvinor.scar.R;
import com.elvinor.scar.adapters.MoreAdapter;
import com.elvinor.scar.models.ImageAndText;

import java.util.ArrayList;

public class MoreFragment extends Fragment {

    MoreAdapter moreAdapter;
    /**
     * Capacity 10 is only the starting size; more entries can still be added.
     */
    ArrayList<ImageAndText> voices = new ArrayList<>(10);

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();

        View viewMore = inflater.inflate(R.layout.fullscreen_listview, container, false);

        // Without an attached MainActivity the bare layout is returned, with no title, adapter or
        // click handling.
        if (mainActivity == null)
            return viewMore;

        mainActivity.setToolbarTitle(mainActivity.getString(R.string.tab_more));

        ListView listView = viewMore.findViewById(R.id.listView);

        listView.setDividerHeight(0);

        //adapter
        if (moreAdapter == null) {
            // The adapter receives voices only here, when it is first created; later addMenuVoice
            // or clearVoices calls do not reach an existing adapter through this class.
            moreAdapter = new MoreAdapter(getActivity());
            moreAdapter.addAll(voices);
        }
        listView.setAdapter(moreAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {

            //entries without an image are not clickable
            if (moreAdapter.getItem(position).getResourceId() == 0)
                return;

            // The entry's text is a string resource id; its resolved string is looked up in the
            // activity's menu to pick the fragment id.
            mainActivity.showFragmentById(mainActivity.getFragmentIdFromMenu(mainActivity.getString(moreAdapter.getItem(position).getText())));

        });

        return viewMore;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).showBottomBar();
    }

    /**
     * The arguments come as string then image, while ImageAndText takes the image first.
     */
    public void addMenuVoice(int stringMenu, int imageResource) {

        voices.add(new ImageAndText(imageResource, stringMenu));
    }

    public void clearVoices() {
        voices.clear();
    }


}
