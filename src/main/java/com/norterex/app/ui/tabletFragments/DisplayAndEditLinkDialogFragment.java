/*
 * Shows the user-defined links at a book location in a dialog pinned near the top of the reader
 * window, where the link's owner can edit its supplement text, delete it, or share it with groups.
 * onCreateView loads the current links and their table-of-contents titles, sizes and places the
 * window, and then setViewsAndParameters wires the views. If there are several links, or a single
 * link that isLeftLink accepts, the ViewFlipper shows them as a list. Any other single link fills
 * the detail view through setUserParameters. Group data arrives later: getSharingLink asks the
 * main web fragment to run a JS function, and the reply reaches GroupHandler, which is registered
 * under this class name plus "my_class_for_edit_sharing". Save, delete and close requests go back
 * to the reader through the Handler registered for BookReader.
 */
package com.norterex.app.ui.tabletFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.GroupsForSharingLink;
import com.norterex.app.js.params.SharingLinks;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.GroupForSharingAdapter;
import com.norterex.app.ui.adapters.LinksAdapter;
import com.norterex.app.utils.Constants;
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

public class DisplayAndEditLinkDialogFragment extends BookDialog {

	/**
	 * The close icon looks the fragment up by this tag, so the fragment must be added under it for
	 * that removal to happen.
	 */
	public static final String TAG = "DisplayAndEditLinkDialogFragment";

	/**
	 * Media type codes checked against getMediaType() in setUserParameters; codes other than these
	 * three fall through the switch and leave the default views as they are.
	 */
	private static final int TYPE_IMAGE = 1;

	private static final int TYPE_VIDEO = 2;
	private static final int TYPE_LINK = 5;

	private TextView mTxvTitle;
	private TextView mTxvPageTitle;
	private TextView mTxvUserDetails;
	private CircleImageView mCimvUserImage;
	private TextView mTxvDate;
	private EditText mEdtSupp;
	private Typeface tfOpenSansHebrew;
	private WebView mWebView;
	private ImageView mImvForLink;
	private TextView mTxvLinkTitle;
	private Button mBtnShare;
	/**
	 * Index of the link that save, delete and group share act on; it is never reassigned here, so
	 * those actions always use element 0.
	 */
	private int mLinkNumWasAdded = 0;
	private GroupHandler groupHandler;
	/**
	 * Filled in onCreateView before any view is wired; deleteLink removes entries from it.
	 */
	private ArrayList<UserDefinedLink> mArlUserDefinedLink;
	/**
	 * Table-of-contents titles built per link from the same list; setUserParameters reads only the
	 * first one.
	 */
	private static ArrayList<String> mArlLinksTocs;

	/**
	 * Looked up after setViewsAndParameters, but it is only read inside click listeners and
	 * lifecycle callbacks, so it is set by the time those run; every use checks for null.
	 */
	private Handler mBookReaderHandler;
	private LinksAdapter mLinksAdapter = null;

