/*
 * Binds a book's user-defined links to list rows, one row per link, in page order and then by
 * vertical position within a page. The constructor sorts the links and builds a matching list of
 * TOC titles, and getView reads both lists by the same position. getView reuses a row only when
 * its holder was built for the same link id. It then fills in the texts, author, date, avatar and
 * media, where the media is either an image preview loaded through Glide or a video embedded in
 * the row's WebView. Clicks are sent to the reader's Handler as messages or start activities
 * directly, and each row's WebView is kept in a shared list so the owner can pause them.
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
import android.webkit.WebSettings;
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
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.activities.InternalWebBrowserActivity;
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

public class LinksAdapter extends BaseAdapter {


    /**
     * Media type codes matched in getView's switch; a row whose link has any other code keeps the
     * layout's default views.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_LINK = 5;

    private Context mContext;
    private Activity mActivity;
    private ArrayList<UserDefinedLink> mAllBookLinks = new ArrayList<UserDefinedLink>();
    private ArrayList<String> mArlLinksTocs;
    /**
     * Looked up from the application under the reader's class name and may be null, in which case
     * title, image and tablet edit clicks send nothing.
     */
    private Handler mHandler;

    /**
     * Shared by the holders and getView: a holder adds its WebView when it is created, and a row
     * replaced for another link has its old WebView removed here.
     */
    private ArrayList<WebView> mArlWebViewsToPause = new ArrayList<WebView>();

    private Typeface tfOpenSansHebrew;


    public LinksAdapter(Activity activity, Context context, ArrayList<UserDefinedLink> allBookLinks) {
        mActivity = activity;
        mContext = context;
        // Sorts the caller's list in place before keeping it, and the TOC titles are built
        // afterwards so they line up with the sorted positions.
        sortByPageNumber(allBookLinks);
        mAllBookLinks = allBookLinks;
        mArlLinksTocs = TOCManager.createTocListPerLink(allBookLinks);
        tfOpenSansHebrew = FontUtils.getFont(context, FontUtils.FONT_OPEN_SANS);
        mHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
    }

    /**
     * The TOC titles are rebuilt with the list, since getView reads both lists by the same
     * position.
     */
    public void setAllBookLinks(ArrayList<UserDefinedLink> allBookLinks) {
        mAllBookLinks = allBookLinks;
        mArlLinksTocs = TOCManager.createTocListPerLink(allBookLinks);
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
        // The position is the id, so ids change when the list changes; rows are matched to links
        // by the link id kept in the holder instead.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        LinkViewHolder linkHolder = null;


        // A recycled row is reused only if it was built for this same link; otherwise a fresh row
        // is inflated, so per-link state such as a hidden edit button or a loaded WebView never
        // carries over to another link. The old row's WebView is dropped from the pause list
        // first.
        if (view == null || ((LinkViewHolder) view.getTag()).linkId != mAllBookLinks.get(position).getLinkId()) {
            if (view != null) {
                mArlWebViewsToPause.remove(((LinkViewHolder) view.getTag()).webView);
            }
            LayoutInflater LayoutInflater = (android.view.LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = LayoutInflater.inflate(UiUtils.getLinkIndexItem(), null);
            linkHolder = new LinkViewHolder(view, mAllBookLinks.get(position).getLinkId());
            view.setTag(linkHolder);

        } else {
            linkHolder = (LinkViewHolder) view.getTag();
            // A row dropped earlier can come back from the list's scrap views for its own link.
            if (!mArlWebViewsToPause.contains(linkHolder.webView)) {
                mArlWebViewsToPause.add(linkHolder.webView);
            }
        }

        final UserDefinedLink link = mAllBookLinks.get(position);


        // If the TOC list has no entry at this position, the exception is swallowed and the page
        // title keeps whatever text it had.
        try {
            linkHolder.txvPageTitle.setText(mArlLinksTocs.get(position));
        } catch (Exception e) {
            e.getMessage();
        }

        final String supplement = Utils.checkForEmptySupplement(link.getSupplement());
        linkHolder.txvSupplement.setText(supplement);


        // Alignment follows the supplement text: left when Utils.isEnglish accepts it, right
        // otherwise. The title's alignment is set again near the end of this method.
        if (Utils.isEnglish(supplement)) {
            linkHolder.txvSupplement.setGravity(Gravity.LEFT);
            linkHolder.txvLinkTitle.setGravity(Gravity.LEFT);
        } else {
            linkHolder.txvSupplement.setGravity(Gravity.RIGHT);
            linkHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
        }

        // Only links that pass isLeftLink get a supplement click listener.
        if (isLeftLink(link)) {
            linkHolder.txvSupplement.setOnClickListener(v -> openWebLink(mAllBookLinks.get(position).getURL()));

        }
        // Title clicks and preview image clicks both post the link at this position to the reader
        // Handler. The list is read when the click happens, not when the row is bound.
        linkHolder.txvLinkTitle.setOnClickListener(v -> {
            if (mHandler != null) {
                Message message = mHandler.obtainMessage(ConstantsBookReader.OPEN_WEB_BROWSER_AFTER_LINK_CLICKING);
                message.obj = mAllBookLinks.get(position);
                mHandler.sendMessage(message);
            }
        });
        linkHolder.imvForLink.setOnClickListener(v -> {
            if (mHandler != null) {
                Message message = mHandler.obtainMessage(ConstantsBookReader.OPEN_WEB_BROWSER_AFTER_LINK_CLICKING);
                message.obj = mAllBookLinks.get(position);
                mHandler.sendMessage(message);
            }
        });


        // The string "null" counts as absent. With only a first name and a user type, the text is
        // the first name, a space, then "( type )". With only a last name, the text starts with a
        // space.
        String userDet = "";
        if (link.getFirstName() != null && !link.getFirstName().equals("null")) {
            userDet = link.getFirstName();
        }
        if (link.getLastName() != null && !link.getLastName().equals("null")) {
            userDet = userDet + " " + link.getLastName();
        }
        if (link.getUserType() != null && !link.getUserType().equals("null")) {
            userDet = userDet + " " + "(" + " " + link.getUserType() + " " + ")";
        }
        linkHolder.txvUserDetails.setText(userDet);

        Date date = TimeDateUtils.convertFromServerDateToDate(link.getCreationDate());
        linkHolder.txvDate.setText(TimeDateUtils.lettersDateToString(date));


        String img = link.getImageUrl();
        // Audio-sharing links show the publisher name and a fixed publisher avatar. The other
        // sharing type checked here shows the author details, and shows a local image only when
        // the file exists; otherwise the avatar is left as it was.
        if (link.isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING.getValue() || link.isShared() == Constants.LinkSharingType.LINK_BY_CLASSOOS.getValue()) {
            if (link.isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING.getValue()) {
                linkHolder.txvUserDetails.setText(link.getPublisherName());
                linkHolder.profile_image.setImageResource(R.drawable.default_publisher);
            } else {
                linkHolder.txvUserDetails.setText(userDet);
                if (img != null) {
                    //load image from local path
                    img = img.replace("myapp:/", "");
                    File f = new File(img);
                    if (f.exists()) {
                        Glide.with(mContext).load(f.getAbsolutePath()).into(linkHolder.profile_image);
                    }
                }
            }
        } else {
            if (img != null) {
                img = img.replace("myapp:/", "");
                File f = new File(img);
                if (f.exists()) {
                    Glide.with(mContext).load(f.getAbsolutePath()).into(linkHolder.profile_image);
                } else {
                    //default images
                    String myTypeId = KsSharedPrefs.INSTANCE.getString("my_type_id");
                    if ("2".equals(myTypeId)) {
                        if (img.contains(mContext.getString(R.string.male_img_teacher))) {
                            linkHolder.profile_image.setImageResource(R.drawable.default_m_teacher);
                        } else {
                            linkHolder.profile_image.setImageResource(R.drawable.default_f_teacher);
                        }
                    } else {
                        if (img.contains(mContext.getString(R.string.male_img))) {
                            linkHolder.profile_image.setImageResource(R.drawable.default_m_student);
                        } else {
                            linkHolder.profile_image.setImageResource(R.drawable.default_f_student);
                        }
                    }

                }
            }
        }

        // In tablet mode the reader handles editing through a Handler message. Otherwise the
        // editor activity opens with the link id, page and TOC title, and this activity is
        // finished.
        linkHolder.imbEditLink.setOnClickListener(v -> {
            if (BookReader.tabletMode) {
                if (mHandler != null) {
                    Message message = mHandler.obtainMessage(ConstantsBookReader.OPEN_SINGLE_LINK_TABLET);
                    message.obj = mAllBookLinks.get(position);
                    mHandler.sendMessage(message);
                }
            } else {
                Intent intent = new Intent(mActivity, AddAndEditLinkActivity.class);
                Bundle args = new Bundle();
                args.putBoolean("NoteEditor.isEdit", true);
                if (mAllBookLinks != null) {
                    args.putLong("link_id", mAllBookLinks.get(position).getLinkId());
                    args.putInt("page_number", mAllBookLinks.get(position).getPageNum());
                }
                if (mArlLinksTocs != null && mArlLinksTocs.get(position) != null) {
                    args.putString("toc_title", mArlLinksTocs.get(position));
                }
                intent.putExtras(args);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });

        // Edit is hidden unless the link's user id equals the stored own id. It is never made
        // visible again, which holds because a row is reused only for the same link.
        if (link.getUserId() == null || !link.getUserId().equals(KsSharedPrefs.INSTANCE.getString("my_id"))) {
            linkHolder.imbEditLink.setVisibility(View.GONE);
        }

        // Codes 1 and 5 share the image-preview path, and 2 embeds a video.
        switch (link.getMediaType()) {
            case TYPE_IMAGE:
                setLinkType(linkHolder, link);
                break;
            case TYPE_VIDEO:
                setVideoType(linkHolder, link.getURL());
                break;
            case TYPE_LINK:
                setLinkType(linkHolder, link);
                break;
        }

        // Every sharing value other than private is labelled as shared.
        if (link.isShared() == Constants.LinkSharingType.LINK_PRIVATE.getValue()) {
            linkHolder.imvPrivateOrShare.setImageResource(R.drawable.icon_private_on_notes);
            linkHolder.txvPrivateOrShare.setText(LocalRes.getString("TXT_private"));
        } else {
            linkHolder.imvPrivateOrShare.setImageResource(R.drawable.icon_share_on_notes);
            linkHolder.txvPrivateOrShare.setText(LocalRes.getString("TXT_shared"));
        }

        // This sets the final title alignment. When the link has both a preview image and a title,
        // the title text decides; in every other case the supplement decides, as above.
        final String linkImg = link.getImage();
        final String linkTitle = link.getTitle();
        if (linkImg != null && !linkImg.equals("null") && !linkImg.equals("")) {
            if (linkTitle != null && !linkTitle.equals("null") && !linkTitle.equals("")) {
                if (Utils.isEnglish(linkTitle)) {
                    linkHolder.txvLinkTitle.setGravity(Gravity.LEFT);
                } else {
                    linkHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
                }
            } else {
                if (Utils.isEnglish(Utils.checkForEmptySupplement(link.getSupplement()))) {
                    linkHolder.txvLinkTitle.setGravity(Gravity.LEFT);
                } else {
                    linkHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
                }
            }
        } else {
            if (Utils.isEnglish(Utils.checkForEmptySupplement(link.getSupplement()))) {
                linkHolder.txvLinkTitle.setGravity(Gravity.LEFT);
            } else {
                linkHolder.txvLinkTitle.setGravity(Gravity.RIGHT);
            }
        }
        return view;
    }


    /**
     * Without a preview image, the title shows the domain in blue and the WebView and image keep
     * the visibility they already have. With one, the WebView is hidden, Glide loads the image,
     * and the title shows the page title in black or, if that is absent, the domain in blue.
     */
    private void setLinkType(LinkViewHolder linkHolder, UserDefinedLink link) {

        String linkImg = link.getImage();
        String linkTitle = link.getTitle();
        String linkDomain = link.getDomain();

        if (linkImg == null || linkImg.equals("null") || linkImg.equals("")) {
            linkHolder.txvLinkTitle.setText(linkDomain);
            linkHolder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext, R.color.application_blue));
        } else {

            linkHolder.webView.setVisibility(View.GONE);
            Glide.with(mContext).load(linkImg).into(linkHolder.imvForLink);
            linkHolder.imvForLink.setVisibility(View.VISIBLE);

            if (linkTitle == null || linkTitle.equals("null") || linkTitle.equals("")) {
                linkHolder.txvLinkTitle.setText(linkDomain);
                linkHolder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext, R.color.application_blue));
            } else {
                linkHolder.txvLinkTitle.setText(linkTitle);
                linkHolder.txvLinkTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
        }
    }


    /**
     * A null URL leaves the row as inflated. Otherwise the URL goes into an iframe that fills the
     * WebView, and the preview image and title are hidden so only the player shows.
     */
    private void setVideoType(LinkViewHolder linkHolder, String videoUrl) {
        if (videoUrl != null) {
            final String frameVideo = "<html><body><iframe width=\"100%\" height=\"100%\" src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
            // The URL is escaped so it cannot break out of the src attribute
            final String newFrameVideo = frameVideo.replace("$$$", TextUtils.htmlEncode(videoUrl));
            linkHolder.webView.loadData(newFrameVideo, "text/html; charset=utf-8", "UTF-8");
            linkHolder.webView.setVisibility(View.VISIBLE);
            linkHolder.imvForLink.setVisibility(View.GONE);
            linkHolder.txvLinkTitle.setVisibility(View.GONE);
        }
    }


    /**
     * This returns the live list. It holds the WebView of every row still in use, each added once, so
     * the owner can pause them together.
     */
    public ArrayList<WebView> getWebViewToPause() {
        return mArlWebViewsToPause;
    }

    /**
     * True for media codes 2, 7 or 8 together with sharing values 2 or 3. For example, media 2
     * shared as 3 passes, but media 5 shared as 3 does not. Codes 7 and 8 have no case in
     * getView's switch.
     */
    private boolean isLeftLink(UserDefinedLink link) {
        return (link.getMediaType() == 2 || link.getMediaType() == 7 || link.getMediaType() == 8) &&
                (link.isShared() == 2 || link.isShared() == 3);
    }

    /**
     * Opens the in-app browser in mode 10. An empty or null link sends no URL extra.
     */
    private void openWebLink(String link) {
        Bundle bundle = new Bundle();
        bundle.putInt("LinkEditor.mode", 10);
        if (!TextUtils.isEmpty(link)) bundle.putString("LinkEditor.url", link);
        Intent intent = new Intent(mActivity, InternalWebBrowserActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }


    /**
     * Caches one row's views together with the link id the row was built for, which getView
     * compares to decide whether to reuse the row.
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


        private LinkViewHolder(View view, long linkId) {
            txvPageTitle = view.findViewById(R.id.txvPageTitle);
            imvForLink = view.findViewById(R.id.imvForLink);
            txvSupplement = view.findViewById(R.id.txvSupplement);
            webView = view.findViewById(R.id.webView);
            // Each row's WebView gets the shared setup, JavaScript, the bridge below, and a plain
            // WebViewClient so pages it loads stay inside the view instead of opening an outside
            // browser.
            UiUtils.initWebView(mContext, webView, new IJavascriptHandler());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // Registered once, when the row is created; getView removes it again if the row is
            // replaced for another link.
            if (mArlWebViewsToPause != null && !mArlWebViewsToPause.contains(webView)) {
                mArlWebViewsToPause.add(webView);
            }
            txvLinkTitle = view.findViewById(R.id.txvLinkTitle);
            txvUserDetails = view.findViewById(R.id.txvUserDetails);
            txvDate = view.findViewById(R.id.txvDate);
            profile_image = view.findViewById(R.id.profile_image);
            imbEditLink = view.findViewById(R.id.imbEditLink);
            imvPrivateOrShare = view.findViewById(R.id.imvPrivateOrShare);
            txvPrivateOrShare = view.findViewById(R.id.txvPrivateOrShare);
            this.linkId = linkId;

            txvPageTitle.setTypeface(tfOpenSansHebrew);
            txvSupplement.setTypeface(tfOpenSansHebrew);
            txvLinkTitle.setTypeface(tfOpenSansHebrew);
            txvUserDetails.setTypeface(tfOpenSansHebrew);
            txvDate.setTypeface(tfOpenSansHebrew);
        }
    }

    /**
     * Sorts in place by page, ascending, and within a page by the y of the start location,
     * descending. For example, with two links on page 3 at y 40 and y 10, comparing y 10 as lhs
     * against y 40 returns 1, so the link at y 40 comes first.
     */
    private void sortByPageNumber(ArrayList<UserDefinedLink> newList) {

        Collections.sort(newList, new Comparator<UserDefinedLink>() {
            @Override
            public int compare(UserDefinedLink lhs, UserDefinedLink rhs) {

                if (lhs.getPageNum() > rhs.getPageNum())
                    return 1;
                else if (lhs.getPageNum() == rhs.getPageNum()) {
                    double yRhs = getLinkYLocation(rhs.getLocationStart());
                    double yLhs = getLinkYLocation(lhs.getLocationStart());
                    if (yRhs > yLhs)
                        return 1;
                    else if (yRhs == yLhs)
                        return 0;
                    else
                        return -1;
                } else
                    return -1;
            }
        });
    }

    /**
     * Parses the text between the first comma and the first closing brace as a number, so
     * "{12.5,340}" gives 340.0. A null value, a missing brace or text that is not a number gives
     * 0, which places such links after any link with positive y on the same page.
     */
    private double getLinkYLocation(String cfiStartLocation) {
        if (cfiStartLocation == null) {
            return 0;
        }

        try {
            String onlyYLocation = cfiStartLocation.substring(cfiStartLocation.indexOf(",") + 1, cfiStartLocation.indexOf("}"));
            double YLocationDouble = Double.valueOf(onlyYLocation);
            return YLocationDouble;
        } catch (IndexOutOfBoundsException | NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    // Bridge exposed to the link web views; it does nothing with the data
    private class IJavascriptHandler {
        @JavascriptInterface
        public void sendData(String pQuery, String msg) {
        }
    }

}
