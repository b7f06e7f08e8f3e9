/*
 * Shows a dialog that previews a URL, saves it as a user-defined link, and can share it with
 * groups. Before the dialog is shown, setUserDefinedLink must be called; the link lives in a
 * static field that the static helpers and MyHandler also read. onCreateView copies the url_key
 * and for_page arguments into that link and starts ParseURL; the result returns through
 * parseResult, which fills in title, media type and metadata and shows either an image or an
 * embedded iframe. When my_type_id is "2", a request for sharing groups goes to the main web
 * fragment, and the reply arrives at MyHandler as MSG_UPDATE_GROUP_FOR_SHARING. The Save and
 * group-share buttons send the link through UdlManager and then notify the BookReader handler.
 */
package com.norterex.app.ui.tabletFragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLinkDialogFragment extends BookDialog implements ParseUrlListener {
    /**
     * Message code handled by MyHandler; the sender must put a GroupsForSharingLinkParam[] in
     * msg.obj.
     */
    public static final int MSG_UPDATE_GROUP_FOR_SHARING = 1;
    /**
     * The close button uses this tag to find the fragment in the fragment manager, so the dialog
     * must be added under it.
     */
    public static final String TAG = "AddLinkDialogFragment";


    private static Typeface tfOpenSansHebrew;
    /**
     * Static so that updateItemInDb, getSharingLink and MyHandler can reach it without an
     * instance; every instance shares it, and the last setUserDefinedLink call wins.
     */
    private static UserDefinedLink mUserDefinedLink;
    /**
     * Stays null until MyHandler receives the group reply; the Share button reads whatever value
     * is current.
     */
    private static GroupsForSharingLink.GroupsForSharingLinkParam[] mGroupsForSharingLinkParam;
    private TextView mTxvTitle, mTxvDes, mTxvUserDetails, mTxvDate;
    private CircleImageView mCimvUserImage;
    private ImageView mImvForLink;
    private ProgressBar mPrbImageLoader;
    private WebView mWebView;
    private String mUrl = "";
    private Handler mBookReaderHandler;
    private EditText mEdtSupp;
    private GroupForSharingAdapter mGroupForSharingAdapter;
    private ViewSwitcher mViewSwithcer;
    private ListView mLsvSharingGroup;
    private Button mBtnShare;
    /**
     * When a parsed description or name equals this text, the dialog shows the original URL in
     * blue instead.
     */
    private static final String MOVED_TITLE = "302 Moved";


    public static DialogFragment newInstance() {
        return new AddLinkDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BookDialog.onCreate, so this style replaces the default style set there.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(UiUtils.getAddLinkAndSharingDialog(), container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // mBookReader is assigned in BookDialog.onAttach, which runs before onCreateView, so it is
        // set here.
        wlp.y = mBookReader.getResources().getDimensionPixelSize(R.dimen.pos_global_y_large);
        // Places the window at the top, centred horizontally and pushed down by
        // pos_global_y_large; onStart later stretches it to full size.
        wlp.gravity = Gravity.TOP;
        wlp.gravity |= Gravity.CENTER_HORIZONTAL;
        window.setAttributes(wlp);

        ImageView imvClose = rootView.findViewById(R.id.imvClose);
        imvClose.setOnClickListener(v -> {
            // Removes the fragment registered under TAG and then pops the back stack at once.
            Fragment prev = getFragmentManager().findFragmentByTag(AddLinkDialogFragment.TAG);
            getFragmentManager().beginTransaction().remove(prev).commit();
            getFragmentManager().popBackStackImmediate();

        });

        // Runs before the arguments are read, so it can use only fields the caller already set,
        // such as tocTitle.
        setViewsAndParameters(rootView);
        Bundle bundle = getArguments();
        // The dialog needs an arguments bundle; if url_key is missing, a single space becomes the
        // URL.
        String url = bundle.getString("url_key", " ");
        mUrl = url;
        if (mUserDefinedLink != null) {
            mUserDefinedLink.setURL(url);
            int forPage = bundle.getInt("for_page", 0);
            mUserDefinedLink.setForPage(forPage);
        } else {
            // dismiss only posts the removal, so the rest of this method still runs.
            this.dismiss();
        }
        KsSharedPrefs ksSharedPrefs = KsSharedPrefs.INSTANCE;
        // Only users whose my_type_id is "2" request sharing groups; the reply comes back later
        // through MyHandler.
        if ("2".equals(ksSharedPrefs.getString("my_type_id"))) {
            getSharingLink();
        }
        mPrbImageLoader = rootView.findViewById(R.id.prbImageLoader);
        // The loader stays visible until parseResulstToJSON hides it.
        mPrbImageLoader.setVisibility(View.VISIBLE);
        // This fragment is the listener, so the parsed result comes back through parseResult.
        ParseURL parseURL = new ParseURL(this);
        parseURL.execute(mUrl);


        // Senders look up the handler by this class name; passing mBtnShare lets the static
        // handler enable the button without a reference to the fragment.
        NorterexApplication.registerHandlerForClass(new MyHandler(getActivity(), mBtnShare), this.getClass().getName());
        //Register class name as Tag for Handler
        ksSharedPrefs.putString("my_class_for_sharing", this.getClass().getName(), true);
        // Clears the edit-sharing key at the same time, so only the add-sharing key names this
        // class.
        ksSharedPrefs.putString("my_class_for_edit_sharing", "", true);
        // May be null if BookReader has not registered its handler; both save paths check for that
        // before sending.
        mBookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Called after super.onStart, once the dialog exists, to stretch it to the full screen
            // in both directions.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    public void setUserDefinedLink(UserDefinedLink obj) {
        // Must be called before the view is created; otherwise onCreateView dismisses the dialog.
        mUserDefinedLink = obj;
    }

    private void setViewsAndParameters(View rootView) {
        // Stored in a static field; updateList later passes the same typeface to the group
        // adapter.
        tfOpenSansHebrew = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS);
        mTxvTitle = rootView.findViewById(R.id.txvTitle);
        mTxvTitle.setText(LocalRes.getString("TXT_add_share_link"));
        mTxvTitle.setTypeface(tfOpenSansHebrew);
        TextView pageTitle = rootView.findViewById(R.id.txvPageTitle);
        if (mUserDefinedLink != null) {
            // If no link is set, the page title keeps the text from the layout.
            pageTitle.setText(mUserDefinedLink.tocTitle);
        }
        pageTitle.setTypeface(tfOpenSansHebrew);
        mWebView = rootView.findViewById(R.id.webView);
        // JavaScript is enabled so that the iframe player built in setVideoType can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mImvForLink = rootView.findViewById(R.id.imvForLink);
        mTxvDes = (TextView) rootView.findViewById(R.id.txvDes);
        mTxvDes.setTypeface(tfOpenSansHebrew);
        mTxvUserDetails = (TextView) rootView.findViewById(R.id.txvUserDetails);
        mTxvUserDetails.setTypeface(tfOpenSansHebrew);
        mCimvUserImage = rootView.findViewById(R.id.profile_image);
        mTxvDate = (TextView) rootView.findViewById(R.id.txvDate);
        mTxvDate.setTypeface(tfOpenSansHebrew);
        mEdtSupp = rootView.findViewById(R.id.edtSupp);
        mEdtSupp.setHint(LocalRes.getString("TXT_link_title_placeholder"));
        mEdtSupp.setTypeface(tfOpenSansHebrew);
        Button btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            // The supplement text is copied in at click time, so edits made up to the press are
            // saved.
            mUserDefinedLink.setSupplement(mEdtSupp.getText().toString());
            updateItemInDb();
            if (mBookReaderHandler != null)
                mBookReaderHandler.sendEmptyMessage(ConstantsBookReader.ADD_LINK_AFTER_SAVE_FROM_TABLET);
        });
        btnSave.setTypeface(tfOpenSansHebrew);
        btnSave.setText(LocalRes.getString("TXT_save_button"));
        mBtnShare = rootView.findViewById(R.id.btnShare);
        // Builds the group list from the groups received at the moment of the click.
        mBtnShare.setOnClickListener(v -> updateList(mGroupsForSharingLinkParam));
        mBtnShare.setTypeface(tfOpenSansHebrew);
        mBtnShare.setText(LocalRes.getString("TXT_share"));
        Button btnSaveGroup = rootView.findViewById(R.id.btnSaveGroup);
        btnSaveGroup.setOnClickListener(v -> {
        });
        btnSaveGroup.setTypeface(tfOpenSansHebrew);
        Button btnShareGroup = rootView.findViewById(R.id.btnShareGroup);
        btnShareGroup.setOnClickListener(v -> {
            // The adapter result is a string; the link is marked shared (1) unless that string is
            // empty or the literal "null".
            mUserDefinedLink.sharedLinksGroupList = mGroupForSharingAdapter.getUserLinkFromTheAdapter();
            if (!mUserDefinedLink.sharedLinksGroupList.equals("") && !mUserDefinedLink.sharedLinksGroupList.equals("null"))
                mUserDefinedLink.setShared(1);
            else
                mUserDefinedLink.setShared(0);
            // The same save path as btnSave, but this one also carries the chosen groups and the
            // shared flag.
            mUserDefinedLink.setSupplement(mEdtSupp.getText().toString());
            updateItemInDb();
            if (mBookReaderHandler != null)
                mBookReaderHandler.sendEmptyMessage(ConstantsBookReader.ADD_LINK_AFTER_SAVE_FROM_TABLET);
        });
        btnShareGroup.setText(LocalRes.getString("TXT_share"));
        btnShareGroup.setTypeface(tfOpenSansHebrew);
        // The first child shows the link preview; updateList flips to the group list with
        // showNext.
        mViewSwithcer = rootView.findViewById(R.id.viewSwitcher);
        mLsvSharingGroup = rootView.findViewById(R.id.lsvSharingGroup);
        TextView txvPrivate = rootView.findViewById(R.id.txvPrivateOrShard);
        txvPrivate.setText(LocalRes.getString("TXT_private"));
        txvPrivate.setTypeface(tfOpenSansHebrew);
        setUserParameters();
    }

    private void setUserParameters() {
        KsSharedPrefs ksSharedPrefs = KsSharedPrefs.INSTANCE;
        // For example, first "A", last "B" and type "T" give "A B ( T )".
        String myName = ksSharedPrefs.getString("my_first_name") + " " + ksSharedPrefs.getString("my_last_name") + " ( " + ksSharedPrefs.getString("my_type") + " )";
        mTxvUserDetails.setText(myName);
        String myProfileImg = ksSharedPrefs.getString("my_profile_img");

        if (myProfileImg != null) {
            myProfileImg = myProfileImg.replace("myapp:/", "");
            File imgFile = new File(myProfileImg);
            // A local file loads through Glide; otherwise a default drawable is chosen by user
            // type and by whether the stored value contains the male image string.
            if (imgFile.exists()) {
                Glide.with(getActivity()).load(imgFile.getAbsolutePath())
                        .into(mCimvUserImage);
            } else {
                if (myProfileImg != null) {
                    // For my_type_id "2" the teacher drawables are used; every other type gets the
                    // student drawables.
                    if ("2".equals(ksSharedPrefs.getString("my_type_id"))) {
                        if (myProfileImg.contains(getString(R.string.male_img_teacher)))
                            mCimvUserImage.setImageResource(R.drawable.default_m_teacher);
                        else
                            mCimvUserImage.setImageResource(R.drawable.default_f_teacher);
                    } else {
                        if (myProfileImg.contains(getString(R.string.male_img)))
                            mCimvUserImage.setImageResource(R.drawable.default_m_student);
                        else
                            mCimvUserImage.setImageResource(R.drawable.default_f_student);
                    }
                }
            }
        }

        // The date shown is the time the dialog opened, not a date taken from the link.
        mTxvDate.setText(TimeDateUtils.lettersDateToString(new Date()));
        // Only the "2" user type sees the Share button; it is enabled later by
        // setButtonBlueBackground once groups arrive.
        if ("2".equals(ksSharedPrefs.getString("my_type_id")))
            mBtnShare.setVisibility(View.VISIBLE);
        else
            mBtnShare.setVisibility(View.GONE);
    }

    /**
     * Reads element 0 of the "data" array and sends types 1, 2 and 5 to their setters; any other
     * type keeps only the title, media type and metadata.
     */
    private void parseResulstToJSON(String results) {
        JSONObject obj;
        int type = -1;
        try {
            obj = new JSONObject(results);
            JSONArray jArray = obj.getJSONArray("data");
            obj = jArray.getJSONObject(0);
            type = obj.getInt("type");
            // A missing "name" or "type" throws into the catch, which skips both metadata and the
            // type switch.
            mUserDefinedLink.setPageTitle(obj.getString("name"));
            mUserDefinedLink.setMediaType(type);
            // parseMetaData catches its own JSONException, so missing metadata does not stop the
            // type switch.
            parseMetaData(obj);
            // 1 = image, 2 = video, 5 = link
            switch (type) {
                case 1:
                    setImageType(obj);
                    break;
                case 2:
                    setVideoType(obj);
                    break;
                case 5:
                    setLinkType(obj);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The loader is hidden on failure and again below, so it always ends hidden.
            mPrbImageLoader.setVisibility(View.GONE);
        }
        mPrbImageLoader.setVisibility(View.GONE);

    }

    private void setImageType(JSONObject jsonObject) {
        try {

            // getString throws when the key is absent, which also skips the image below; a JSON
            // null comes back as the text "null", which the check excludes.
            String des = jsonObject.getString("description");
            if (des != null && !des.equals("null")) {
                if (des.equals(MOVED_TITLE)) {
                    mTxvDes.setText(mUrl);
                    mTxvDes.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                } else
                    mTxvDes.setText(des);
                mTxvDes.setVisibility(View.VISIBLE);
            }
            // For image type, "url" is taken as the image address and shown in place of the web
            // view.
            String imgUrl = jsonObject.getString("url");
            Glide.with(getActivity())
                    .load(imgUrl)
                    .into(mImvForLink);
            mImvForLink.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLinkType(JSONObject jsonObject) {
        try {
            // Link type takes its description from "name", not from "description".
            String des = jsonObject.getString("name");
            if (des != null && !des.equals("null")) {
                if (des.equals(MOVED_TITLE)) {
                    mTxvDes.setText(mUrl);
                    mTxvDes.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
                } else
                    mTxvDes.setText(des);
                mTxvDes.setVisibility(View.VISIBLE);
            }
            JSONObject metaData = jsonObject.getJSONObject("metadata");
            // The parse result arrives asynchronously and the fragment may have been detached by
            // then, so Glide is used only while an activity exists.
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(metaData.getString("imageUrl"))
                        .into(mImvForLink);
                mImvForLink.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setVideoType(JSONObject jsonObject) {
        String linkFromGoogleDoc = null;
        try {
            // For video, "url" replaces the link URL set from the arguments before it is embedded.
            linkFromGoogleDoc = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUserDefinedLink.setURL(linkFromGoogleDoc);
        String embeddedUrl = "";
        // Template in which $$$ marks the iframe src; it is filled with the escaped URL.
        embeddedUrl = "<html><body><iframe width=\"100%\" height=\"100%\" src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        // HTML-escaped so quotes or ampersands cannot break the src attribute, e.g. "a?x=1&y=2"
        // becomes "a?x=1&amp;y=2".
        embeddedUrl = embeddedUrl.replace("$$$", StringEscapeUtils.escapeHtml4(mUserDefinedLink.getURL()));
        // Loads the iframe page into the web view and hides the image and the description.
        mWebView.loadData(embeddedUrl, "text/html; charset=utf-8", "UTF-8");
        mWebView.setVisibility(View.VISIBLE);
        mImvForLink.setVisibility(View.GONE);
        mTxvDes.setVisibility(View.GONE);
    }


    /**
     * Sends the static link to the JS AddBookElement function.
     */
    public static void updateItemInDb() {
        // Sends the shared static link under the function name AddBookElement.
        UdlManager.sendLinkJS("AddBookElement", mUserDefinedLink);
    }


    /**
     * Builds a GetGroupsForSharingLink call whose JSON holds the link id and loads it into the
     * main web fragment; the result arrives asynchronously at MyHandler, not as a return value.
     */
    public static void getSharingLink() {
        if (mUserDefinedLink != null) {
            String func = "GetGroupsForSharingLink";
            SharingLinks sharingLinks = new SharingLinks(String.valueOf(mUserDefinedLink.getLinkId()));
            String jsonString = sharingLinks.toJsonString();
            String updateGroupsForSharingLinkUrl = Utils.compileJsFunctionUrl(func, jsonString);
            Utils.loadUrlToMainWebFragment(updateGroupsForSharingLinkUrl);

        }
    }

    /**
     * Static, so it keeps no reference to the fragment; it keeps only the activity and the Share
     * button captured when it was registered.
     */
    public static class MyHandler extends Handler {
        private Activity mActivity;
        private Button mBtnShare;


        private MyHandler(Activity activity, Button btnShare) {
            mActivity = activity;
            mBtnShare = btnShare;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_GROUP_FOR_SHARING:
                    // The array is stored even when null, but the button is enabled only for a
                    // non-null array and user type "2".
                    mGroupsForSharingLinkParam = (GroupsForSharingLink.GroupsForSharingLinkParam[]) msg.obj;
                    KsSharedPrefs ksSharedPrefs = KsSharedPrefs.INSTANCE;
                    if ("2".equals(ksSharedPrefs.getString("my_type_id"))) {
                        if (mGroupsForSharingLinkParam != null) {
                            setButtonBlueBackground(mActivity, mBtnShare);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Copies source, domain, image and favicon in that order; the first missing key stops the
     * rest, e.g. without "domain" the image and favicon are not set.
     */
    private void parseMetaData(JSONObject jObj) {
        try {
            mUserDefinedLink.setMediaSource(jObj.getInt("source"));
            JSONObject metaData = jObj.getJSONObject("metadata");
            mUserDefinedLink.setDomain(metaData.getString("domain"));
            mUserDefinedLink.setImage(metaData.getString("imageUrl"));
            mUserDefinedLink.favicon = metaData.getString("favicon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void updateList(GroupsForSharingLink.GroupsForSharingLinkParam[] paramses) {
        // Copies the array into a list so entries can be inserted; e.g. 3 received groups become 5
        // rows with Private at 0 and All my students at 1.
        ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> tempOnplayGroupsList = new ArrayList<>(Arrays.asList(paramses));
        setAllMyStudentAndPrivateInTheArrayList(tempOnplayGroupsList);
        // The adapter gets both the padded list and the original array.
        mGroupForSharingAdapter = new GroupForSharingAdapter(getActivity(), tempOnplayGroupsList, tfOpenSansHebrew, paramses);
        mLsvSharingGroup.setAdapter(mGroupForSharingAdapter);
        // Shows the group list and changes the title to the groups label.
        mViewSwithcer.showNext();
        mTxvTitle.setText(LocalRes.getString("TXT_my_groups"));
    }

    private void setAllMyStudentAndPrivateInTheArrayList(ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> paramsArr) {

        // Synthetic entries with only a name set; they are inserted at the head, ahead of the
        // groups from the server.
        GroupsForSharingLink.GroupsForSharingLinkParam privateGroup = new GroupsForSharingLink.GroupsForSharingLinkParam();
        privateGroup.name = LocalRes.getString("TXT_private");
        paramsArr.add(0, privateGroup);

        GroupsForSharingLink.GroupsForSharingLinkParam allMyStudents = new GroupsForSharingLink.GroupsForSharingLinkParam();
        allMyStudents.name = LocalRes.getString("TXT_all_my_students");
        paramsArr.add(1, allMyStudents);
    }

    private static void setButtonBlueBackground(Activity a, Button btn) {
        // The handler can fire after the activity or button is gone, so both are checked before
        // styling and enabling.
        if (btn != null && a != null) {
            btn.setBackgroundColor(ContextCompat.getColor(a, R.color.application_blue));
            btn.setTextColor(ContextCompat.getColor(a, R.color.white_color));
            btn.setEnabled(true);
        }
    }

    @Override
    public void parseResult(String result) {
        parseResulstToJSON(result);
    }

    @Override
    public void onPause() {
        super.onPause();

        KsLog.d("onClick", "onPause");
        try {
            if (mWebView != null) {
                // Calls WebView.onPause by reflection; every reflection exception is caught and
                // ignored, so pausing never throws from here.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(mWebView, (Object[]) null);
            }
        } catch (ClassNotFoundException cnfe) {
            cnfe.getMessage();
        } catch (NoSuchMethodException nsme) {
            nsme.getMessage();
        } catch (InvocationTargetException ite) {
            ite.getMessage();
        } catch (IllegalAccessException iae) {
            iae.getMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Counterpart to the pause in onPause, so the embedded player resumes with the dialog.
            mWebView.onResume();
        }
    }

}
