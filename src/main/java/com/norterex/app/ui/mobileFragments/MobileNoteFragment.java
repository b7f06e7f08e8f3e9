/*
 * Shows the book's notes in a list and opens the reader at a note's page on tap. onCreateView has
 * HlManager pick note rows from BookReader's title list, adds TOC data, and gives them to
 * FiltersManager and the adapter. Each onResume re-reads the filtered list from FiltersManager,
 * applies the note search when there is one, and sets the result on the adapter.
 */
package com.norterex.app.ui.mobileFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norterex.android.app.R;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.ui.adapters.NoteListAdapter;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;

public class MobileNoteFragment extends Fragment 
{
	public static final String TAG = "MobileNoteFragment";
	public ListView mLsvNotes;
	private NoteListAdapter mNoteListAdapter;
	/**
	 * Rows from onCreateView; updateList shadows this name with a local list and leaves this field
	 * as it was.
	 */
	private ArrayList < BookTitleItem> recordsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		KsLog.d(TAG, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(UiUtils.getListViewFragment(), container, false);
		mLsvNotes = rootView.findViewById(R.id.globalLsv);
		ArrayList <BookTitleItem> bookmarkList = BookReader.getBookTitle_HighLightList();
		// Rows are chosen from the same BookReader title list the highlight and bookmark tabs use.
		recordsList = HlManager.getNoteCustomList(bookmarkList);
		if (recordsList != null) {
			TOCManager.setTOCInsideTheList(recordsList, TOCManager.tocList);
			if (recordsList != null) {
				// Stored in FiltersManager so the filter update on resume has these rows to start
				// from.
				FiltersManager.setRecordListNote(recordsList);
				mNoteListAdapter = new NoteListAdapter(getActivity(), getActivity(), recordsList);
				mLsvNotes.setAdapter(mNoteListAdapter);
			}
		}

		mLsvNotes.setOnItemClickListener((parent, view, pos, id) -> {
			// The page is looked up in the list the adapter shows now.
			int page = ((BookTitleItem) parent.getItemAtPosition(pos)).page;
			ReaderManager.getInstance().goToPage(page);
			getActivity().finish();
		});
		return rootView;
	}


	 @Override
	    public void onResume() {
		 KsLog.d(TAG, "onResume");
	        super.onResume();
	        
	        updateList();
	    }


	private void updateList() {
		KsLog.d(TAG, "updateList");
		// The filtered note list needs the activity, as the highlight update does.
		ArrayList<BookTitleItem> recordsList = FiltersManager.updateNoteListAfterFilter(getActivity());
		// Unlike the other list tabs, a null search string is handled here and treated like an
		// empty one, so the filtered list is shown unchanged.
		if (FiltersManager.noteSearchString != null && !FiltersManager.noteSearchString.equals(""))
			recordsList = FiltersManager.getNoteListAfterSearch(recordsList);
		// A null list keeps the adapter's previous rows.
		if (recordsList != null) {
			mNoteListAdapter.setRecordsList(recordsList);
			mNoteListAdapter.notifyDataSetChanged();
		}
	}
}
