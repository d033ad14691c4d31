/*
 * Lists strings in a RecyclerView, either read-only with a coloured bullet or editable with a
 * remove button on each row. The constructor flag fixes the mode, and the mode decides which
 * layout onCreateViewHolder inflates. Rows start as the map's values in ascending key order, and
 * addElement appends at the end. A remove click deletes its row, rebinds the rows after it and
 * passes the removed string to the RemoveInterface.
 */
package com.elvinor.scar.adapters;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.scar.R;
import com.elvinor.scar.interfaces.RemoveInterface;
import com.elvinor.scar.utils.Scar;
import com.elvinor.scar.utils.ElvinorUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ProsConsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "ProsConsAdapter";

    /**
     * Colour string for the read-only bullet. It is passed to Color.parseColor on every bind, so
     * it must be a format that method accepts or binding throws.
     */
    private String color;
    private ArrayList<String> elements;
    private boolean readOnly;
    private RemoveInterface intf;

    public ProsConsAdapter(TreeMap<Integer, String> map, boolean isReadonly, String color, RemoveInterface intf) {
        this.readOnly = isReadonly;
        this.color = color;
        this.intf = intf;

        this.elements = new ArrayList<>();
        // A TreeMap iterates by ascending key, so element order follows the keys; the keys
        // themselves are dropped.
        for (Map.Entry<Integer, String> el : map.entrySet()) {
            elements.add(el.getValue());
        }
    }

    /**
     * Returns the new item count. The first insertion into an empty list triggers a full refresh
     * rather than a single-item insert.
     */
    public int addElement(String element) {
        int posInserted = elements.size();
        elements.add(element);

        if (posInserted == 0) {
            notifyDataSetChanged();
        } else
            notifyItemInserted(posInserted);

        return elements.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (readOnly) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_proscons_readonly, parent, false);
            return new ReadOnlyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_proscons_writable, parent, false);
            return new WritableViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (elements.size() > 0) {
            final String elementString = elements.get(position);

            if (readOnly) {
                ReadOnlyViewHolder readonlyHolder = (ReadOnlyViewHolder)holder;
                readonlyHolder.bullet.setTextColor(Color.parseColor(color));
                readonlyHolder.rowTitle.setText(elementString);

                // For multi line sizing on 100% width TextViews
                Rect textBounds = new Rect();
                readonlyHolder.rowTitle.getPaint().getTextBounds(elementString, 0, elementString.length(), textBounds);

                // Example: text 950 px wide on a 1000 px screen gives 0.95, which is above 0.9, so
                // at least two lines are reserved; 800 px gives 0.8 and one line. A zero screen
                // width skips this step and leaves whatever minimum line count the recycled holder
                // already had.
                float textSize = textBounds.width();
                float screenSize = ElvinorUtils.getScreenWidth(Scar.getInstance());

                if (screenSize != 0) {
                    float perc = textSize / screenSize;
                    if (perc > 0.9f)
                        readonlyHolder.rowTitle.setMinLines(2);
                    else
                        readonlyHolder.rowTitle.setMinLines(1);
                }
            } else {
                WritableViewHolder writableHolder = (WritableViewHolder)holder;
                writableHolder.rowTitle.setText(elementString);

                // The listener keeps the position it was bound with, so the range-changed call
                // after a removal is what rebinds the later rows with their new positions. The
                // bounds check drops clicks on a position that no longer exists.
                writableHolder.removeRow.setOnClickListener(v -> {
                    if (position < elements.size()) {
                        String toRemove  = elements.get(position);
                        Log.d(TAG, "Removing line " + position + ": " + toRemove);

                        elements.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, elements.size() - position);

                        if (intf != null)
                            intf.op(toRemove);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type; the layout choice comes from readOnly, not from the
        // view type.
        super.getItemViewType(position);
        return 1;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    private class ReadOnlyViewHolder extends RowViewHolder {

        TextView bullet;

        ReadOnlyViewHolder(@NonNull View itemView) {
            super(itemView);
            bullet = (TextView)itemView.findViewById(R.id.bullet);
        }
    }

    private class WritableViewHolder extends RowViewHolder {
        ImageButton removeRow;

        WritableViewHolder(@NonNull View itemView) {
            super(itemView);
            removeRow = itemView.findViewById(R.id.remove_row);

        }
    }

    /**
     * Base holder that finds the shared text view; the read-only holder adds the bullet and the
     * writable holder adds the remove button.
     */
    private class RowViewHolder extends RecyclerView.ViewHolder {
        TextView rowTitle;

        RowViewHolder(@NonNull View itemView) {
            super(itemView);
            rowTitle = itemView.findViewById(R.id.string_value);
        }
    }
}
