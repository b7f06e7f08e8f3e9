/*
 * Builds the rows of a sticky-header list that mixes a reader's highlights, notes, bookmarks,
 * user-defined links and audio markers. getView checks which field of each GlobalListviewItem is
 * set and passes the recycled row to the matching set*Item method. Each of those methods reuses
 * the row only when its tag holds its own view-holder type, and otherwise inflates a fresh layout.
 * Header rows come from the item's TocItem: getHeaderId returns its id, so rows sharing an id sit
 * under one header, and getHeaderView shows its title. Typefaces are loaded once in the
 * constructor and handed to every holder created later.
 */
package com.norterex.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.HlManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.reader.GlobalListviewItem;
import com.norterex.app.reader.data.Highlight;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.ViewHolders.AudioViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.BookmarkViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.HighlightViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.LinkViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.StickyHeaderViewHolder;
import com.norterex.app.ui.adapters.ViewHolders.TabletNoteViewHolder;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AllLayersStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

   /**
    * Compared against link.getMediaType() in setLinkItem; any other media value matches no case,
    * so the media area is not touched at all.
    */
   private static final int TYPE_IMAGE = 1;
   private static final int TYPE_VIDEO = 2;
   private static final int TYPE_LINK = 5;
   /**
    * Kept as the same reference the caller passed in, so getCount and getItem read the caller's
    * list directly.
    */
   private List<GlobalListviewItem> mRecordsList;
   private Context mContext;
   /**
    * Used as the Glide owner in setProfileImage and for the color comparisons in setHighlightItem;
    * mContext serves inflation and all other lookups.
    */
   private Activity mActivity;
   private Typeface tfOpenSansHebrew, tfOpenSansHebrewItalic, tfOpenSansBold;

   public AllLayersStickyHeaderAdapter(Activity activity, Context context, ArrayList<GlobalListviewItem> recordsList) {
      mRecordsList = recordsList;
      mContext = context;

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
      // The position doubles as the id, so ids follow list order rather than the record.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;

      GlobalListviewItem globalListviewItem = mRecordsList.get(position);
      BookTitleItem titleItem = globalListviewItem.bookTitleItem;
      // Precedence is fixed: a bookTitleItem wins over a userDefinedLink, which wins over an
      // audioItemForListview, whatever else the item carries.
      if (titleItem != null) {
         // 1 = highlight, 3 = note, 4 = bookmark
         if (titleItem.type == 1) {
            v = setHighlightItem(v, titleItem);
         } else if (titleItem.type == 3) {
            v = setNoteItem(v, titleItem);
         } else if (titleItem.type == 4) {
            v = setBookmarkItem(v, titleItem);
         }
      } else {
         UserDefinedLink link = globalListviewItem.userDefinedLink;
         if (link != null) {
            v = setLinkItem(v, link);
         } else {
            AudioItemForListview audioItemForListview = globalListviewItem.audioItemForListview;
            if (audioItemForListview != null) {
               v = setAudioItem(v, audioItemForListview);
            }
         }
      }
      return v;
   }

   @Override
   public View getHeaderView(int position, View convertView, ViewGroup parent) {
      StickyHeaderViewHolder headerViewHolder;
      // Only one header layout exists, so any non-null convertView is assumed to carry a
      // StickyHeaderViewHolder tag.
      if (convertView == null) {
         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(UiUtils.getStickyHeaderItem(), null);

         headerViewHolder = new StickyHeaderViewHolder(convertView, tfOpenSansBold);

         // initialize the view
         headerViewHolder.text = (TextView) convertView.findViewById(R.id.text);
         convertView.setTag(headerViewHolder);
      } else {
         headerViewHolder = (StickyHeaderViewHolder) convertView.getTag();
      }

      // Rows without a TocItem get empty header text here and id 0 from getHeaderId, so they all
      // fall under one blank header.
      String toc = "";
      GlobalListviewItem globalListviewItem = mRecordsList.get(position);
      TocItem item = globalListviewItem.tocItem;
      if (item != null) {
         toc = item.title;
      }

      headerViewHolder.text.setText(toc);

      return convertView;
   }

   @Override
   public long getHeaderId(int position) {
      GlobalListviewItem globalListviewItem = mRecordsList.get(position);
      TocItem item = globalListviewItem.tocItem;
      if (item != null) {
         // The TOC entry's id is the grouping key, so two rows belong to the same header exactly
         // when their TocItem ids are equal.
         return item.id;
      }
      return 0;
   }

   /**
    * The "myapp:/" prefix is stripped and the rest is used as a local file path. If that file is
    * missing, a default avatar is picked by which name string the path contains. The first match
    * wins, and anything unmatched gets the female student image. A null url clears the image
    * view.
    */
   private void setProfileImage(CircleImageView profileAvatar, String userImaheUrl) {

      if (userImaheUrl != null) {
         String imgurl = userImaheUrl.replace("myapp:/", "");
         File imgFile = new File(imgurl);
         if (imgFile.exists()) {
            Glide.with(mActivity)
                .load(imgFile.getAbsolutePath())
                .into(profileAvatar);
            profileAvatar.setVisibility(View.VISIBLE);
         } else {
            // Clearing first cancels any load still pending for this recycled view, so it cannot
            // later replace the default avatar set below.
            Glide.with(mActivity).clear(profileAvatar);
            if (imgurl.contains(mContext.getString(R.string.male_img_teacher)))
               profileAvatar.setImageResource(R.drawable.default_m_teacher);
            else if (imgurl.contains(mContext.getString(R.string.female_img_teacher))) {
               profileAvatar.setImageResource(R.drawable.default_f_teacher);
            } else if (imgurl.contains(mContext.getString(R.string.male_img)))
               profileAvatar.setImageResource(R.drawable.default_m_student);
            else
               profileAvatar.setImageResource(R.drawable.default_f_student);
         }
      } else {
         Glide.with(mActivity).clear(profileAvatar);
         profileAvatar.setImageDrawable(null);
      }

   }

   private View setNoteItem(View v, BookTitleItem titleItem) {
      TabletNoteViewHolder holder;

      // The tag check matters because a row recycled from another record type carries a different
      // holder and must not be cast.
      if (v != null && v.getTag() instanceof TabletNoteViewHolder) {
         holder = (TabletNoteViewHolder) v.getTag();
      } else {
         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = inflater.inflate(UiUtils.getNoteItem(), null);
         holder = new TabletNoteViewHolder(v, tfOpenSansHebrew, tfOpenSansHebrewItalic);
         v.setTag(holder);
      }

      // color the highlight item in view in background
      int highlightcolorId = 0;
      // Shared notes are always white. Private notes resolve each palette resource to an int and
      // compare it with highlightColor. For example, a value equal to mark_popup_btn3_color's int
      // picks that resource, and the setBackgroundColor call resolves it back to the same color.
      // Anything unmatched falls back to white.
      if (titleItem.isShared) {
         highlightcolorId = R.color.white_color;
      } else {
         if (titleItem.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn1_color)) {
            highlightcolorId = R.color.mark_popup_btn1_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn2_color)) {
            highlightcolorId = R.color.mark_popup_btn2_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn3_color)) {
            highlightcolorId = R.color.mark_popup_btn3_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn4_color)) {
            highlightcolorId = R.color.mark_popup_btn4_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mContext, R.color.mark_popup_btn5_color)) {
            highlightcolorId = R.color.mark_popup_btn5_color;
         } else {
            highlightcolorId = R.color.white_color;
         }
      }

      v.setBackgroundColor(ContextCompat.getColor(mContext, highlightcolorId));
      // For page 12 this reads "<TXT_add_note> <TXT_layers_page_filter> 12", using the localized
      // strings.
      holder.txvNoteInPage.setText(LocalRes.getString("TXT_add_note") + " " +
          LocalRes.getString("TXT_layers_page_filter") + " " + titleItem.page);
      holder.txvNoteTitle.setText(Utils.checkForEmptySupplement(titleItem.noteText));
      String firstName, lastName, userType;
      firstName = titleItem.firstName;
      lastName = titleItem.lastName;
      userType = titleItem.userType;
      // A null or the literal string "null" counts as missing. For example, firstName "A",
      // lastName null and userType "teacher" give "A  ( teacher )", with two spaces because the
      // separator is always added.
      holder.txvUserDetails.setText(((firstName == null || firstName.equals("null")) ? "" : firstName) + " " +
          ((lastName == null || lastName.equals("null")) ? "" : lastName)
          + " ( " + ((userType == null || userType.equals("null")) ? "" : userType) + " )");
      String profilePictureUrl = titleItem.imageUrl;
      setProfileImage(holder.criProfileImage, profilePictureUrl);

      // The date is turned into the server string form and parsed back before the letters format
      // is applied.
      String dateDateToString = TimeDateUtils.dateDateToString(titleItem.date);
      Date dateConverted = TimeDateUtils.convertFromServerDateToDate(dateDateToString);
      holder.txvDate.setText(TimeDateUtils.lettersDateToString(dateConverted));

      if (titleItem.isShared) {
         holder.imvPrivateOrShare.setImageResource(R.drawable.icon_share_on_notes);
         holder.txvPrivateOrShare.setText(LocalRes.getString("TXT_shared"));
      } else {
         holder.imvPrivateOrShare.setImageResource(R.drawable.icon_private_on_notes);
         holder.txvPrivateOrShare.setText(LocalRes.getString("TXT_private"));
      }

      // The edit button appears only when the highlight is found and is either private or owned by
      // the stored my_id. A shared highlight from another user, or a missing one, hides it.
      Highlight highlight = HlManager.getHighlightById(titleItem.itemId, titleItem.page);
      if (highlight != null) {
         boolean mCanEdit = !(highlight.mIsShared && !highlight.mUserId.equals(KsSharedPrefs.INSTANCE.getString("my_id")));
         if (!mCanEdit) {
            holder.imbEditNote.setVisibility(View.GONE);
         } else {
            holder.imbEditNote.setVisibility(View.VISIBLE);
         }
      } else {
         holder.imbEditNote.setVisibility(View.GONE);
      }

      return v;
   }

   private View setHighlightItem(View v, BookTitleItem titleItem) {

      HighlightViewHolder holder;

      if (v != null && v.getTag() instanceof HighlightViewHolder) {
         holder = (HighlightViewHolder) v.getTag();
      } else {
         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = inflater.inflate(UiUtils.getHighlightsItemForMobileLayout(), null);
         holder = new HighlightViewHolder(v, tfOpenSansHebrew, tfOpenSansHebrewItalic);
         v.setTag(holder);
      }

      // color the highlight item in view in background
      int highlightcolorId = 0;
      // Unlike notes, shared or unmatched highlights leave the id at 0. The background is then
      // cleared with setBackgroundResource(0), so a recycled row never keeps an older record's
      // color.
      if (titleItem.isShared) {
         // shared highlights keep the default background
      } else {
         // These comparisons resolve colors through the Activity, while the background itself is
         // resolved through mContext.
         if (titleItem.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn1_color)) {
            highlightcolorId = R.color.mark_popup_btn1_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn2_color)) {
            highlightcolorId = R.color.mark_popup_btn2_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn3_color)) {
            highlightcolorId = R.color.mark_popup_btn3_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn4_color)) {
            highlightcolorId = R.color.mark_popup_btn4_color;
         } else if (titleItem.highlightColor == Utils.getColorAsInt(mActivity, R.color.mark_popup_btn5_color)) {
            highlightcolorId = R.color.mark_popup_btn5_color;
         }
      }

      if (highlightcolorId != 0) {
         v.setBackgroundColor(ContextCompat.getColor(mContext, highlightcolorId));
      } else {
         v.setBackgroundResource(0);
      }

      TocItem tocItem = titleItem.tocItem;
      if (tocItem != null) {
         String tocName = tocItem.title;
         holder.txvHighlightTocName.setText(tocName);
      } else {
         // Clearing explicitly stops a recycled row from showing the previous highlight's TOC
         // name.
         holder.txvHighlightTocName.setText("");
      }

      String title = titleItem.text;
      holder.txvHighlightTitle.setText(title);

      return v;
   }

   private View setBookmarkItem(View v, BookTitleItem titleItem) {
      BookmarkViewHolder holder;

      if (v != null && v.getTag() instanceof BookmarkViewHolder) {
         holder = (BookmarkViewHolder) v.getTag();
      } else {
         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = inflater.inflate(UiUtils.getBookmarkItemForMobileLayout(), null);

         holder = new BookmarkViewHolder(v, tfOpenSansHebrew);
         v.setTag(holder);
      }

      // For page 5 this reads "<TXT_bookmark> <TXT_layers_page_filter> 5".
      holder.txvBookmarkTocName.setText( LocalRes.getString("TXT_bookmark") + " " +
          LocalRes.getString("TXT_layers_page_filter") + " " + titleItem.page);

      // Text exactly equal to "0.0" is shown blank; any other value, including null, goes straight
      // to setText.
      if (titleItem.text != null && titleItem.text.equals("0.0")) {
         holder.txvBookmarkTitle.setText("");
      } else {
         holder.txvBookmarkTitle.setText(titleItem.text);
      }

      return v;
   }

   private View setLinkItem(View v, final UserDefinedLink link) {

      LinkViewHolder holder;

      if (v != null && v.getTag() instanceof LinkViewHolder) {
         holder = (LinkViewHolder) v.getTag();
      } else {
         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = inflater.inflate(UiUtils.getLinkIndexItem(), null);
         holder = new LinkViewHolder(v, link.getLinkId(), tfOpenSansHebrew);
         v.setTag(holder);
      }
      String supplement = Utils.checkForEmptySupplement(link.getSupplement());
      holder.txvSupplement.setText(supplement);
      // This sets the first alignment for both fields from the supplement's language; the block at
      // the end of the method sets the title's alignment again.
      if (Utils.isEnglish(supplement)) {
         holder.txvSupplement.setGravity(Gravity.LEFT);
         holder.txvLinkTitle.setGravity(Gravity.LEFT);
      } else {
         holder.txvSupplement.setGravity(Gravity.RIGHT);
         holder.txvLinkTitle.setGravity(Gravity.RIGHT);
      }
      // Builds the label piece by piece, skipping null or "null" parts. For example, a null first
      // name, last name "B" and user type "student" give " B ( student )".
      String firstName;
      firstName = "";
      if (link.getFirstName() != null && !link.getFirstName().equals("null")) {
         firstName = link.getFirstName();
      }
      if (link.getLastName() != null && !link.getLastName().equals("null")) {
         firstName += " " + link.getLastName();
      }
      if (link.getUserType() != null && !link.getUserType().equals("null")) {
         firstName += " ( " + link.getUserType() + " )";
      }
      holder.txvUserDetails.setText(firstName);

      String creationDateDateToString = link.getCreationDate();
      Date creationDate = TimeDateUtils.convertFromServerDateToDate(creationDateDateToString);
      holder.txvDate.setText(TimeDateUtils.lettersDateToString(creationDate));
      final String linkPictureUrl = link.getImageUrl();

      // Audio-shared links show the publisher name with the default publisher image.
      // LINK_BY_CLASSOOS links show the built name and load the local picture only when its file
      // exists.
      if (link.isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING.getValue() || link.isShared() ==
          Constants.LinkSharingType.LINK_BY_CLASSOOS.getValue()) {
         if (link.isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING.getValue()) {
            holder.txvUserDetails.setText(link.getPublisherName());
            holder.profile_image.setImageResource(R.drawable.default_publisher);
         } else {
            holder.txvUserDetails.setText(firstName);
            if (linkPictureUrl != null) {
               String imgurl = linkPictureUrl.replace("myapp:/", "");
               File imgFile = new File(imgurl);
               if (imgFile.exists()) {
                  Glide.with(mContext)
                      .load(imgFile.getAbsolutePath())
                      .into(holder.profile_image);
               }
            }
         }
      } else {
         if (linkPictureUrl != null) {
            String strImgUrl = linkPictureUrl.replace("myapp:/", "");
            File imgFile = new File(strImgUrl);
            if (imgFile.exists()) {
               Glide.with(mContext)
                   .load(imgFile.getAbsolutePath())
                   .into(holder.profile_image);
            } else {
               // The default avatar depends on the stored my_type_id as well as the path. The
               // else-if after the braces belongs to this "2" check, not to the path check, so
               // with "2" only teacher images are chosen and otherwise only student images.
               if ("2".equals(KsSharedPrefs.INSTANCE.getString("my_type_id")))
                  if (strImgUrl.contains(mContext.getString(R.string.male_img_teacher)))
                     holder.profile_image.setImageResource(R.drawable.default_m_teacher);
                  else {
                     holder.profile_image.setImageResource(R.drawable.default_f_teacher);
                  }
               else if (strImgUrl.contains(mContext.getString(R.string.male_img)))
                  holder.profile_image.setImageResource(R.drawable.default_m_student);
               else
                  holder.profile_image.setImageResource(R.drawable.default_f_student);
            }
         }
      }

      // only the owner of the link can edit it

      boolean canEdit = false;
      // Only an exact user-id match enables editing; a null link owner always hides the edit
      // button.
      String loggedUserId = KsSharedPrefs.INSTANCE.getString("my_id");
      if ((link.getUserId() != null) && (link.getUserId().equals(loggedUserId)))
         canEdit = true;


      if (!canEdit) {
         holder.imbEditLink.setVisibility(View.GONE);
      } else {
         holder.imbEditLink.setVisibility(View.VISIBLE);
      }

      switch (link.getMediaType()) {
         case TYPE_IMAGE:
            setLinkType(holder, link);
            break;
         case TYPE_VIDEO:
            setVideoType(holder, link.getURL());
            break;
         case TYPE_LINK:
            setLinkType(holder, link);
      }

      // Only LINK_PRIVATE is labelled private; every other sharing value, including the audio and
      // LINK_BY_CLASSOOS kinds, is shown as shared.
      if (link.isShared() == Constants.LinkSharingType.LINK_PRIVATE.getValue()) {
         holder.imvPrivateOrShare.setImageResource(R.drawable.icon_private_on_notes);
         holder.txvPrivateOrShare.setText(LocalRes.getString("TXT_private"));
      } else {
         holder.imvPrivateOrShare.setImageResource(R.drawable.icon_share_on_notes);
         holder.txvPrivateOrShare.setText(LocalRes.getString("TXT_shared"));
      }
String image = link.getImage();
String title = link.getTitle();
      // The title's final alignment follows the title's language only when the link has both an
      // image and a non-empty title. In every other case it follows the supplement, overriding the
      // earlier gravity calls.
      if (image != null && !image.equals("null") && !image.equals("")){
         if (title != null && !title.equals("null") && !title.equals("")){
            if (Utils.isEnglish(title)){
               holder.txvLinkTitle.setGravity(Gravity.LEFT);
            }
            else{
               holder.txvLinkTitle.setGravity(Gravity.RIGHT);
            }
         }
         else{
            String note = Utils.checkForEmptySupplement(link.getSupplement());
            if (Utils.isEnglish(note)){
               holder.txvLinkTitle.setGravity(Gravity.LEFT);
            }
            else{
               holder.txvLinkTitle.setGravity(Gravity.RIGHT);
            }
         }
      }
      else{
         String note = Utils.checkForEmptySupplement(link.getSupplement());
         if (Utils.isEnglish(note)){
            holder.txvLinkTitle.setGravity(Gravity.LEFT);
         }
         else{
            holder.txvLinkTitle.setGravity(Gravity.RIGHT);
         }
      }
      return v;
   }

   /**
    * Shows a link preview. A usable image URL is loaded remotely by Glide, with the title in
    * black, or the domain in application blue when the title is missing. Without an image, only
    * the domain is shown in blue. The web view is hidden in both cases.
    */
   private void setLinkType(LinkViewHolder holder, UserDefinedLink link) {
      String imageUrl = link.getImage();
      String title = link.getTitle();
      String domain = link.getDomain();
      holder.txvLinkTitle.setVisibility(View.VISIBLE);
      // The literal string "null" and the empty string both count as no image, the same test used
      // in setLinkItem.
      if (imageUrl != null && !imageUrl.equals("null") && !imageUrl.equals("")) {
         holder.webView.setVisibility(View.GONE);
         Glide.with(mContext)
             .load(imageUrl)
             .into(holder.imvForLink);
         holder.imvForLink.setVisibility(View.VISIBLE);

         if (title != null && !title.equals("null") && !title.equals("")) {
            holder.txvLinkTitle.setText(title);
            holder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
         } else {
            holder.txvLinkTitle.setText(domain);
            holder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext, R.color.application_blue));
         }
      } else {
         holder.webView.setVisibility(View.GONE);
         holder.txvLinkTitle.setText(domain);
         holder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext, R.color.application_blue));
      }

   }

   private void setVideoType(LinkViewHolder holder, String videoUrl) {
      if (videoUrl != null) {
         // The "$$$" placeholder is swapped for the HTML-escaped URL, so quotes or angle brackets
         // in the URL cannot break out of the src attribute.
         String videoHtml = "<html><body><iframe width=\"100%\" height=\"100%\" src=\" $$$\" " +
             "frameborder=\"0\" allowfullscreen></iframe></body></html>";
         String frameVideo = videoHtml.replace("$$$", TextUtils.htmlEncode(videoUrl));

         // Loads the markup straight into the web view and then shows it in place of the preview
         // image and title. A null URL leaves the holder's views unchanged.
         holder.webView.loadData(frameVideo, "text/html; charset=utf-8", "UTF-8");
         holder.webView.setVisibility(View.VISIBLE);
         holder.imvForLink.setVisibility(View.GONE);
         holder.txvLinkTitle.setVisibility(View.GONE);
      }

   }

   private View setAudioItem(View v, AudioItemForListview audioItemForListview) {
      AudioViewHolder holder;

      if (v != null && v.getTag() instanceof AudioViewHolder) {
         holder = (AudioViewHolder) v.getTag();
      } else {
         LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         v = inflater.inflate(UiUtils.getAudioItemForMobileLayout(), null);

         holder = new AudioViewHolder(v, tfOpenSansHebrew);
         v.setTag(holder);
      }

      // For page 7 this reads "<TXT_audio> <TXT_layers_page_filter> 7"; no other field of the
      // audio item is displayed.
      holder.txvPageNumber.setText( LocalRes.getString("TXT_audio") + " " +
          LocalRes.getString("TXT_layers_page_filter") + " " + audioItemForListview.pageNum);

      return v;
   }
}
