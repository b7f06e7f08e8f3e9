/*
 * Backs a sticky-header list of the user-defined links in a book, grouped by table-of-contents
 * item. The constructor sorts the links by page and then by position on the page, and builds a
 * per-link TOC title list that is indexed by the same positions. getView binds each row: author
 * name and avatar, date, sharing state, and a media area. That media area is either an image
 * preview with a title or an embedded video in a WebView. Taps either post a message to the book
 * reader's handler or start another activity. Every WebView created for a row is tracked in a list
 * that getWebViewToPause exposes, so the host can pause them.
 */
package com.norterex.app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
import com.norterex.app.ui.adapters.ViewHolders.StickyHeaderViewHolder;
import com.norterex.app.ui.mobileActivities.AddAndEditLinkActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LinkListStickyHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {
   private Context mContext;
    private ArrayList<UserDefinedLink> mAllBookLinks;
    private Typeface tfOpenSansHebrew ;
    private Typeface tfOpenSansBold ;
    /**
     * Holds each row WebView that is still in use; entries are added when a holder is built and
     * removed when a row view is discarded instead of reused.
     */
    private ArrayList<WebView >mArlWebViewsToPause = new ArrayList<>();
    private Activity mActivity;
    /**
     * TOC titles aligned by position with the sorted link list, read when the edit button opens
     * the editor.
     */
    private ArrayList<String> mArlLinksTocs;
    /**
     * Values of getMediaType that the switch in getView handles; any other value leaves the media
     * area as inflated.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_LINK = 5;
    /**
     * The handler registered for the book reader class; it may be null, and every click that uses
     * it checks for that first.
     */
    private Handler mHandler;



    public LinkListStickyHeaderAdapter(Activity activity,Context context, ArrayList<UserDefinedLink> allBookLinks) {
        mAllBookLinks = new ArrayList<UserDefinedLink>();
        this.mActivity = activity;
        this.mContext = context;
        // Sorting happens in place on the caller's list before it is stored, so the caller sees
        // the new order too, and the TOC list built next follows the same order.
        sortByPageNumber(allBookLinks);
        this.mAllBookLinks= allBookLinks;
        mArlLinksTocs = TOCManager.createTocListPerLink(allBookLinks);
        this.tfOpenSansHebrew =  FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS);
        this.tfOpenSansBold =  FontUtils.getFont(mContext, FontUtils.FONT_OPEN_SANS_BOLD);
        mHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
    }

    /**
     * Replaces the reference only: the new list is not sorted here, and the per-link TOC title
     * list built in the constructor is kept as it was.
     */
    public void setAllBookLinks(ArrayList<UserDefinedLink> allBookLinks) {
        mAllBookLinks = allBookLinks;
    }

    @Override
    public int getCount() {
        return mAllBookLinks.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllBookLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LinkViewHolder linkViewHolder ;
        
        // A recycled view is reused only if it was built for the same link id as the one at this
        // position; otherwise a new row is inflated, so the per-row WebView and its loaded content
        // never move to another link.
        if (convertView == null|| 
                ((LinkViewHolder) convertView.getTag()).linkId != mAllBookLinks.get(position).getLinkId()) {
            // The discarded row's WebView is dropped from the pause list, so that list only holds
            // WebViews of rows still in use.
            if (convertView != null && mArlWebViewsToPause != null) {
                mArlWebViewsToPause.remove(((LinkViewHolder) convertView.getTag()).webView);
            }
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(UiUtils.getLinkIndexItem(), null);

            linkViewHolder = new LinkViewHolder(convertView, mAllBookLinks.get(position).getLinkId());
            convertView.setTag(linkViewHolder);
        } else {
            linkViewHolder = (LinkViewHolder) convertView.getTag();
        }

        final UserDefinedLink userDefinedLink = mAllBookLinks.get(position);
        linkViewHolder.txvPageTitle.setText(LocalRes.getString("TXT_add_link") + " "+ LocalRes.getString("TXT_layers_page_filter" )+" "+ userDefinedLink.getPageNum());

        // The supplement text also decides direction: text judged English aligns left, anything
        // else aligns right, for both the supplement and the title.
        String suppl = Utils.checkForEmptySupplement(userDefinedLink.getSupplement());
        linkViewHolder.txvSupplement.setText(suppl);
        if (Utils.isEnglish(suppl)) {
            linkViewHolder.txvSupplement.setGravity(Gravity.LEFT);
            linkViewHolder.txvLinkTitle.setGravity(Gravity.LEFT);
        } else {
            linkViewHolder.txvSupplement.setGravity(Gravity.RIGHT);
            linkViewHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
        }

        // Only links with a media type of 2, 7 or 8 and a sharing value of 2 or 3 make the
        // supplement open the URL in the internal browser.
        if (isLeftLink(userDefinedLink)) {
            linkViewHolder.txvSupplement.setOnClickListener(v -> openWebLink(mAllBookLinks.get(position).getURL()));
        }
        // A title tap does not open anything directly; it posts the link to the reader's handler,
        // which receives the link object in msg.obj.
        linkViewHolder.txvLinkTitle.setOnClickListener(v -> {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(ConstantsBookReader.OPEN_WEB_BROWSER_AFTER_LINK_CLICKING);
                msg.obj = mAllBookLinks.get(position);
                mHandler.sendMessage(msg);
            }
        });
        
        linkViewHolder.imvForLink.setOnClickListener(v -> {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(ConstantsBookReader.OPEN_WEB_BROWSER_AFTER_LINK_CLICKING);
                msg.obj = mAllBookLinks.get(position);
                mHandler.sendMessage(msg);
            }
        });

        // Null values and the literal string "null" are both skipped. For example, first "A", last
        // "B" and type "T" give "A B ( T )"; with no first name the result starts with a space, as
        // in " B".
        String userName = "";
        if (userDefinedLink.getFirstName() != null && !userDefinedLink.getFirstName().equals("null")) {
            userName = userDefinedLink.getFirstName();
        }

        if (userDefinedLink.getLastName() != null && !userDefinedLink.getLastName().equals("null")) {
            userName = userName + " " + userDefinedLink.getLastName();
        }

        if (userDefinedLink.getUserType() != null && !userDefinedLink.getUserType().equals("null")) {
            userName = userName + " ( " + userDefinedLink.getUserType() + " )";
        }

        linkViewHolder.txvUserDetails.setText(userName);
        // The creation date is parsed from the server format and shown in the letters format.
        Date updatedDate = TimeDateUtils.convertFromServerDateToDate(userDefinedLink.getCreationDate());
        linkViewHolder.txvDate.setText(TimeDateUtils.lettersDateToString(updatedDate));
                String profileImagePath = userDefinedLink.getImageUrl();

                // Audio-sharing links always show the publisher name and a default publisher
                // image. LINK_BY_CLASSOOS links show the user name and load the avatar only if the
                // local file exists.
                if (userDefinedLink.isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING.getValue() || userDefinedLink.isShared() == Constants.LinkSharingType.LINK_BY_CLASSOOS.getValue()) {
                    if (userDefinedLink.isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING.getValue()) {
                        linkViewHolder.txvUserDetails.setText(userDefinedLink.getPublisherName());
                        linkViewHolder.profile_image.setImageResource(R.drawable.default_publisher);
                    } else {

                        linkViewHolder.txvUserDetails.setText(userName);
                        if (profileImagePath != null) {
                            // Removing the "myapp:/" prefix turns the stored image URL into a
                            // local file path.
                            String parsedMessage = profileImagePath.replace("myapp:/", "");
                            File imgFile = new File(parsedMessage);
                            if (imgFile.exists()) {
                                Glide.with(mContext).load(imgFile.getAbsolutePath()).into(linkViewHolder.profile_image);
                            }
                        }
                    }

                } else {
                    // For any other sharing type, a missing avatar file falls back to a default
                    // drawable. The "my_type_id" preference picks the teacher or student set, and
                    // whether the path contains the male image string picks the male or female
                    // drawable.
                    if (null != profileImagePath) {
                        String parsedPath = profileImagePath.replace("myapp:/", "");

                        File imgFile = new File(parsedPath);
                        if (imgFile.exists()) {

                            Glide.with(mContext).load(imgFile.getAbsolutePath()).into(linkViewHolder.profile_image);

                        } else {
                            String teacher_id = KsSharedPrefs.INSTANCE.getString("my_type_id");
                            // Only the exact string "2" selects the teacher drawables; a null or
                            // any other value uses the student ones.
                            if ("2".equals(teacher_id)) {
                                if (parsedPath.contains(mContext.getString(R.string.male_img_teacher))) {
                                    linkViewHolder.profile_image.setImageResource(R.drawable.default_m_teacher);
                                } else {
                                    linkViewHolder.profile_image.setImageResource(R.drawable.default_f_teacher);
                                }

                            } else {

                                if (parsedPath.contains(mContext.getString(R.string.male_img))) {
                                    linkViewHolder.profile_image.setImageResource(R.drawable.default_m_student);
                                } else {
                                    linkViewHolder.profile_image.setImageResource(R.drawable.default_f_student);
                                }

                            }
                        }
                    }
                }

        // In tablet mode the edit tap posts the link to the reader's handler. On phones it opens
        // the link editor with the link id, page and TOC title, and finishes the current activity.
        linkViewHolder.imbEditLink.setOnClickListener(v -> {
            if (BookReader.tabletMode) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(ConstantsBookReader.OPEN_SINGLE_LINK_TABLET);
                    msg.obj = mAllBookLinks.get(position);
                    mHandler.sendMessage(msg);
                }

            } else {
                Intent intent = new Intent(mActivity, AddAndEditLinkActivity.class);

                Bundle extras = new Bundle();

                extras.putBoolean("NoteEditor.isEdit", true);
                if (mAllBookLinks != null) {
                    extras.putLong("link_id", mAllBookLinks.get(position).getLinkId());
                    extras.putInt("page_number", mAllBookLinks.get(position).getPageNum());
                }
                // Pass the TOC title of the link along to the editor
                if (mArlLinksTocs != null) {
                    // The TOC list is read with the same position as the link list, so it only
                    // matches while both were built from the same sorted list.
                    if (mArlLinksTocs.get(position) != null) {
                        extras.putString("toc_title", mArlLinksTocs.get(position));
                    }
                }

                intent.putExtras(extras);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });

        // The edit button is hidden unless the link's user id equals the stored "my_id"; a link
        // with a null user id always hides it.
        if (!(userDefinedLink.getUserId() != null && userDefinedLink.getUserId().equals(KsSharedPrefs.INSTANCE.getString("my_id")))) {
            linkViewHolder.imbEditLink.setVisibility(View.GONE);
        }

        // Images and plain links both go through setLinkType; only videos use the WebView, through
        // setVideoType.
        switch (userDefinedLink.getMediaType()) {

            case TYPE_IMAGE:
                setLinkType(linkViewHolder, userDefinedLink);

                break;
            case TYPE_VIDEO:
                setVideoType(linkViewHolder, userDefinedLink.getURL());
                break;
            case TYPE_LINK:
                setLinkType(linkViewHolder, userDefinedLink);
                break;
            default:
                break;

        }



        // Only LINK_PRIVATE counts as private; every other sharing value, including audio and
        // LINK_BY_CLASSOOS, shows the shared icon and label.
        boolean isPrivate = userDefinedLink.isShared() == Constants.LinkSharingType.LINK_PRIVATE.getValue();

        if (isPrivate) {
            linkViewHolder.imvPrivateOrShare.setImageResource(R.drawable.icon_private_on_notes);
            linkViewHolder.txvPrivateOrShare.setText(LocalRes.getString("TXT_private"));
        } else {
            linkViewHolder.imvPrivateOrShare.setImageResource(R.drawable.icon_share_on_notes);
            linkViewHolder.txvPrivateOrShare.setText(LocalRes.getString("TXT_shared"));
        }

        String link_image = userDefinedLink.getImage();
        String link_title = userDefinedLink.getTitle();
        // This final pass overrides the earlier title gravity. The title's own text decides it
        // only when both an image and a title are present; otherwise the supplement text decides,
        // which matches the text setLinkType put in the title.
        if ((link_image == null || link_image.equals("null") || link_image.equals(""))) {
            if (Utils.isEnglish(Utils.checkForEmptySupplement(userDefinedLink.getSupplement()))) {
                linkViewHolder.txvLinkTitle.setGravity(Gravity.LEFT);
            } else {
                linkViewHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
            }
        } else {
            if ((link_title == null || link_title.equals("null") || link_title.equals(""))) {
                if (Utils.isEnglish(Utils.checkForEmptySupplement(userDefinedLink.getSupplement()))) {
                    linkViewHolder.txvLinkTitle.setGravity(Gravity.LEFT);
                } else {
                    linkViewHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
                }
            } else {
                if (Utils.isEnglish(link_title)) {
                    linkViewHolder.txvLinkTitle.setGravity(Gravity.LEFT);
                } else {
                    linkViewHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
                }
            }
        }

        return convertView;
    }

    /**
     * Fills the title and preview for image and plain-link media. An image value that is null, the
     * string "null" or empty counts as no preview.
     */
    private void setLinkType( LinkViewHolder holder,
                              UserDefinedLink userDefinedLink) {

        String link_image = userDefinedLink.getImage();
        String link_title = userDefinedLink.getTitle();
        String link_domain = userDefinedLink.getDomain();

        // Without a preview the domain is shown in the app blue, and the WebView and image
        // visibility are left as inflated.
        if ((link_image == null || link_image.equals("null") || link_image.equals(""))) {
            holder.txvLinkTitle.setText(link_domain);
            holder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext,R.color.application_blue));
        } else {
            // With a preview the WebView is hidden, the image is loaded into imvForLink and shown,
            // and the title falls back to the domain in blue when it is absent, or is shown in
            // black when present.
            holder.webView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(link_image).into(holder.imvForLink);
            holder.imvForLink.setVisibility(View.VISIBLE);

            if( (link_title == null || link_title.equals("null") || link_title.equals(""))) {
                holder.txvLinkTitle.setText(link_domain);
                holder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext,R.color.application_blue));
            } else {
                holder.txvLinkTitle.setText(link_title);
                holder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext,R.color.black));
            }

        }
    }

    /**
     * Embeds the video URL in an iframe page and shows it in the row's WebView, hiding the image
     * and title. A null URL leaves the row unchanged.
     */
    private void setVideoType( LinkViewHolder holder , String linkUrl) {

        if(linkUrl != null) {
            String html = "<html><body>" +
                    "<iframe width=\"100%\" height=\"100%\" src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe>" +
                    "</body></html>";

            String videoId;
            // Escape the URL so it cannot break out of the src attribute
            videoId = html.replace("$$$", TextUtils.htmlEncode(linkUrl));
            // The page is handed over as an inline HTML string with UTF-8 charset rather than
            // loaded from a URL.
            holder.webView.loadData(videoId, "text/html; charset=utf-8", "UTF-8");
            holder.webView.setVisibility(View.VISIBLE);
            holder.imvForLink.setVisibility(View.GONE);
            holder.txvLinkTitle.setVisibility(View.GONE);


        }
    }

    /**
     * Holds a row's child views and the id of the link it was built for; getView compares that id
     * before reusing a view.
     */
    private class LinkViewHolder {
        public TextView txvPageTitle;
        public ImageView imvForLink;
        private TextView txvSupplement;
        public WebView webView;
        private TextView txvLinkTitle;
        public TextView txvUserDetails;
        public TextView txvDate;
        public CircleImageView profile_image;
        private ImageButton imbEditLink;
        public ImageView imvPrivateOrShare;
        public TextView txvPrivateOrShare;
        public long linkId;

        private LinkViewHolder( View view,long linkId) {
            this.txvPageTitle = view.findViewById(R.id.txvPageTitle);
            this.imvForLink = view.findViewById(R.id.imvForLink);
            this.txvSupplement = view.findViewById(R.id.txvSupplement);
            this.webView = view.findViewById(R.id.webView);
            // Each new holder adds its WebView to the pause list once. getView removes it when
            // the row is discarded instead of reused.
            UiUtils.initWebView(mContext,webView,new IJavascriptHandler());
            // Each holder enables JavaScript and sets a plain WebViewClient, so pages the iframe
            // navigates to stay inside this WebView instead of opening another app.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            if (mArlWebViewsToPause != null) {
                if (!mArlWebViewsToPause.contains(webView)) {
                    mArlWebViewsToPause.add(webView);
                }
            }
            this.txvLinkTitle = view.findViewById(R.id.txvLinkTitle);
            this.txvUserDetails = view.findViewById(R.id.txvUserDetails);
            this.txvDate = view.findViewById(R.id.txvDate);
            this.profile_image = view.findViewById(R.id.profile_image);
            this.imbEditLink = view.findViewById(R.id.imbEditLink);
            this.imvPrivateOrShare = view.findViewById(R.id.imvPrivateOrShare);
            this.txvPrivateOrShare = view.findViewById(R.id.txvPrivateOrShare);
            // Stored so that getView can tell whether a recycled view belongs to the link now at
            // its position.
            this.linkId = linkId;

            this.txvPageTitle.setTypeface(tfOpenSansHebrew);
            this.txvSupplement.setTypeface(tfOpenSansHebrew);
            this.txvLinkTitle.setTypeface(tfOpenSansBold);
            this.txvUserDetails.setTypeface(tfOpenSansHebrew);
            this.txvDate.setTypeface(tfOpenSansHebrew);

        }
    }

    /**
     * Returns the live list, not a copy, so the host sees rows added or removed later and can
     * pause each WebView.
     */
    public ArrayList<WebView> getWebViewToPause () {

        return mArlWebViewsToPause;

    }
    
    /**
     * An instance is passed to UiUtils.initWebView for every row WebView.
     */
    private class IJavascriptHandler {
        @JavascriptInterface
        public void sendData(String linkUrl, String playerSrc) {

        }
    }


    private boolean isLeftLink(UserDefinedLink link) {
        return (link.getMediaType() == 2 || link.getMediaType() == 7 || link.getMediaType() == 8)
                && (link.isShared() == 2 || link.isShared() == 3);
    }

    /**
     * Opens the internal browser with mode 10. The URL extra is added only when it is non-empty,
     * and the current activity is not finished.
     */
    private void openWebLink(String url) {
        Bundle extras = new Bundle();
        extras.putInt("LinkEditor.mode", 10);
        if (!TextUtils.isEmpty(url)) {
            extras.putString("LinkEditor.url", url);
        }
        Intent intent = new Intent(mActivity, InternalWebBrowserActivity.class);
        intent.putExtras(extras);
        mActivity.startActivity(intent);
    }

    /**
     * Orders by page ascending. Within one page the positions are compared in reverse, so the link
     * lower on the page comes first: on page 3, Y 40 comes before Y 10.
     */
    private void sortByPageNumber(ArrayList<UserDefinedLink> allLinks) {

        Collections.sort(allLinks, new Comparator<UserDefinedLink>() {
            @Override
            public int compare(UserDefinedLink o1,UserDefinedLink o2)
            {
                if(o1.getPageNum() > o2.getPageNum())
                    return 1;
                else if(o1.getPageNum() == o2.getPageNum()) {
                    // The two positions are read crosswise (o2 into location1, o1 into location2),
                    // which is what produces descending order within a page.
                    double location1 = getLinkYLocation(o2.getLocationStart());
                    double location2 = getLinkYLocation(o1.getLocationStart());
                    if(location1 > location2)
                        return 1;
                    else if(location1 == location2 )
                        return 0;
                }
                return -1;
            }
        });

    }

    /**
     * Reads the number between the first comma and the first closing brace, so "{12.5,40.0}"
     * yields 40.0. A null string, a missing comma or brace, or text that is not a number yields 0.
     */
    private double getLinkYLocation(String locationStart) {
        try {
            String locationSub = locationStart.substring(locationStart.indexOf(",") + 1, locationStart.indexOf("}"));
            return Double.valueOf(locationSub);
        } catch (IndexOutOfBoundsException | NullPointerException | NumberFormatException e) {
            return 0;
        }
    }


    /**
     * Provides header views of the list view sticky items (toc items)
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        StickyHeaderViewHolder stickyHeaderViewHolder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(UiUtils.getStickyHeaderItem(), null);
            stickyHeaderViewHolder = new StickyHeaderViewHolder(convertView, tfOpenSansBold);
            stickyHeaderViewHolder.text = (TextView) convertView.findViewById(androidx.media.R.id.text);
            convertView.setTag(stickyHeaderViewHolder);
        } else {
            stickyHeaderViewHolder = (StickyHeaderViewHolder) convertView.getTag();
        }

        String headerText = "";
            // A link without a TOC item gets an empty header label.
            TocItem tocItem = mAllBookLinks.get(position).tocItem;
            headerText = (tocItem != null) ? headerText + tocItem.title : headerText;

        stickyHeaderViewHolder.text.setText(headerText);
        return convertView;
    }

    /**
     * Links are grouped under headers by the id of their TOC item.
     */
    @Override
    public long getHeaderId(int position) {
            // Links without a TOC item all return 0, so neighbouring ones share a single header
            // with empty text.
            if (mAllBookLinks.get(position).tocItem != null) {
                return mAllBookLinks.get(position).tocItem.id;
            } else {
                return 0;
            }
    }

}
