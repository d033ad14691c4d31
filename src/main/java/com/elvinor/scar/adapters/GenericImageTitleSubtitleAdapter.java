/*
 * Fills a RecyclerView with ImageTitleSubtitle rows in one of nine styles, chosen once per
 * adapter. onCreateViewHolder picks the layout from the style, and onBindViewHolder uses the style
 * again to format the subtitle and to handle the firstElement marker and the checkbox. The image
 * comes from a resource id, or from a URL loaded through Fresco with a listener that adjusts
 * rounding. A row click stores its holder in last_clicked and reports the position to the
 * OnGenericItemClicked listener; setChecked later uses that holder to tick its checkbox while
 * marking matching elements selected. Elements are appended one at a time or cleared together.
 */
package com.elvinor.scar.adapters;

import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvinor.scar.R;
import com.elvinor.scar.controls.events.OnGenericItemClicked;
import com.elvinor.scar.models.ImageTitleSubtitle;
import com.elvinor.scar.utils.ImageUtils;

import java.util.ArrayList;

public class GenericImageTitleSubtitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_BIGGER_SUBTITLE = 1;
    public static final int STYLE_IMAGE_TITLE = 2;
    public static final int STYLE_TITLE_SUBTITLE_NOIMAGE = 3;
    public static final int STYLE_TITLE_SUBTITLE_NOIMAGE_STYLE_2 = 4;
    public static final int STYLE_TITLE_SUBTITLE = 5;
    public static final int STYLE_TITLE_SUBTITLE_CHECKBUTTON = 6;
    public static final int STYLE_IMAGE_ROUND_TITLE = 7;
    public static final int STYLE_TITLE_SUBTITLE_ICON = 8;

    private ArrayList<ImageTitleSubtitle> listOfGenericElements;
    private OnGenericItemClicked onElementClicked;
    /**
     * Fixed at construction, so every row uses the layout this style picks; that is why
     * getItemViewType can return one constant.
     */
    private int styleType = 0;
    /**
     * Holds the holder of the last clicked row rather than its element, so setChecked changes
     * whatever that holder currently shows.
     */
    private RowViewHolder last_clicked = null;

    public GenericImageTitleSubtitleAdapter(OnGenericItemClicked onItemClicked, int style) {
        listOfGenericElements = new ArrayList<>();
        this.onElementClicked = onItemClicked;
        this.styleType = style;
    }

    public GenericImageTitleSubtitleAdapter(ArrayList<ImageTitleSubtitle> list, OnGenericItemClicked onItemClicked, int style) {
        // The given list is kept, not copied, so addGenericElement and emptyData change the
        // caller's list too.
        listOfGenericElements = list;
        this.onElementClicked = onItemClicked;
        this.styleType = style;
    }

    /**
     * Appends the element and returns the new size, doing a full refresh only when the list was
     * empty: adding to an empty list gives insert 0, notifyDataSetChanged and a return of 1, while
     * adding to a list of 3 gives notifyItemInserted(3) and a return of 4.
     */
    public int addGenericElement(ImageTitleSubtitle element) {
        int insert = listOfGenericElements.size();
        listOfGenericElements.add(element);
        if (insert == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(insert);
        }
        return listOfGenericElements.size();
    }

    public void emptyData() {
        listOfGenericElements.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // STYLE_DEFAULT and STYLE_TITLE_SUBTITLE inflate the same layout and differ only in how
        // onBindViewHolder fills it.
        View v = null;

        if (styleType == STYLE_DEFAULT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_image_title_subtitle, parent, false);
        } else if (styleType == STYLE_BIGGER_SUBTITLE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_image_title_subtitle_2nd, parent, false);
        } else if (styleType == STYLE_IMAGE_ROUND_TITLE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_image_round_title_only, parent, false);
        } else if (styleType == STYLE_IMAGE_TITLE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_image_title_only, parent, false);
        } else if (styleType == STYLE_TITLE_SUBTITLE_NOIMAGE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_title_subtitle, parent, false);
        } else if (styleType == STYLE_TITLE_SUBTITLE_NOIMAGE_STYLE_2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_title_subtitle_2, parent, false);
        } else if (styleType == STYLE_TITLE_SUBTITLE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_image_title_subtitle, parent, false);
        } else if(styleType == STYLE_TITLE_SUBTITLE_CHECKBUTTON) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_title_subtitle_checkbutton, parent, false);
        }else if(styleType == STYLE_TITLE_SUBTITLE_ICON){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_title_subtitle_icon, parent, false);
        }

        return new RowViewHolder(v);
    }

    /**
     * Returns null past the end; a negative pos still reaches ArrayList.get, which throws.
     */
    public ImageTitleSubtitle getDataAtPos(int pos){
        if(pos < listOfGenericElements.size()){
            return listOfGenericElements.get(pos);
        }else{
            return null;
        }
    }

    /**
     * The checkbox is updated only in the checkbutton style and only after some row has been
     * clicked. The model flag is set on every element whose id equals id, so duplicates all
     * change, and each element's getId() must be non-null.
     */
    public void setChecked(String id, boolean selected){
        if(styleType == STYLE_TITLE_SUBTITLE_CHECKBUTTON){
            if(last_clicked!=null && last_clicked.box!=null){
                last_clicked.box.setChecked(selected);
            }
        }

        for(ImageTitleSubtitle row : listOfGenericElements){
            if(row.getId().equals(id)){
                row.setSelected(selected);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RowViewHolder v = (RowViewHolder) holder;

        if (listOfGenericElements.size() > 0) {
            ImageTitleSubtitle element = listOfGenericElements.get(position);
            v.title.setText(element.getTitle());

            // getSubtitle() must be non-null, and an empty subtitle skips setText, so a recycled
            // view keeps its old text. In the three title-subtitle styles the two parts are joined
            // as HTML: "Forward" and "Team A" give <b>Forward</b> Team A, shown with the first
            // part bold, and any markup inside either value is parsed too.
            if (!element.getSubtitle().isEmpty()) {
                if(styleType == STYLE_TITLE_SUBTITLE_NOIMAGE || styleType == STYLE_TITLE_SUBTITLE || styleType == STYLE_TITLE_SUBTITLE_CHECKBUTTON) {
                    v.subtitle.setText(HtmlCompat.fromHtml("<b>"+element.getSubtitle()+"</b> " + element.getSubtitle2(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }else {
                    v.subtitle.setText(element.getSubtitle());
                }
            }

            // A drawable resource id takes precedence over a URL; with neither, the thumb is left
            // as it was.
            if(element.getImage() != null){
                v.thumb.setImageResource(element.getImage());
            }else if (element.getImageUrl() != null) {
                // Only adjusts rounding the hierarchy already has: a loaded image is cropped to a
                // circle, while a failed load turns circle rounding off and sets the border to the
                // row's solid color.
                ControllerListener controllerListener = new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        RoundingParams roundingParams = v.thumb.getHierarchy().getRoundingParams();
                        if (roundingParams != null) {
                            roundingParams.setRoundAsCircle(true);
                            v.thumb.getHierarchy().setRoundingParams(roundingParams);
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        RoundingParams roundingParams = v.thumb.getHierarchy().getRoundingParams();
                        if (roundingParams != null) {
                            roundingParams.setRoundAsCircle(false);
                            roundingParams.setBorderColor(v.itemView.getSolidColor());
                            v.thumb.getHierarchy().setRoundingParams(roundingParams);
                        }
                    }

                    @Override
                    public void onRelease(String id) {
                    }
                };

                ImageUtils.loadFrescoImageWithController(v.thumb, element.getImageUrl(), controllerListener);
            }

            // Only position 0 in STYLE_DEFAULT shows the firstElement view; a recycled row hides it.
            if (styleType == STYLE_DEFAULT) {
                v.firstElement.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            if(styleType == STYLE_TITLE_SUBTITLE_CHECKBUTTON && v.box != null){
                v.box.setChecked(element.getSelected());
            }

            // position is captured at bind time; addGenericElement only appends, so earlier rows
            // keep their positions. last_clicked is set before the callback, so a setChecked call
            // made from inside the callback acts on this row.
            v.itemView.setOnClickListener(view -> {
                this.last_clicked = v;
                onElementClicked.onClickedPosition(position);
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, since the layout depends only on styleType.
        super.getItemViewType(position);
        return 1;
    }

    @Override
    public int getItemCount() {
        return listOfGenericElements.size();
    }

    // ROW VIEWHOLDER
    public class RowViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        SimpleDraweeView thumb;
        View firstElement;
        CheckBox box;

        RowViewHolder(View itemView) {
            super(itemView);

            // findViewById gives null for any id a style's layout lacks; binding checks box for
            // null and touches firstElement only in STYLE_DEFAULT.
            title = itemView.findViewById(androidx.media.R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            thumb = itemView.findViewById(R.id.accountImage);
            firstElement = itemView.findViewById(R.id.firstElement);
            box = itemView.findViewById(R.id.checkbutton);

        }
    }
}