	public static DialogFragment newInstance() {
		DisplayAndEditLinkDialogFragment dialogFragment = new DisplayAndEditLinkDialogFragment();
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// set the Title and Current Links To Display:
		setTocTitleAndCurrentLinksToDisplay();

		getShardGroupsForShardLink();
		int layout = UiUtils.getLinkDisplay();

		View view = inflater.inflate(layout, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// ADJUST_PAN on the activity window makes the keyboard pan the screen instead of resizing
		// the reader when the supplement is edited.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		Window window = getDialog().getWindow();

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Pins the dialog to the top with a fixed y offset and width; FLAG_NOT_TOUCH_MODAL lets
		// touches outside the dialog reach the reader behind it.
		layoutParams.y = mBookReader.getResources().getDimensionPixelSize(
				R.dimen.link_display_y_pos);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.width = (int) getResources().getDimension(
				R.dimen.search_results_dlg_width);
		// Plain assignment replaces any flags the window already had instead of adding to them.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.alpha = 1.0f;
		layoutParams.format = PixelFormat.TRANSPARENT;
		window.setAttributes(layoutParams);

		getDialog().setCanceledOnTouchOutside(true);
		// The class name stored here, with the "my_class_for_edit_sharing" suffix, gives the key
		// under which GroupHandler is registered in setViewsAndParameters.
		KsSharedPrefs.INSTANCE.putString("my_class_for_sharing", "", true);
		KsSharedPrefs.INSTANCE.putString("my_class_for_edit_sharing", getClass()
				.getName(), true);

		setViewsAndParameters(view);

		mBookReaderHandler = NorterexApplication
				.getHandlerForClass(BookReader.class.getName());

		return view;
	}

	private void setViewsAndParameters(View view) {
		mTxvTitle = view.findViewById(R.id.txvTitle);
		mTxvTitle.setText(LocalRes.getString("TXT_links"));
		tfOpenSansHebrew = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS);
		mTxvTitle.setTypeface(tfOpenSansHebrew);
		ImageView mImvClose = view.findViewById(R.id.imvClose);
		// Closes by committing a removal of the tagged fragment directly, unlike Save and Delete,
		// which ask the reader to close the dialog.
		mImvClose.setOnClickListener(x -> {

			KsLog.d("supplement", "width: " + mEdtSupp.getWidth() + " height: "
					+ mEdtSupp.getHeight());

			FragmentTransaction ft = getFragmentManager().beginTransaction();

			Fragment prev = getFragmentManager().findFragmentByTag(TAG);
			if (prev != null) {
				ft.remove(prev).commit();
			}
		});

		mTxvPageTitle = view.findViewById(R.id.txvPageTitle);
		mTxvPageTitle.setTypeface(tfOpenSansHebrew);
		mWebView = view.findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());

		mImvForLink = view.findViewById(R.id.imvForLink);

		mTxvLinkTitle = view.findViewById(R.id.txvLinkTitle);
		mTxvLinkTitle.setTypeface(tfOpenSansHebrew);

		mTxvUserDetails = view.findViewById(R.id.txvUserDetails);
		mTxvUserDetails.setTypeface(tfOpenSansHebrew);

		mCimvUserImage = view.findViewById(R.id.profile_image);

		mTxvDate = view.findViewById(R.id.txvDate);
		mTxvDate.setTypeface(tfOpenSansHebrew);
		// A missing or unparsable "font_scale" keeps 1. Only values above 1 enlarge the text:
		// "1.3" scales the user details and date, and "0.8" is ignored.
		float myFontScale = 1;
		try {
			myFontScale = Float
					.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
		} catch (NumberFormatException | NullPointerException e) {
		}
		if (myFontScale > 1) {
			UiUtils.setFontSize(mTxvUserDetails, myFontScale);
			UiUtils.setFontSize(mTxvDate, myFontScale);
		}

