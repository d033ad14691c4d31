/*
 * Lets the user delete a report row by swiping it left, painting a red strip with a delete icon
 * behind the row as it slides. onSwiped passes the row's adapter position to
 * ReportsAdapter.deleteItem. onChildDraw recomputes the strip and icon bounds on every frame of
 * the swipe.
 */
package com.elvinor.scar.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.scar.R;
import com.elvinor.scar.adapters.ReportsAdapter;
import com.elvinor.scar.utils.Scar;

public class SwipeToDelete extends ItemTouchHelper.SimpleCallback {
    private ReportsAdapter mAdapter;
    private final ColorDrawable background;
    private Drawable icon;

    public SwipeToDelete(ReportsAdapter adapter) {
        // No drag directions and only left swipes are enabled; dragging is off, so onMove just
        // declines.
        super(0, ItemTouchHelper.LEFT);
        mAdapter = adapter;
        icon = ContextCompat.getDrawable(Scar.getContext(), R.drawable.ic_delete_forever_white_36p);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder viewHolder1) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
                         int i) {
        int pos = viewHolder.getAdapterPosition();
        if (i == ItemTouchHelper.LEFT) {
            mAdapter.deleteItem(pos);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int backgroundCornerOffset = 20;

        // The icon is centred vertically, and the same gap is kept from the row's right edge.
        // Example: a 120 px row with a 48 px icon gives a 36 px margin, so with the row ending at
        // 1000 the icon spans 916 to 964.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        if (dX < 0) { // Swiping to the left
            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // The strip starts dX pixels in from the right edge, plus 20 more. Example: a right
            // edge of 1000 and a dX of -300 put its left edge at 680.
            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        }
        else { // not swiping to the left
            // Empty bounds, so no red area or icon is painted unless swiping left.
            background.setBounds(0, 0, 0, 0);
            icon.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        icon.draw(c);
    }
}
