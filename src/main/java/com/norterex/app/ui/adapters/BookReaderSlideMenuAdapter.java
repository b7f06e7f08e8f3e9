/*
 * Backs a slide-out menu list from two parallel lists, one of texts and one of image resource ids,
 * where the same position in each describes one menu row. The row count comes from the text list
 * alone, so the image list needs at least as many entries for getView to find an image at every
 * position. Rows are reused through a holder kept in each view's tag.
 */
package com.norterex.app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class BookReaderSlideMenuAdapter extends BaseAdapter {

    //Data
    private List<String> mMenuItemsText;
    /**
     * Drawable resource ids, indexed in step with mMenuItemsText.
     */
    private List<Integer> mMenuItemsImages;

    private Context mContext;

    //Fonts
    private Typeface tfOpenSansHebrew;

    public BookReaderSlideMenuAdapter(Context context, ArrayList<String> menuItemsText, ArrayList<Integer> menuItemsImages){
        this.mMenuItemsText = menuItemsText;
        this.mMenuItemsImages = menuItemsImages;
        this.mContext = context;

        tfOpenSansHebrew = FontUtils.getFont(context, FontUtils.FONT_OPEN_SANS);
    }

    @Override
    public int getCount() {

        // The count is taken from the text list only.
        return mMenuItemsText.size();
    }

    @Override
    public Object getItem(int position) {

        return mMenuItemsText.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder;

        // A new view is inflated and given a holder only when there is no view to reuse; a reused
        // view already carries its holder in the tag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(UiUtils.getBookReaderSlideManuItem(), null);

            holder = new MenuItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemViewHolder) convertView.getTag();
        }

        holder.txvMenuItemText.setText(mMenuItemsText.get(position));
        // Text and icon are set on every call because a reused view still shows the previous row.
        holder.imvMenuItemImage.setImageResource(mMenuItemsImages.get(position));

        return convertView;
    }

    /**
     * Inner (non-static) class, so its constructor can read the adapter's font field; the font is
     * applied once, when the row is created.
     */
    class MenuItemViewHolder {
        public TextView txvMenuItemText;
        public ImageView imvMenuItemImage;

        public MenuItemViewHolder(View root) {
            txvMenuItemText = root.findViewById(R.id.txvMenuItemText);
            imvMenuItemImage = root.findViewById(R.id.imvMenuItemImage);

            txvMenuItemText.setTypeface(tfOpenSansHebrew);
        }
    }
}