		mEdtSupp = view.findViewById(R.id.edtSupp);

		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mEdtSupp.getWindowToken(), 0);

		Button mBtnSave = view.findViewById(R.id.btnSave);
		// Close is requested even when updateLink returns early without saving.
		mBtnSave.setOnClickListener(x -> {
			updateLink();
			closeThisFragment();
		});
		mBtnSave.setTypeface(tfOpenSansHebrew);
		mBtnSave.setText(LocalRes.getString("TXT_save_button"));
		mBtnSave.setTypeface(tfOpenSansHebrew);

		mBtnShare = view.findViewById(R.id.btnShare);
		// Builds the group list from the last group data GroupHandler received and flips to child
		// 2, the group picker.
		mBtnShare.setOnClickListener(x -> {

			updateList(groupHandler.mGroupsForSharingLinkParam);

			mViewFlipper.setDisplayedChild(2);

		});
		mBtnShare.setText(LocalRes.getString("TXT_share"));
		mBtnShare.setTypeface(tfOpenSansHebrew);

		// Type id "2" is the teacher, as GroupHandler's own comment notes; only teachers see the
		// share button.
		if ("2".equals(KsSharedPrefs.INSTANCE
				.getString("my_type_id"))) {
			mBtnShare.setVisibility(View.VISIBLE);
		} else {
			// the student logged in so we hide the button "share" because
			// he don't have groups and he can't share the link
			mBtnShare.setVisibility(View.GONE);
		}
		groupHandler = new GroupHandler(mBtnShare, getActivity());

		NorterexApplication.registerHandlerForClass(groupHandler, getClass().getName()
				+ "my_class_for_edit_sharing");

		Button mBtnDelete = view.findViewById(R.id.btnDelete);
		mBtnDelete.setOnClickListener(x -> deleteLink());
		mBtnDelete.setText(LocalRes.getString("TXT_delete"));
		mBtnDelete.setTypeface(tfOpenSansHebrew);

		/** init the view flipper to show the correct layout */
		mViewFlipper = view.findViewById(R.id.viewFlipper);

		ListView lsvLinks = view.findViewById(R.id.lsvLinks);

		frlActionLayout = view.findViewById(R.id.frlActionLayout);
		lineView = view.findViewById(R.id.lineView);

		mImvPrivateOrShare = view.findViewById(R.id.imvPrivateOrShare);
		mTxvPrivateOrShare = view.findViewById(R.id.txvPrivateOrShare);

		// Picks the layout. Several links, or one link of a left kind (for example media type 5
		// with share state 3), show the list. One link of another kind, such as media type 1,
		// fills the detail view. A null or empty list leaves the flipper on its first child with
		// nothing filled.
		if (mArlUserDefinedLink != null) {
			if (mArlUserDefinedLink.size() > 0) {

				// check if the is one link that is on the left:
				if (mArlUserDefinedLink.size() > 1
						|| isLeftLink(mArlUserDefinedLink.get(0))) {
					if (mArlUserDefinedLink.size() > 1) {
						mTxvTitle.setText(LocalRes.getString("TXT_links"));
					} else {
						mTxvTitle.setText(LocalRes.getString("TXT_link"));
					}
					// Moves from child 0 (single-link detail) to child 1 (link list); the share
					// button later jumps to child 2.
					mViewFlipper.showNext();
					mLinksAdapter = new LinksAdapter(getActivity(), getActivity(),
							mArlUserDefinedLink);
					lsvLinks.setAdapter(mLinksAdapter);
				} else {
					mTxvTitle.setText(LocalRes.getString("TXT_add_share_link"));
					setUserParameters();
				}
			}

		}
		mLsvSharingGroup = view.findViewById(R.id.lsvSharingGroup);
		Button mBtnShareGroup = view.findViewById(R.id.btnShareGroup);
		// The adapter returns the selected groups as a string, and a non-empty string marks the
		// link shared (1), otherwise private (0). The string, the edited supplement and the flag
		// are saved locally and sent to JS as "UpdateBookElement" before the dialog closes.
		mBtnShareGroup.setOnClickListener(x -> {
			// mark the link as shared when any group was selected
			UserDefinedLink bookReaderLink = mArlUserDefinedLink.get(mLinkNumWasAdded);
			if (mGroupForSharingAdapter.getUserLinkFromTheAdapter() != null
					&& !mGroupForSharingAdapter.getUserLinkFromTheAdapter()
					.equals("")) {
				bookReaderLink
						.setShared(1);
			} else {
				bookReaderLink
						.setShared(0);
			}

            bookReaderLink.sharedLinksGroupList = mGroupForSharingAdapter
					.getUserLinkFromTheAdapter();
			// we get the user supplement
			bookReaderLink.setSupplement(mEdtSupp.getText().toString());
			// save the updated link
			UdlManager.updateLink(bookReaderLink);
			UdlManager.sendLinkJS("UpdateBookElement", bookReaderLink);

			closeThisFragment();

		});
		mBtnShareGroup.setText(LocalRes.getString("TXT_share"));
		mBtnShareGroup.setTypeface(tfOpenSansHebrew);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Hides the keyboard for whichever activity view holds focus once the dialog is attached.
		View view = getActivity().getCurrentFocus();
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	/**
	 * Fills the detail view from the first link: page title, supplement, author details and image,
	 * date, media preview, ownership rules and the private/shared badge.
	 */
	private void setUserParameters() {
		// set the page title:
		try {
			// An empty or null title list is swallowed here, leaving the page title unchanged.
			mTxvPageTitle.setText(mArlLinksTocs.get(0));
		} catch (Exception e) {
			String msg = e.getMessage();
		}

		String edtSupp = Utils.checkForEmptySupplement(mArlUserDefinedLink
				.get(0).getSupplement());
		mEdtSupp.setText(edtSupp);
		// English text is left-aligned; anything else is right-aligned. setLinkType uses the same
		// rule.
		if (Utils.isEnglish(edtSupp)) {
			mEdtSupp.setGravity(Gravity.LEFT);
		} else {
			mEdtSupp.setGravity(Gravity.RIGHT);
		}

		// when the user click on the link edit button, there is request to
		// the server
		// to get the data from the server with all the relevant info that
		// connected to it
		long linkId = mArlUserDefinedLink.get(0).getLinkId();
		// Only teachers request the groups; the reply comes back later as
		// MSG_UPDATE_GROUP_FOR_SHARING to GroupHandler.
		if ("2".equals(KsSharedPrefs.INSTANCE
				.getString("my_type_id")))

			getSharingLink(linkId);

		groupHandler = new GroupHandler(mBtnShare, getActivity());
		NorterexApplication.registerHandlerForClass(groupHandler, getClass().getName()
				+ "my_class_for_edit_sharing");

		mTxvLinkTitle.setOnClickListener(x -> {
			if (mBookReaderHandler != null) {
				Handler handler = new Handler();
				// The message is obtained from a local Handler, but sendMessage delivers it to the
				// reader's handler, which receives the first link as obj.
				Message message = handler
						.obtainMessage(ConstantsBookReader.OPEN_WEB_BROWSER_AFTER_LINK_CLICKING);
				message.obj = mArlUserDefinedLink.get(0);
				mBookReaderHandler.sendMessage(message);
			}
		});

		// Shown as "first last ( type )", using the user type value as returned.
		String userDetails = mArlUserDefinedLink.get(0).getFirstName()
				+ " "
				+ mArlUserDefinedLink.get(0).getLastName()
				+ " ( "
				+ mArlUserDefinedLink.get(0).getUserType()
				+ " )";
		mTxvUserDetails.setText(userDetails);

		String imageUrl = mArlUserDefinedLink.get(0).getImageUrl();

		// Three cases by share state. LINK_AUDIO_SHARING shows the publisher name and a default
		// publisher image. LINK_BY_CLASSOOS loads imageUrl as a remote image. Any other value
		// treats imageUrl as a local file path.
		if (mArlUserDefinedLink.get(0).isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING
				.getValue() || mArlUserDefinedLink.get(0).isShared() == Constants.LinkSharingType.LINK_BY_CLASSOOS
				.getValue()) {

			// set the name: Publisher_Name
			if (mArlUserDefinedLink.get(0).isShared() == Constants.LinkSharingType.LINK_AUDIO_SHARING
					.getValue()) {

				mTxvUserDetails.setText(mArlUserDefinedLink.get(0)
						.getPublisherName());

				mCimvUserImage.setImageResource(R.drawable.default_publisher);

			} else {
				mTxvUserDetails.setText(userDetails);

				if (imageUrl != null) {
					String stringUrl = imageUrl.replace("myapp:/", "");

					Glide.with(getActivity()).load(stringUrl)
							.into(mCimvUserImage);
				}
			}

		} else {
			if (imageUrl != null) {
				imageUrl = imageUrl.replace("myapp:/", "");
				File file = new File(imageUrl);
				boolean exists = file.exists();
				if (exists) {
					Glide.with(getActivity()).load(file.getAbsolutePath())
							.into(mCimvUserImage);
				} else {
					// With no file on disk, a default avatar is picked by whether the user is a
					// teacher and whether the URL contains the male image string; otherwise the
					// female variant is used.
					if ("2".equals(KsSharedPrefs.INSTANCE
							.getString("my_type_id"))) {
						if (imageUrl.contains(getString(R.string.male_img_teacher))) {
							mCimvUserImage
									.setImageResource(R.drawable.default_m_teacher);

						} else {
							mCimvUserImage
									.setImageResource(R.drawable.default_f_teacher);
						}
					} else {
						if (imageUrl.contains(getString(R.string.male_img))) {
							mCimvUserImage
									.setImageResource(R.drawable.default_m_student);

						} else {
							mCimvUserImage
									.setImageResource(R.drawable.default_f_student);
						}
					}

				}

			}
		}

		Date date = TimeDateUtils.convertFromServerDateToDate(mArlUserDefinedLink
				.get(0).getCreationDate());

		mTxvDate.setText(TimeDateUtils.lettersDateToString(date));
		int mediaType = mArlUserDefinedLink.get(0).getMediaType();
		// Image (1) and link (5) both get the image/title preview; video (2) is embedded in the
		// WebView.
		switch (mediaType) {
			case TYPE_IMAGE:
				setLinkType(mArlUserDefinedLink.get(0));
				break;
			case TYPE_VIDEO:
				setVideoType(0);
				break;
			case TYPE_LINK:
				setLinkType(mArlUserDefinedLink.get(0));
				break;
		}

		mImvForLink.setOnClickListener(view -> {
			if (mBookReaderHandler != null) {
                @SuppressLint("HandlerLeak") Handler handler = new Handler();
				Message message = handler
						.obtainMessage(ConstantsBookReader.OPEN_WEB_BROWSER_AFTER_LINK_CLICKING);
				message.obj = mArlUserDefinedLink.get(0);
				mBookReaderHandler.sendMessage(message);
			}
		});

		// If the link has no user id, or one that differs from "my_id", the view is read-only:
		// action row and divider hidden, supplement disabled.
		String userID = mArlUserDefinedLink.get(0).getUserId();

		// check if the user is the first owner of the link
		if (userID == null
				|| !userID.equals(KsSharedPrefs.INSTANCE
				.getString("my_id"))) {

			mTxvTitle.setText(LocalRes.getString("TXT_link"));

			frlActionLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);

			mEdtSupp.setEnabled(false);
		}

		// Only LINK_PRIVATE shows the private badge; every other share value shows the shared one.
		if (mArlUserDefinedLink.get(0).isShared() == Constants.LinkSharingType.LINK_PRIVATE
				.getValue()) {
			mImvPrivateOrShare.setImageResource(R.drawable.icon_private_on_notes);
			mTxvPrivateOrShare.setText(LocalRes.getString("TXT_private"));
		} else {
			mImvPrivateOrShare.setImageResource(R.drawable.icon_share_on_notes);
			mTxvPrivateOrShare.setText(LocalRes.getString("TXT_shared"));
		}
	}

	/**
	 * Shows a link preview. An image URL that is not null, not the text "null" and not empty hides
	 * the WebView and loads the image, with the title in black or, when there is no title, the
	 * domain in blue. With no image, the domain is shown in blue.
	 */
	private void setLinkType(UserDefinedLink bookReaderLink) {
		final String largeImgUrl = bookReaderLink.getImage();
		final String linkTitle = bookReaderLink.getTitle();
		final String domainName = bookReaderLink.getDomain();
		if (largeImgUrl != null && !largeImgUrl.equals("null")
				&& !largeImgUrl.equals("")) {
			mWebView.setVisibility(View.GONE);

			Glide.with(getActivity()).load(largeImgUrl)
					.into(mImvForLink);

			mImvForLink.setVisibility(View.VISIBLE);
			if (linkTitle != null && !linkTitle.equals("null")
					&& !linkTitle.equals("")) {
				mTxvLinkTitle.setText(linkTitle);
				mTxvLinkTitle.setTextColor(ContextCompat.getColor(getActivity(),
						R.color.black));
				if (Utils.isEnglish(linkTitle)) {
					mTxvLinkTitle.setGravity(Gravity.LEFT);
				} else {

					mTxvLinkTitle.setGravity(Gravity.RIGHT);
				}
			} else {
				// When the domain is shown instead of a title, alignment follows the supplement's
				// language, not the domain's.
				mTxvLinkTitle.setText(domainName);
				mTxvLinkTitle.setTextColor(ContextCompat.getColor(getActivity(),
						R.color.application_blue));
				String edtSupp = Utils.checkForEmptySupplement(bookReaderLink
						.getSupplement());
				if (Utils.isEnglish(edtSupp)) {
					mTxvLinkTitle.setGravity(Gravity.LEFT);
				} else {
					mTxvLinkTitle.setGravity(Gravity.RIGHT);
				}
			}
		} else {
			mTxvLinkTitle.setText(domainName);
			String edtSupp = Utils.checkForEmptySupplement(bookReaderLink
					.getSupplement());
			if (Utils.isEnglish(edtSupp)) {
				mTxvLinkTitle.setGravity(Gravity.LEFT);
			} else {
				mTxvLinkTitle.setGravity(Gravity.RIGHT);
			}
			mTxvLinkTitle.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.application_blue));
		}

	}

	/**
	 * Embeds the link URL in a full-size iframe page, escaped for HTML: "a&b" becomes "a&amp;b".
	 * The WebView is shown and the image and title are hidden; a null URL leaves the views as they
	 * were.
	 */
	private void setVideoType(int index) {
		String holeFrameToUrl = mArlUserDefinedLink.get(index).getURL();

		if (holeFrameToUrl != null) {
			String video = "<html><body><iframe width=\"100%\" height=\"100%\" "
					+ "src=\" $$$\" frameborder=\"0\" allowfullscreen></iframe>"
					+ "</body></html>";
			// escape the url so it can't break out of the src attribute
			String mVideo = video.replace("$$$", StringEscapeUtils.escapeHtml4(holeFrameToUrl));

			mWebView.loadData(mVideo, "text/html; charset=utf-8", "UTF-8");
			mWebView.setVisibility(View.VISIBLE);
			mImvForLink.setVisibility(View.GONE);
			mTxvLinkTitle.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds a "GetGroupsForSharingLink" JS call with the link id as JSON and loads it in the main
	 * web fragment; nothing is returned here, because the groups arrive through GroupHandler.
	 */
	public static void getSharingLink(long linkId) {
		String compile = Utils.compileJsFunctionUrl(
				"GetGroupsForSharingLink", new SharingLinks(
						String.valueOf(linkId)).toJsonString());
		Utils.loadUrlToMainWebFragment(compile);
	}

	// receives the groups that the link can be shared with
	private static class GroupHandler extends Handler {

		/**
		 * Holds the button and activity rather than the fragment; the received group array stays
		 * here, where updateList and getShardGroupsForShardLink read it.
		 */
		private Button mBtnShare;
		private GroupsForSharingLink.GroupsForSharingLinkParam[] mGroupsForSharingLinkParam;
		private Activity mActivity;

		private GroupHandler(Button btnShare, Activity activity) {

			this.mBtnShare = btnShare;
			this.mActivity = activity;

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_GROUP_FOR_SHARING:
					// Each reply replaces the stored array; for a teacher, a non-null array
					// enables the share button and colors it blue.
					mGroupsForSharingLinkParam = (GroupsForSharingLink.GroupsForSharingLinkParam[]) msg.obj;
					// if the object is "2"(Teacher)!

					if ("2".equals(KsSharedPrefs.INSTANCE
							.getString("my_type_id"))) {
						if (mGroupsForSharingLinkParam != null) {

							setButtonBlueBackground(mBtnShare,
									mActivity);
						}
					}
					break;
			}

		}
	}

	private GroupForSharingAdapter mGroupForSharingAdapter;
	private ImageView mImvPrivateOrShare;
	private TextView mTxvPrivateOrShare;
	private FrameLayout frlActionLayout;
	private View lineView;
	private ListView mLsvSharingGroup;
	/**
	 * The message code GroupHandler acts on; other codes are ignored.
	 */
	public static final int MSG_UPDATE_GROUP_FOR_SHARING = 1;

	private ViewFlipper mViewFlipper;

	/**
	 * Sets the application blue background and white text and enables the button; does nothing for
	 * a null button.
	 */
	private static void setButtonBlueBackground(Button button, Activity activity) {
		if (button != null) {
			button.setBackgroundColor(ContextCompat.getColor(activity,
					R.color.application_blue));
			button.setTextColor(ContextCompat.getColor(activity, R.color.white_color));
			button.setEnabled(true);
		}

	}

	/**
	 * Saves the supplement for the link at mLinkNumWasAdded. A link marked shared (1) needs at
	 * least one group flagged shared in the latest group data. Otherwise it returns without saving
	 * anything, including the supplement.
	 */
	private void updateLink() {
		if (mArlUserDefinedLink.size() > mLinkNumWasAdded) {
			UserDefinedLink bookReaderLink = mArlUserDefinedLink.get(mLinkNumWasAdded);
			if (bookReaderLink.isShared() == 1) {
				String sharedGroups = getShardGroupsForShardLink();
				if (sharedGroups.equals("")) {
					return;
				}
				bookReaderLink.sharedLinksGroupList = sharedGroups;
			}
			bookReaderLink.setSupplement(mEdtSupp.getText().toString());
			UdlManager.updateLink(bookReaderLink);
			UdlManager.sendLinkJS("UpdateBookElement", bookReaderLink);
		}
	}

	/**
	 * deleteLinkJS returns the deleted link, which is then removed from the local list. If links
	 * remain, the reader gets a delete message with null obj and the dialog stays open. When the
	 * last one goes, the deleted link is sent and the dialog is closed. An out-of-range index is
	 * only logged.
	 */
	private void deleteLink() {
		try {
			UserDefinedLink deletedLink = UdlManager.deleteLinkJS(mArlUserDefinedLink
					.get(mLinkNumWasAdded));
			mArlUserDefinedLink.remove(mLinkNumWasAdded);
			if (mBookReaderHandler != null) {
				if (mArlUserDefinedLink.size() > 0) {
					Message message = mBookReaderHandler.obtainMessage(ConstantsBookReader.MSG_PAGE_LINKS_DELETE, null);
					mBookReaderHandler.sendMessage(message);
				} else {
					Message message = mBookReaderHandler.obtainMessage(ConstantsBookReader.MSG_PAGE_LINKS_DELETE, deletedLink);
					mBookReaderHandler.sendMessage(message);
					closeThisFragment();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			KsLog.d("IndexOutOfBoundsException", e.getMessage());
		}
	}

	/**
	 * The reader dismisses the dialog when it handles this message; without its handler this does
	 * nothing.
	 */
	private void closeThisFragment() {
		if (mBookReaderHandler != null) {
			mBookReaderHandler.sendEmptyMessage(ConstantsBookReader.CLOSE_LINK_DISPLAY_DIALOG_FRAGMENT);
		}
	}

	/**
	 * Copies the group array into a list, prepends the two fixed choices, and hands both the list
	 * and the raw array to the adapter.
	 */
	private void updateList(GroupsForSharingLink.GroupsForSharingLinkParam[] response) {

		ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> arlGroupsForSharingLinkParam = new ArrayList<>(
				Arrays.asList(response));
		setAllMyStudentAndPrivateInTheArrayList(arlGroupsForSharingLinkParam);

		mGroupForSharingAdapter = new GroupForSharingAdapter(getActivity(),
				arlGroupsForSharingLinkParam, tfOpenSansHebrew, response);

		mLsvSharingGroup.setAdapter(mGroupForSharingAdapter);

	}

	/**
	 * Inserts at positions 0 and 1, so server groups [A, B] become [Private, All my students, A,
	 * B].
	 */
	private void setAllMyStudentAndPrivateInTheArrayList(
			ArrayList<GroupsForSharingLink.GroupsForSharingLinkParam> arlGroupsForSharingLinkParam) {

		// ADD THE Private OPTION:
		GroupsForSharingLink.GroupsForSharingLinkParam groupsForSharingLinkParam = new GroupsForSharingLink.GroupsForSharingLinkParam();
		groupsForSharingLinkParam.name = LocalRes.getString("TXT_private");
		arlGroupsForSharingLinkParam.add(0, groupsForSharingLinkParam);

		// ADD THE ALL MY STUDENTS OPTION:
		groupsForSharingLinkParam = new GroupsForSharingLink.GroupsForSharingLinkParam();
		groupsForSharingLinkParam.name = LocalRes.getString("TXT_all_my_students");
		arlGroupsForSharingLinkParam.add(1, groupsForSharingLinkParam);

	}

	private void setTocTitleAndCurrentLinksToDisplay() {
		mArlUserDefinedLink = UdlManager
				.getCurrentLinksToDisplayAfterClick();

		mArlLinksTocs = TOCManager.createTocListPerLink(mArlUserDefinedLink);

	}

	/**
	 * Joins the ids of groups with shared == 1 into a comma list without duplicates, e.g. ids 4,
	 * 7, 4 give "4,7". Returns "" when no group data has arrived.
	 */
	private String getShardGroupsForShardLink() {

		String sharedGroupId = "";
		if (groupHandler != null && groupHandler.mGroupsForSharingLinkParam != null) {
			for (GroupsForSharingLink.GroupsForSharingLinkParam group : groupHandler.mGroupsForSharingLinkParam) {
				if (group.shared == 1) {
					if (sharedGroupId.equals("")) {
						sharedGroupId = String.valueOf(group.groupId);
					} else {
						String gId = String.valueOf(group.groupId);
						// Wrapping in commas avoids partial matches: with "14" already present,
						// ",14," does not contain ",4,", so 4 is still appended, giving "14,4".
						if (!("," + sharedGroupId + ",").contains("," + gId + ",")) {
							sharedGroupId = sharedGroupId + "," + gId;
						}
					}
				}
			}
		}

		return sharedGroupId;
	}

	/**
	 * Pauses playing video. In list mode it pauses every WebView the adapter reports, otherwise
	 * the single detail WebView; WebView.onPause is called by reflection, and any reflection
	 * failure is ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		KsLog.d("onClick", "onPause");
		// Must include this to pause video in webview
		try {
			if (mLinksAdapter != null) {
				// in case that we have the list of the links, so
				// we pause all the videos in the screen
				ArrayList<WebView> arrWeb = mLinksAdapter.getWebViewToPause();
				if (arrWeb != null && arrWeb.size() > 0) {
					for (WebView webView : arrWeb) {
						Class.forName("android.webkit.WebView")
								.getMethod("onPause").invoke(webView, (Object[]) null);
					}
				}
			} else if (mWebView != null) {
				Class.forName("android.webkit.WebView").getMethod("onPause")
						.invoke(mWebView, (Object[]) null);

			}

		} catch (ClassNotFoundException e) {
			e.getMessage();

		} catch (NoSuchMethodException e) {
			e.getMessage();

		} catch (InvocationTargetException e) {
			e.getMessage();

		} catch (IllegalAccessException e) {
			e.getMessage();

		}

	}

	/**
	 * Mirrors onPause, calling onResume directly on the same WebViews.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mLinksAdapter != null) {
			ArrayList<WebView> arrWeb = mLinksAdapter.getWebViewToPause();
			if (arrWeb != null) {
				for (WebView webView : arrWeb) {
					webView.onResume();
				}
			}
		} else if (mWebView != null) {
			mWebView.onResume();
		}
	}

	/**
	 * A link counts as left when its media type is 2, 5, 7 or 8 and its share value is 2 or 3,
	 * e.g. type 5 shared 3 gives true and type 1 gives false.
	 */
	private boolean isLeftLink(UserDefinedLink bookReaderLink) {
		if ((bookReaderLink.getMediaType() == 2 || bookReaderLink
				.getMediaType() == 7 || bookReaderLink
				.getMediaType() == 8 || bookReaderLink
				.getMediaType() == 5)
				&& (bookReaderLink.isShared() == 2 || bookReaderLink
				.isShared() == 3)) {
			return true;
		}
		return false;
	}

}
