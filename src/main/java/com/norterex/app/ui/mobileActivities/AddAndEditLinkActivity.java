/*
 * Android activity that lets the user add a link to a book page or edit a stored one, with a
 * preview and an optional choice of groups to share it with. In add mode, ParseURL is started with
 * this activity as its ParseUrlListener, and its result comes back through parseResult, which
 * fills the link and the preview by media type. In edit mode the stored link is loaded and shown
 * by setParametersInEditMode. For users whose "my_type_id" is "2", getSharingLink asks the main
 * web fragment for groups, and GroupForSharingHandler stores them in a static field and enables
 * the share button. The save button's label tells the save paths whether the group list was
 * opened, and saving sends AddBookElement or UpdateBookElement through UdlManager.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.GroupsForSharingLink;
import com.norterex.app.js.params.SharingLinks;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.AsyncTascs.ParseURL;
import com.norterex.app.ui.adapters.GroupForSharingAdapter;
import com.norterex.app.ui.listeners.ParseUrlListener;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.TimeDateUtils;
import com.norterex.app.utils.UiUtils;
import com.norterex.app.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAndEditLinkActivity extends Activity implements ParseUrlListener {

    /**
     * Message code that GroupForSharingHandler reacts to; any other code is ignored there.
     */
    public static final int MSG_UPDATE_GROUP_FOR_SHARING = 1;
    /**
     * A description or name equal to this text is not shown; the page's URL is shown in blue
     * instead.
     */
    private static final String MOVED_TITLE = "302 Moved";
    /**
     * Id of the link being edited.
     */
    private static long mLinkIdToEdit;
    /**
     * Static, so it is shared by every instance; each onCreate resets it from the
     * "NoteEditor.isEdit" extra.
     */
    private static boolean mIsAtEditMode;
    /**
     * Static so that the static GroupForSharingHandler can write it. It is cleared in
     * setParametersForCreateingLink, and getShardGroupsForShardLink and the share button read it.
     */
    private static GroupsForSharingLink.GroupsForSharingLinkParam[] mGroupsForSharingLinkParam;
    public static final String TAG = "AddAndEditLinkActivity";
    private TextView mTxvDes, mTxvUserDetails, mTxvDate, mTxvSave, mTxvTitle;
    private CircleImageView mCimvUserImage;
    private WebView mWebView;
    private ImageView mImvForLink;
    private ProgressBar mPrbImageLoader;
    private EditText mEdtSupp;
    private Typeface tfOpenSansHebrew, fbOgen;
    private GroupForSharingAdapter mGroupForSharingAdapter;
    /**
     * Made when the activity object is constructed, so it is bound to the looper of the thread
     * that constructs the activity.
     */
    private GroupForSharingHandler mGroupForSharingHandler = new GroupForSharingHandler();
    /**
     * The link being added or edited; every save path writes its changes into this object before
     * sending it.
     */
    private UserDefinedLink editUserDefinedLink;
    private ListView mLsvSharingGroup;
    private ViewSwitcher mViewSwitcher;
    private Handler mHandler;

    /**
     * mTocTitle is only filled in edit mode. mUrl is only filled in add mode, so in edit mode a
     * moved-page description would show an empty text.
     */
    private String mTocTitle = "", mUrl = "";
    private ImageButton mImbDeleteLink;
    private ImageView mImvSharedOrPrivate;
    private TextView mTxvPrivateOrShared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        setContentView(UiUtils.getAddLinkLayout());
        fbOgen = FontUtils.getFont(this, FontUtils.FONT_FB_OGEN);
        tfOpenSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);
        mIsAtEditMode = bundle.getBoolean("NoteEditor.isEdit", false);
        int pageMapping = bundle.getInt("for_page", 0);
        int pageNumber = bundle.getInt("page_number", 0);
        // Edit branch: mLinkIdToEdit is set before the view setup because getSharingLink, called
        // from it, reads that id. The views must exist before setParametersInEditMode fills them.
        if (mIsAtEditMode) {
            mLinkIdToEdit = bundle.getLong("link_id", 0);
            setParametersForCreateingLink();
            editUserDefinedLink = UdlManager.getLink(mLinkIdToEdit, pageNumber);
            mTocTitle = bundle.getString("toc_title", "");
            setParametersInEditMode(editUserDefinedLink);
        } else {
            // Add branch: the link is fetched before the view setup because that setup reads its
            // tocTitle and its id for getSharingLink.
            editUserDefinedLink = UdlManager.getUlForDisplayAndSendToTheServer();
            setParametersForCreateingLink();
            // A missing "url_key" extra gives a single space as the URL.
            mUrl = bundle.getString("url_key", " ");
            editUserDefinedLink.setURL(mUrl);
            editUserDefinedLink.setForPage(pageMapping);
            // The preview appears only when ParseURL calls parseResult; until then the progress
            // bar stays visible.
            ParseURL parseUrl = new ParseURL(this);
            parseUrl.execute(mUrl);

        }
        // BookReader's registered handler; it may be null, so both add-mode save paths check it
        // before sending.
        mHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
    }

    /**
     * Get the layout and set views and their parameters.
     */
    private void setParametersForCreateingLink() {
        // Registers under this class name so that messages addressed to it reach
        // GroupForSharingHandler. Group data that an earlier editor got is for another link.
        NorterexApplication.registerHandlerForClass(mGroupForSharingHandler, getClass().getName());
        mGroupsForSharingLinkParam = null;
        // The two general sharing keys are emptied, and this class's name is stored under the
        // mobile edit-sharing key.
        KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
        prefs.putString("my_class_for_sharing", "", true);
        prefs.putString("my_class_for_edit_sharing", "", true);
        prefs.putString("my_class_for_edit_sharing_mobile", getClass().getName(), true);
        mPrbImageLoader = findViewById(R.id.prbImageLoader);
        tfOpenSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);
        mTxvTitle = (TextView) findViewById(R.id.txvTitle);
        mTxvTitle.setText(LocalRes.getString("TXT_add_share_link"));
        // LTR layouts use Open Sans and may enlarge the title; other directions use the FB Ogen
        // font with no scaling.
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            mTxvTitle.setTypeface(tfOpenSansHebrew);
            float scale = 1;
            try {
                // A missing or non-numeric "font_scale" leaves the scale at 1. Only values above 1
                // enlarge text: "1.3" scales by 1.3, while "0.8" leaves the size unchanged.
                scale = Float.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
            } catch (NumberFormatException | NullPointerException ignored) {
            }
            if (scale > 1)
                UiUtils.setFontSize(mTxvTitle, scale);
        } else mTxvTitle.setTypeface(fbOgen);
        TextView txvPageTitle = findViewById(R.id.txvPageTitle);
        // In edit mode the page title is set later in setParametersInEditMode, from the
        // "toc_title" extra.
        if (!mIsAtEditMode)
            txvPageTitle.setText(editUserDefinedLink.tocTitle);
        txvPageTitle.setTypeface(tfOpenSansHebrew);
        mWebView = findViewById(R.id.webView);
        // JavaScript is needed by the video iframe that setVideoType and edit mode load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, pages opened from the iframe load inside this WebView rather
        // than in another app.
        mWebView.setWebViewClient(new WebViewClient());
        mImvForLink = findViewById(R.id.imvForLink);
        mTxvDes = findViewById(R.id.txvDes);
        mTxvDes.setTypeface(tfOpenSansHebrew);
        mTxvUserDetails = (TextView) findViewById(R.id.txvUserDetails);
        mTxvUserDetails.setTypeface(tfOpenSansHebrew);
        mCimvUserImage = findViewById(R.id.profile_image);
        mTxvDate = (TextView) findViewById(R.id.txvDate);
        mTxvDate.setTypeface(tfOpenSansHebrew);
        mEdtSupp = findViewById(R.id.edtSupp);
        mEdtSupp.setHint(LocalRes.getString("TXT_link_title_placeholder"));
        mEdtSupp.setTypeface(tfOpenSansHebrew);
        mTxvSave = (TextView) findViewById(R.id.txvSave);
        mTxvSave.setText(LocalRes.getString("TXT_save_button"));
        mTxvSave.setTypeface(tfOpenSansHebrew);
        float scale = 1;
        try {
            scale = Float.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        if (scale > 1) {
            UiUtils.setFontSize(mTxvSave, scale);
            UiUtils.setFontSize(mTxvUserDetails, scale);
            UiUtils.setFontSize(mTxvDate, scale);
        }
        // The label decides the path. "TXT_save_button" means the group list was never opened, and
        // any other label means updateList ran. In edit mode both labels call updateLink, which
        // checks the label again itself.
        mTxvSave.setOnClickListener(view -> {
            if (mTxvSave.getText().equals(LocalRes.getString("TXT_save_button"))) {
                if (mIsAtEditMode) {
                    updateLink(editUserDefinedLink);
                    finish();
                } else {
                    // Add mode without the list keeps the link's shared state as it came from
                    // UdlManager, and stamps the creation date with the current time.
                    editUserDefinedLink.setSupplement(mEdtSupp.getText().toString());
                    editUserDefinedLink.setCreationDate(TimeDateUtils.dateToString(new Date()));
                    updateItemInDb();
                    // BookReader is told after the link has been sent, so it can react to the new
                    // link.
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(ConstantsBookReader.ADD_LINK_AFTER_SAVE_FROM_MOBILE);
                    finish();
                }
            } else {
                if (mIsAtEditMode) {
                    updateLink(editUserDefinedLink);
                    finish();
                } else {
                    // Add mode after choosing groups takes the adapter's selection. An empty
                    // selection or the text "null" marks the link private (0), and anything else
                    // marks it shared (1). This path sets no creation date.
                    editUserDefinedLink.sharedLinksGroupList = mGroupForSharingAdapter.getUserLinkFromTheAdapter();
                    if (editUserDefinedLink.sharedLinksGroupList.equals("") || editUserDefinedLink.sharedLinksGroupList.equals("null"))
                        editUserDefinedLink.setShared(0);
                    else
                        editUserDefinedLink.setShared(1);
                    editUserDefinedLink.setSupplement(mEdtSupp.getText().toString());
                    updateItemInDb();
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(ConstantsBookReader.ADD_LINK_AFTER_SAVE_FROM_MOBILE);
                    finish();
                }
            }
        });
        // The share button starts disabled. Only GroupForSharingHandler enables it, once non-null
        // group data arrives for a type "2" user.
        ImageButton imbOpenShareLayout = findViewById(R.id.imbOpenShareLayout);
        imbOpenShareLayout.setEnabled(false);
        imbOpenShareLayout.setOnClickListener(view -> updateList(mGroupsForSharingLinkParam));
        // Only users with type id "2" ask for sharing groups; for everyone else the button stays
        // disabled.
        if ("2".equals(prefs.getString("my_type_id")))
            getSharingLink();
        else
            imbOpenShareLayout.setEnabled(false);
        // The handler keeps this button so that it can enable it when MSG_UPDATE_GROUP_FOR_SHARING
        // arrives.
        mGroupForSharingHandler.setImageButton(imbOpenShareLayout);
        mViewSwitcher = findViewById(R.id.viewSwitcher);
        mLsvSharingGroup = findViewById(R.id.lsvSharingGroup);
        mImbDeleteLink = findViewById(R.id.imbDelete);
        mTxvPrivateOrShared = findViewById(R.id.txvPrivateOrShared);
        // Default label. In edit mode, setParametersInEditMode replaces it according to the link's
        // shared flag.
        mTxvPrivateOrShared.setText(LocalRes.getString("TXT_private"));
        mTxvPrivateOrShared.setTypeface(tfOpenSansHebrew);
        mImvSharedOrPrivate = findViewById(R.id.imvSharedOrPrivate);
        setUserParameters();
    }


    /**
     * Fills the author row from stored preferences. The text takes the form "first last ( type )",
     * for example "A B ( T )".
     */
    private void setUserParameters() {
        KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
        String userDetails = prefs.getString("my_first_name") + " "
                + prefs.getString("my_last_name") + " ( "
                + prefs.getString("my_type") + " )";
        mTxvUserDetails.setText(userDetails);
        // Removes the "myapp:/" prefix to get a file path. If that file exists it is loaded with
        // Glide; otherwise a default avatar is picked from the user type and from whether the path
        // contains the male image name.
        String profileImagePath = prefs.getString("my_profile_img").replace("myapp:/", "");
        File file = new File(profileImagePath);
        if (file.exists()) {
            Glide
                    .with(this)
                    .load(file.getAbsolutePath())
                    .into(mCimvUserImage);
        } else {
            if ("2".equals(prefs.getString("my_type_id"))) {
                if (profileImagePath.contains(getString(R.string.male_img_teacher)))
                    mCimvUserImage.setImageResource(R.drawable.default_m_teacher);
                else
                    mCimvUserImage.setImageResource(R.drawable.default_f_teacher);
            } else {
                if (profileImagePath.contains(getString(R.string.male_img)))
                    mCimvUserImage.setImageResource(R.drawable.default_m_student);
                else
                    mCimvUserImage.setImageResource(R.drawable.default_f_student);
            }
        }


        // The date shown is the moment the screen opened, not the link's stored creation date.
        mTxvDate.setText(TimeDateUtils.lettersDateToString(new Date()));

        ImageView imvClose = findViewById(R.id.imvClose);
        imvClose.setOnClickListener(v -> finish());
    }

    /**
     * ParseUrlListener callback, reached when ParseURL finishes parsing the URL.
     */
    @Override
    public void parseResult(String stream) {
        parseResulstToJSON(stream);
    }

    /**
     * Expects an object with a "data" array and uses only its first element. The "type" and "name"
     * fields go into the link, then the metadata, then a preview chosen by type. Any exception,
     * such as bad JSON, an empty array or a missing key, stops the remaining steps. The progress
     * bar is hidden in both outcomes.
     */
    private void parseResulstToJSON(String stream) {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(stream);
            JSONArray jsonArray = jsonData.getJSONArray("data");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            int type = jsonObject.getInt("type");
            editUserDefinedLink.setPageTitle(jsonObject.getString("name"));
            editUserDefinedLink.setMediaType(type);
            parseMetaData(jsonObject);

            // 1 = image, 2 = video, 5 = link
            switch (type) {
                case 1:
                    jsonObject = jsonArray.getJSONObject(0);
                    setImageType(jsonObject);
                    break;

                case 2:
                    jsonObject = jsonArray.getJSONObject(0);
                    setVideoType(jsonObject);
                    break;

                case 5:
                    jsonObject = jsonArray.getJSONObject(0);
                    setLinkType(jsonObject);
                    break;

                // Any other type gets no preview, though the title, type and metadata are already
                // stored on the link.
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            mPrbImageLoader.setVisibility(View.GONE);
        }
        mPrbImageLoader.setVisibility(View.GONE);
    }

    /**
     * Fills source, domain, image and favicon in that order. A missing key stops at that point,
     * and the values set before it stay. For example, metadata with no favicon still keeps its
     * domain and image.
     */
    private void parseMetaData(JSONObject jsonObject) {

        try {
            editUserDefinedLink.setMediaSource(jsonObject.getInt("source"));
            jsonObject = jsonObject.getJSONObject("metadata");
            editUserDefinedLink.setDomain(jsonObject.getString("domain"));
            editUserDefinedLink.setImage(jsonObject.getString("imageUrl"));
            editUserDefinedLink.favicon=jsonObject.getString("favicon");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Image preview. In org.json a JSON null comes back from getString as the text "null", which
     * is why that text is compared and then skipped.
     */
    private void setImageType(JSONObject jsonObject) {
        try {
            String desc = jsonObject.getString("description");
            if (desc != null && !desc.equals("null")) {
                if (desc.equals(MOVED_TITLE)) {
                    mTxvDes.setText(mUrl);
                    mTxvDes.setTextColor(ContextCompat.getColor(this, R.color.application_blue));
                } else {
                    mTxvDes.setText(desc);
                }
                mTxvDes.setVisibility(View.VISIBLE);
            }
            // A missing "url" throws, so the image is not shown; a description already set stays
            // visible.
            String url_str = jsonObject.getString("url");
            Glide
                    .with(this)
                    .load(url_str)
                    .into(mImvForLink);
            mImvForLink.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Link preview: the caption comes from "name" rather than "description", and the picture from
     * the metadata's "imageUrl".
     */
    private void setLinkType(JSONObject jsonObject) {
        try {
            String name = jsonObject.getString("name");
            if (name != null && !name.equals("null")) {
                if (name.equals(MOVED_TITLE)) {
                    mTxvDes.setText(mUrl);
                    mTxvDes.setTextColor(ContextCompat.getColor(this, R.color.application_blue));

                } else {
                    mTxvDes.setText(name);
                }
                mTxvDes.setVisibility(View.VISIBLE);
            }
            jsonObject = jsonObject.getJSONObject("metadata");
            String urlImg = jsonObject.getString("imageUrl");
            Glide.with(this)
                    .load(urlImg)
                    .into(mImvForLink);
            mImvForLink.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video preview. A missing "url" leaves url_str null, and that null replaces the URL taken
     * from the intent on the link.
     */
    private void setVideoType(JSONObject jsonObject) {
        String url_str = null;

        try {
            url_str = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The iframe template uses the response's URL, so the player loads that address rather
        // than the one the user entered.
        editUserDefinedLink.setURL(url_str);
        String uri;
        if (editUserDefinedLink.getURL() != null) {
            // escapeHtml4 keeps quotes and ampersands in the URL from ending the src attribute.
            // For example, "a&b" becomes "a&amp;b".
            uri = "<html><body><iframe width=\"100%\" height=\"100%\" src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe></body></html>"
                    .replace("$$$", StringEscapeUtils.escapeHtml4(editUserDefinedLink.getURL()));

        } else {
            uri = "<html><body><iframe width=\"100%\" height=\"100%\" src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        }
        String mime = "text/html; charset=utf-8";
        String encoding = "UTF-8";
        String unencodedHtml = uri;
        // The HTML is passed as a string with a UTF-8 mime type. The WebView is shown, and the
        // image and description are hidden.
        mWebView.loadData(unencodedHtml, mime, encoding);
        mWebView.setVisibility(View.VISIBLE);
        mImvForLink.setVisibility(View.GONE);
        mTxvDes.setVisibility(View.GONE);

    }


    /**
     * Sends the new link to the main web fragment as a book element.
     */
    private void updateItemInDb() {
        // The URL is sent as it is: "a%20b+c" stays "a%20b+c".
        UdlManager.sendLinkJS("AddBookElement", editUserDefinedLink);
    }

    /**
     * Builds a call to the JavaScript function GetGroupsForSharingLink with the link id as JSON
     * and loads it in the main web fragment. The groups are taken in when a
     * MSG_UPDATE_GROUP_FOR_SHARING message reaches GroupForSharingHandler.
     */
    public void getSharingLink() {
        SharingLinks typeId;
        if (mIsAtEditMode)
            typeId = new SharingLinks(String.valueOf(mLinkIdToEdit));
        else
            typeId = new SharingLinks(String.valueOf(editUserDefinedLink.getLinkId()));// in add mode the id comes from the link being created
        String url = Utils.compileJsFunctionUrl
                ("GetGroupsForSharingLink", typeId.toJsonString());
        Utils.loadUrlToMainWebFragment(url);
    }

    /**
     * Precondition: data is non-null, since Arrays.asList would throw on a null array. The button
     * that calls this method is enabled only after the handler has stored a non-null array.
     */
    private void updateList(GroupsForSharingLink.GroupsForSharingLinkParam[] data) {
        // Copies into an ArrayList so the two extra rows can be inserted; the adapter gets both
        // the list and the original array.
        ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> arrayList = new ArrayList<>(Arrays.asList(data));
        setAllMyStudentAndPrivateInTheArrayList(arrayList);
        mGroupForSharingAdapter = new GroupForSharingAdapter(this, arrayList, tfOpenSansHebrew, data);
        mLsvSharingGroup.setAdapter(mGroupForSharingAdapter);
        // Switches from the preview page to the group list.
        mViewSwitcher.showNext();
        // Hides the soft keyboard if a view such as the supplement field has focus, so the list is
        // not covered.
        final View currentFocusView = getCurrentFocus();
        if (currentFocusView != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        mTxvTitle.setText(LocalRes.getString("TXT_my_groups"));
        // The new label is the flag that the save click and updateLink read to know the list was
        // opened.
        mTxvSave.setText(LocalRes.getString("TXT_share"));

    }

    /**
     * Adds two rows that carry only a name: "private" at index 0 and "all my students" at index 1.
     * For example, 3 groups from the server become 5 rows, with the server groups at indexes 2 to
     * 4.
     */
    private void setAllMyStudentAndPrivateInTheArrayList(ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> arrayList) {
        GroupsForSharingLink.GroupsForSharingLinkParam groupsForSharingLinkParam = new GroupsForSharingLink.GroupsForSharingLinkParam();
        groupsForSharingLinkParam.name = LocalRes.getString("TXT_private");
        arrayList.add(0, groupsForSharingLinkParam);
        groupsForSharingLinkParam = new GroupsForSharingLink.GroupsForSharingLinkParam();
        groupsForSharingLinkParam.name = LocalRes.getString("TXT_all_my_students");
        arrayList.add(1, groupsForSharingLinkParam);
    }

    /**
     * Invoked when the activity is in edit mode.
     *
     * @param userDefinedLink the user defined link.
     */
    private void setParametersInEditMode(UserDefinedLink userDefinedLink) {
        // A null link leaves every view as setParametersForCreateingLink set it.
        if (userDefinedLink != null) {
            TextView txvPageTitle = findViewById(R.id.txvPageTitle);
            String tocTitle = mTocTitle;
            txvPageTitle.setText(tocTitle);
            mEdtSupp.setText(Utils.checkForEmptySupplement(userDefinedLink.getSupplement()));
            mPrbImageLoader.setVisibility(View.GONE);
            // Type 2 (video) shows the iframe only for a non-empty URL, while types 5 and 1 hide
            // the WebView. The image check below can still replace the video with the stored
            // image.
            switch (userDefinedLink.getMediaType()) {
                case 2:
                    mImvForLink.setVisibility(View.GONE);
                    if (userDefinedLink.getURL() != null && !userDefinedLink.getURL().equals("")) {
                        mWebView.setVisibility(View.VISIBLE);
                        String uri;
                        uri = "<html><body><iframe width=\"100%\" height=\"100%\" src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe></body></html>"
                                .replace("$$$", StringEscapeUtils.escapeHtml4(userDefinedLink.getURL()));
                        mWebView.loadData(uri, "text/html; charset=utf-8", "UTF-8");
                    } else {
                        mWebView.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    mWebView.setVisibility(View.GONE);
                    break;
                case 1:
                    mWebView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            if (userDefinedLink.getImage() != null && !userDefinedLink.getImage().equals("") && !userDefinedLink.getImage().equals("null")) {
                Glide
                        .with(this)
                        .load(userDefinedLink.getImage())
                        .into(mImvForLink);
                mImvForLink.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
            // The caption is chosen from the stored fields. With no image, the domain is shown in
            // blue. With an image, the title is shown in black, or the domain in blue when the
            // title is empty or "null".
            String imageUrl = userDefinedLink.getImage();
            String title = userDefinedLink.getTitle();
            String domain = userDefinedLink.getDomain();
            if (imageUrl == null || imageUrl.equals("null") || imageUrl.equals("")) {
                mTxvDes.setText(domain);
                mTxvDes.setTextColor(ContextCompat.getColor(this, R.color.application_blue));
            } else {
                mWebView.setVisibility(View.GONE);
                Glide.with(this)
                        .load(imageUrl)
                        .into(mImvForLink);
                mImvForLink.setVisibility(View.VISIBLE);
                if (title == null || title.equals("null") || title.equals("")) {
                    mTxvDes.setText(domain);
                    mTxvDes.setTextColor(ContextCompat.getColor(this, R.color.application_blue));

                } else {
                    mTxvDes.setText(title);
                    mTxvDes.setTextColor(ContextCompat.getColor(this, R.color.black));
                }
            }

            // Deleting is enabled only when the link's user id equals the stored "my_id"; the
            // listener is attached only in that case.
            boolean isMyLink = userDefinedLink.getUserId().equals(KsSharedPrefs.INSTANCE.getString("my_id"));
            if (!isMyLink) {
                mImbDeleteLink.setEnabled(false);
            } else {
                mImbDeleteLink.setEnabled(true);
                mImbDeleteLink.setOnClickListener(view -> {
                    deleteLink(editUserDefinedLink);
                    finish();
                });
            }

            // Only a shared flag of exactly 1 shows the shared icon and label; every other value
            // shows private.
            if (userDefinedLink.isShared() == 1) {
                mImvSharedOrPrivate.setImageResource(R.drawable.icon_share_on_notes);
                mTxvPrivateOrShared.setText(LocalRes.getString("TXT_shared"));
            } else {
                mImvSharedOrPrivate.setImageResource(R.drawable.icon_private_on_notes);
                mTxvPrivateOrShared.setText(LocalRes.getString("TXT_private"));
            }
        }
    }

    /**
     * When the group list was opened, the adapter exists and its selection decides the shared
     * flag: non-empty means 1, empty or null means 0. Otherwise the stored flag is kept.
     */
    private void updateLink(UserDefinedLink userDefinedLink) {
        if (mGroupForSharingAdapter != null) {
            if (mGroupForSharingAdapter.getUserLinkFromTheAdapter() != null && !mGroupForSharingAdapter.getUserLinkFromTheAdapter().equals(""))
                userDefinedLink.setShared(1);
            else userDefinedLink.setShared(0);
        }
        // The group list is changed only for shared links; a link marked private keeps whatever
        // list it already had.
        if (userDefinedLink.isShared() == 1) {
            String sharedGroups = getShardGroupsForShardLink();
            // If the list was never opened, the group ids are rebuilt from this link's group data,
            // and without that data the link keeps its own. Otherwise the adapter's selection is
            // used.
            if (mTxvSave.getText().equals(LocalRes.getString("TXT_save_button"))) {
                if (!sharedGroups.equals(""))
                    userDefinedLink.sharedLinksGroupList = sharedGroups;
            } else
                userDefinedLink.sharedLinksGroupList = mGroupForSharingAdapter.getUserLinkFromTheAdapter();
        }
        // The supplement is taken from the edit field. The link is then updated through UdlManager
        // and sent to the web side as UpdateBookElement, in that order.
        userDefinedLink.setSupplement(mEdtSupp.getText().toString());
        UdlManager.updateLink(userDefinedLink);
        UdlManager.sendLinkJS("UpdateBookElement", userDefinedLink);
    }

    /**
     * Joins the groupId of each entry whose shared flag is 1 into a comma-separated list and skips
     * repeated ids. For example, groups 7 (1), 9 (0), 7 (1) and 12 (1) give "7,12". A null array
     * gives "".
     */
    private String getShardGroupsForShardLink() {
        String sharedGroups = "";
        if (mGroupsForSharingLinkParam != null) {
            for (GroupsForSharingLink.GroupsForSharingLinkParam groupsForSharingLinkParam : mGroupsForSharingLinkParam) {
                if (groupsForSharingLinkParam.shared == 1) {
                    if (sharedGroups.equals("")) {
                        sharedGroups = String.valueOf(groupsForSharingLinkParam.groupId);

                    } else {
                        String teamId = String.valueOf(groupsForSharingLinkParam.groupId);
                        if (!Arrays.asList(sharedGroups.split(",")).contains(teamId))
                            sharedGroups = sharedGroups + "," + teamId;
                    }
                }
            }
        }
        return sharedGroups;
    }

    /**
     * Sends the deletion through UdlManager and passes the link it returns to BookReader's handler
     * as MSG_PAGE_LINKS_DELETE. An IndexOutOfBoundsException is only logged, and then no message
     * is sent.
     */
    private void deleteLink(UserDefinedLink userDefinedLink) {
        try {
            userDefinedLink = UdlManager.deleteLinkJS(userDefinedLink);
            Handler handlerForClass = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (handlerForClass != null)
                handlerForClass.sendMessage(handlerForClass.obtainMessage(ConstantsBookReader.MSG_PAGE_LINKS_DELETE, userDefinedLink));
        } catch (IndexOutOfBoundsException e) {
            KsLog.d("IndexOutOfBoundsException", "IndexOutOfBoundsException");
        }
    }


    /**
     * Static nested handler that holds no reference to the activity; it writes to the static group
     * field and enables the button it was given.
     */
    private static class GroupForSharingHandler extends Handler {

        ImageButton mImbOpenShareLayout;

        private void setImageButton(ImageButton imbOpenShareLayout) {
            mImbOpenShareLayout = imbOpenShareLayout;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_GROUP_FOR_SHARING:
                    // The array is stored even when null, which also clears group data from an
                    // earlier reply. The button is enabled only for a type "2" user with non-null
                    // data.
                    mGroupsForSharingLinkParam = (GroupsForSharingLink.GroupsForSharingLinkParam[]) msg.obj;
                    KsSharedPrefs prefs = KsSharedPrefs.INSTANCE;
                    if ("2".equals(prefs.getString("my_type_id"))
                            && mGroupsForSharingLinkParam != null) {

                        mImbOpenShareLayout.setEnabled(true);
                    }
                    break;
            }

        }
    }
}
