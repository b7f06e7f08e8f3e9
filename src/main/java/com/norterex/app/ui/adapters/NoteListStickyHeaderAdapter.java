/*
 * Builds the rows of a sticky-header list of book notes, one row per BookTitleItem in
 * mRecordsList, and groups adjacent rows under a header showing their TOC item's title. getView
 * tints each row by matching the record's highlight color against five popup button colors. It
 * then fills in the note text, author, date and shared or private state, and wires the edit button
 * to the reader's handler. The three typefaces are loaded once in the constructor and passed to
 * each new view holder. setRecordsList swaps the backing list that every position lookup reads.
 */
package com.norterex.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.HlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.ui.adapters.ViewHolders.StickyHeaderViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.TabletNoteViewHolder;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NoteListStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Positions index straight into this list for rows, headers and header ids, and getItemId
     * returns the position itself.
     */
    private ArrayList<BookTitleItem> mRecordsList;
    private Typeface tfOpenSansBold;
    private Typeface tfOpenSansHebrew;
    private Typeface tfOpenSansHebrewItalic;
    private Context mContext;
    private Activity mActivity;

    /**
     * Both are kept: the context serves inflation, colors and strings, and the activity is what
     * Glide binds image loads to in setProfileImage.
     */
    public NoteListStickyHeaderAdapter(Activity activity, Context context, ArrayList<BookTitleItem> mRecordsList) {
        this.mRecordsList = mRecordsList;
        this.mContext = context;

        tfOpenSansHebrew = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS);
        tfOpenSansBold = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_BOLD);
        tfOpenSansHebrewItalic = FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_HEBREW_ITALIC);
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mRecordsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookTitleItem record = mRecordsList.get(position);

        final TabletNoteViewHolder holder;

        // A new row is inflated and its holder stored as the tag only once; recycled views reuse
        // that tag, so the layout from UiUtils.getNoteItem() must be one that TabletNoteViewHolder
        // fits.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(UiUtils.getNoteItem(), null);

            holder = new TabletNoteViewHolder(convertView, tfOpenSansHebrew, tfOpenSansHebrewItalic);
            convertView.setTag(holder);

        } else {
            holder = (TabletNoteViewHolder) convertView.getTag();
        }

        // Shared notes end up white. For private ones the stored color int is compared with each
        // of the five button colors resolved at runtime, and a match picks that resource, anything
        // else white; for example, a highlight saved with the btn3 color gives a btn3 background.
        int colorId = R.color.mark_popup_btn5_color;
        if (!record.isShared) {
            if (record.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn1_color)) {
                colorId = R.color.mark_popup_btn1_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn2_color)) {
                colorId = R.color.mark_popup_btn2_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn3_color)) {
                colorId = R.color.mark_popup_btn3_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn4_color)) {
                colorId = R.color.mark_popup_btn4_color;
            } else if (record.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn5_color)) {
                colorId = R.color.mark_popup_btn5_color;
            } else {
                colorId = R.color.white_color;
            }
        } else {
            colorId = R.color.white_color;
        }

        if (colorId != 0) {
            int color1 = ContextCompat.getColor(mContext, colorId);
            convertView.setBackgroundColor(color1);
        }

        //- set data on views
        String noteInPageStr = LocalRes.getString("TXT_add_note") + " " + LocalRes.getString("TXT_layers_page_filter") + " " + record.page;
        holder.txvNoteInPage.setText(noteInPageStr);

        // set note
        holder.txvNoteTitle.setText(Utils.checkForEmptySupplement(record.noteText));

        holder.txvNoteMarkedText.setText(Utils.checkForEmptySupplement(record.text));

        // set user details
        String firstNameStr = record.firstName;
        String lastNameStr = record.lastName;
        String typeStr = record.userType;

        String firstName = "";
        String lastName = "";
        String userType = "";

        // A null field or the literal text "null" counts as empty, so firstName "A", lastName null
        // and userType "null" give "A  (  )".
        if (firstNameStr != null && !firstNameStr.equals("null")) {
            firstName = firstNameStr;
        }
        if (lastNameStr != null && !lastNameStr.equals("null")) {
            lastName = lastNameStr;
        }
        if (typeStr != null && !typeStr.equals("null")) {
            userType = typeStr;
        }

        String txvUserDetailsStr = firstName + " " + lastName + " ( " + userType + " )";
        holder.txvUserDetails.setText(txvUserDetailsStr);

        // set user profile
        String myImg = record.imageUrl;
        setProfileImage(holder.criProfileImage, myImg);

        // set date
        Date date = TimeDateUtils.convertFromServerDateToDate(TimeDateUtils.dateDateToString(record.date));
        String formattedDateStr = TimeDateUtils.lettersDateToString(date);

        holder.txvDate.setText(formattedDateStr);

        // set if the note private/shared
        if (record.isShared) {
            holder.imvPrivateOrShare.setImageResource(R.drawable.icon_share_on_notes);
            holder.txvPrivateOrShare.setText(LocalRes.getString("TXT_shared"));
        } else {
            holder.imvPrivateOrShare.setImageResource(R.drawable.icon_private_on_notes);
            holder.txvPrivateOrShare.setText(LocalRes.getString("TXT_private"));
        }

        // The edit button is shown only when the highlight exists and either is private or
        // belongs to the id stored under "my_id". Without a matching highlight the button is
        // hidden.
        Highlight hl = HlManager.getHighlightById(record.itemId, record.page);
        if (hl != null) {
            boolean belongsToTheUser = true;
            String myId = KsSharedPrefs.INSTANCE.getString("my_id");
            // A private highlight counts as the user's whatever its mUserId is; only shared
            // highlights are compared with the stored id.
            if (hl.mIsShared && !hl.mUserId.equals(myId)) {
                belongsToTheUser = false;
            }
            if (!belongsToTheUser) {
                // 1 - note doesn't belong to the user
                // 2 - this is a shared note which has nothing to do with the current student
                // 3 - hide the edit button
                holder.imbEditNote.setVisibility(View.GONE);
            } else {
                holder.imbEditNote.setVisibility(View.VISIBLE);
            }
        } else {
            // no highlight found - hide the edit button
            holder.imbEditNote.setVisibility(View.GONE);
        }
        // Edit opens the note in the note editor, as the note viewer's edit does: message 502 to
        // the reader with the row's highlight.
        holder.imbEditNote.setOnClickListener(v -> {
            HlManager.setCurrentHighlight(hl);
            Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(ConstantsBookReader.MSG_TEXT_EDIT_NOTE, hl));
            }
        });


        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final StickyHeaderViewHolder holder;
        // Header views are recycled like rows; the holder's text view is found by
        // androidx.media.R.id.text, so the sticky header layout must contain a view with that id.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(UiUtils.getStickyHeaderItem(), null);

            holder = new StickyHeaderViewHolder(convertView, tfOpenSansBold);
            holder.text = (TextView) convertView.findViewById(androidx.media.R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (StickyHeaderViewHolder) convertView.getTag();
        }
        // header text is the title of the record's TOC item
        BookTitleItem record = mRecordsList.get(position);
        // Records without a TOC item get an empty header, and getHeaderId puts all of them under
        // id 0.
        String headerText = "";
        if (record.tocItem != null) {
            headerText = record.tocItem.title;
        }
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // headers are grouped by the TOC item id
        if (mRecordsList.get(position).tocItem != null) {
            // Adjacent rows with equal ids share one header, so the list should be ordered by TOC
            // item; records without one also get 0 and merge with any TOC item whose id is 0.
            return mRecordsList.get(position).tocItem.id;
        }
        return 0;
    }

    /**
     * Strips the "myapp:/" prefix to get a local file path. An existing file is loaded through
     * Glide. Otherwise a default avatar is picked by the first resource string the path contains,
     * and the female student image is the fallback. A null value clears the image view.
     */
    private void setProfileImage(CircleImageView criProfileImage, String myImg) {
        if (myImg != null) {
            String imagePathStripped = myImg.replace("myapp:/", "");
            File file = new File(imagePathStripped);
            if (file.exists()) {
                Glide.with(mActivity).load(file.getAbsolutePath()).into(criProfileImage);

                criProfileImage.setVisibility(View.VISIBLE);

            } else {
                // Clearing first stops an earlier Glide request on a recycled view from later
                // overwriting the default avatar. The contains checks then run in order and the
                // first match wins.
                Glide.with(mActivity).clear(criProfileImage);
                if (imagePathStripped != null) {
                    if (imagePathStripped.contains(mContext.getString(R.string.male_img_teacher))) {
                        criProfileImage.setImageResource(R.drawable.default_m_teacher);
                    } else if (imagePathStripped.contains(mContext.getString(R.string.female_img_teacher))) {
                        criProfileImage.setImageResource(R.drawable.default_f_teacher);
                    } else if (imagePathStripped.contains(mContext.getString(R.string.male_img))) {
                        criProfileImage.setImageResource(R.drawable.default_m_student);
                    } else {
                        criProfileImage.setImageResource(R.drawable.default_f_student);
                    }
                }
            }
        } else {
            Glide.with(mActivity).clear(criProfileImage);
            // Drops the avatar a recycled row may still show.
            criProfileImage.setImageDrawable(null);
        }
    }

    /**
     * Only the reference is replaced; views are not refreshed here.
     */
    public void setRecordsList(ArrayList<BookTitleItem> mRecordsList) {
        this.mRecordsList = mRecordsList;
    }
}
