/*
 * Adapts ImageAndText items into a list in which an item whose resource id is 0 becomes a disabled
 * text header row and any other item becomes an icon-and-text row.
 */
package com.elvinor.scar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinor.scar.R;
import com.elvinor.scar.models.ImageAndText;

public class MoreAdapter extends ArrayAdapter<ImageAndText> {

    public MoreAdapter(Context context) {
        super(context, R.layout.image_and_text_row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageAndText imageAndText = getItem(position);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if (imageAndText != null && imageAndText.getResourceId() == 0) { // Header
            // convertView is never reused; each call inflates the layout for the item's kind,
            // because the two kinds use different layouts.
            convertView = vi.inflate(R.layout.text_hr_row, parent, false);
            TextView textView = convertView.findViewById(R.id.text);
            textView.setText(imageAndText.getText());

            convertView.setEnabled( false );
            convertView.setOnClickListener( null );
        }

        else { // Main Row
            // A null item also reaches this branch and is dereferenced here, so items must be
            // non-null.
            convertView = vi.inflate(R.layout.image_and_text_row, parent, false);
            ImageView imageView = convertView.findViewById(com.elvinor.wybase.R.id.image);
            TextView textView = convertView.findViewById(R.id.text);

            imageView.setImageResource(imageAndText.getResourceId());
            textView.setText(imageAndText.getText());
        }

        return convertView;
    }



}
