/*
 * Lets the user pick groups to share a note with and returns the choice to the caller as an
 * activity result. onCreate registers a message handler under this class's name, then asks the web
 * layer, through a JavaScript function URL, for the groups of the note named by the "note_id"
 * extra. When the reply arrives as a message and the stored user type is "2", the handler builds
 * the adapter with two fixed rows placed first. Until then the Share button does nothing, while
 * Close always returns RESULT_CANCELED.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.js.handlers.GroupsForSharingNote;
import com.norterex.app.js.handlers.GroupsList;
import com.norterex.app.js.params.SharedNoteGroupsList;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.ui.adapters.GroupForSharingNoteAdapter;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareGroupsActivity extends Activity 
{
	/**
	 * Messages with this code carry a List of groups, not the array that MSG_SHARED_LIST_RECEIVED
	 * carries.
	 */
	public static final int MSG_UPDATE_GROUP_FOR_SHARING 		= 1;
	private static final int MSG_SHARED_LIST_RECEIVED = 1001;
	private ListView mLsvGroups;
	private GroupForSharingNoteAdapter groupForSharingNoteAdapter;
	/**
	 * Loaded in onCreate before the request is sent, so the handler can pass it to the adapter.
	 */
	private static Typeface tfOpenSansHebrew ;
	private String noteId = "";
	/**
	 * Last group array received; the adapter gets both this array and a copy with the two fixed
	 * rows added.
	 */
	private GroupsForSharingNote.GroupsListForSharedNoteParam[] mGroupsListForSharedNoteParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_groups_layout);

		// Registered before requestGroupsList runs, so a reply routed to this class's name has a
		// handler waiting.
		NorterexApplication.registerHandlerForClass(new MsgHandler(), getClass().getName());

		ImageView cmdClose = findViewById(R.id.imvClose);
		
		cmdClose.setOnClickListener(view -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		
		TextView txvShare = findViewById(R.id.txvShare);
		tfOpenSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);
		txvShare.setTypeface(tfOpenSansHebrew);
		txvShare.setText(LocalRes.getString("TXT_share"));
		
		// Taps are ignored until a reply has built the adapter; the result carries the adapter's
		// selected groups in the "groups" extra.
		txvShare.setOnClickListener(view -> {
			if (groupForSharingNoteAdapter == null)
				return;
			KsLog.d("SelectedGroups", groupForSharingNoteAdapter.getSelectedGrups());
			Intent returnIntent = new Intent();
			returnIntent.putExtra("groups", groupForSharingNoteAdapter.getSelectedGrups());
			setResult(Activity.RESULT_OK,returnIntent);
			finish();
		});

		mLsvGroups =  findViewById(R.id.lsvGroups);
		// noteId stays "" when there is no intent, and that empty id is still sent in the request.
		if(getIntent() != null)
			noteId = getIntent().getExtras().getString("note_id", "");

		TextView txvTitle = findViewById(R.id.txvTitle);
		txvTitle.setText(LocalRes.getString("TXT_my_groups"));
		requestGroupsList();
	}

	private void requestGroupsList() {
		SharedNoteGroupsList params = new SharedNoteGroupsList(noteId);
		// Nothing is returned here. The list view is filled only when a MSG_SHARED_LIST_RECEIVED
		// (or GroupsList's MSG_UPDATE_GROUP_FOR_SHARING) message later brings the groups.
		String url = Utils.compileJsFunctionUrl("GetGroupsForSharingNote", params.toJsonString());
		Utils.loadUrlToMainWebFragment(url);
		KsLog.d("requestGroupsList", url);
	}
	
	private class MsgHandler extends Handler 
    {
	    @Override
	    public void handleMessage (Message msg)
	    {
	    	if(msg.what ==  MSG_SHARED_LIST_RECEIVED || msg.what == MSG_UPDATE_GROUP_FOR_SHARING) {
				// A List payload is converted by GroupsList.toSharedNoteParams, while the array
				// payload is used as is; messages with other codes are ignored.
				mGroupsListForSharedNoteParam = msg.what == MSG_UPDATE_GROUP_FOR_SHARING
						? GroupsList.toSharedNoteParams((List<?>) msg.obj)
						: (GroupsForSharingNote.GroupsListForSharedNoteParam[]) msg.obj;
				// For any other stored type, or a null array, the list view is left as it was.
				if("2".equals(KsSharedPrefs.INSTANCE.getString("my_type_id"))) {
					if (mGroupsListForSharedNoteParam != null) {
						// Arrays.asList gives a fixed-size list, so the copy is what lets the two
						// fixed rows be inserted.
						ArrayList<GroupsForSharingNote.GroupsListForSharedNoteParam> asList = new ArrayList<GroupsForSharingNote.GroupsListForSharedNoteParam>(Arrays.asList(mGroupsListForSharedNoteParam));
						setAllMyStudentAndPrivateInTheArrayList(asList);
						groupForSharingNoteAdapter = new GroupForSharingNoteAdapter(ShareGroupsActivity.this, tfOpenSansHebrew, asList, mGroupsListForSharedNoteParam);
						mLsvGroups.setAdapter(groupForSharingNoteAdapter);
					}
				}
			}

      
	    }   
	}
    
	/**
	 * Inserts "private" at index 0 and "all my students" at index 1, each carrying only a name. A
	 * reply of three groups therefore shows five rows: private, all my students, then the three
	 * groups in their received order.
	 */
	private void setAllMyStudentAndPrivateInTheArrayList(ArrayList<GroupsForSharingNote.GroupsListForSharedNoteParam> tmpArrayList) {
		GroupsForSharingNote.GroupsListForSharedNoteParam  fixedRow = new GroupsForSharingNote.GroupsListForSharedNoteParam();
		fixedRow.name = LocalRes.getString("TXT_private");
		tmpArrayList.add(0,fixedRow);
		
		fixedRow = new GroupsForSharingNote.GroupsListForSharedNoteParam();
		fixedRow.name =  LocalRes.getString("TXT_all_my_students");		
		tmpArrayList.add(1,fixedRow);
	}
}
