/*
 * Checks that EndlessRecyclerOnScrollListener calls onLoadMore once when a list is scrolled to its
 * end, not again while the item count stays the same, and again at the end of a longer list. A
 * real RecyclerView with a LinearLayoutManager is laid out in a Robolectric activity, and each
 * step idles the main looper before the count in loads is read.
 */
package com.elvinor.scar.controls.events;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {

    /**
     * Raised by onLoadMore; the test reads it after each scroll.
     */
    private int loads;

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnceUntilTheListGrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // One-element array so the adapter's getItemCount reads the size the test grows later.
        int[] size = {10};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // Every row is 100 px high, so 10 rows make 1000 px and the list has a real end to
                // reach.
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return size[0]; }
        });
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener() {
            @Override public void onLoadMore() { loads++; }
        };
        list.addOnScrollListener(listener);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        list.scrollBy(0, 50);               // the first rows: far from the end
        ShadowLooper.idleMainLooper();
        assertEquals(0, loads);

        // A scroll far beyond the content stops at the last row.
        list.scrollBy(0, 100000);           // the end of the page loads the next one
        ShadowLooper.idleMainLooper();
        assertEquals(1, loads);

        // Called directly because the list is already at its end and scrollBy would move nothing;
        // dy 10 is passed as a further downward scroll.
        listener.onScrolled(list, 0, 10);   // the same page again: no second load
        ShadowLooper.idleMainLooper();
        assertEquals(1, loads);

        size[0] = 20;                       // the next page came: its end loads again
        list.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, loads);
    }
}
