/*
 * Shows the book's highlights in a list and opens the reader at a highlight's page on tap.
 * onCreateView builds the rows from BookReader's title list through HlManager, adds TOC data, and
 * gives them to FiltersManager and the adapter. On each resume the list is re-read from
 * FiltersManager, narrowed by highlightSearchString when it is not empty, and set on the adapter.
 */
package com.norterex.app.ui.mobileFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norterex.android.app.R;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.ui.adapters.HighlightListAdapter;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;

public class MobileHighlightsFragment extends Fragment
{

	    private ListView mLsvHighlights;
	    private HighlightListAdapter mHighlightListAdapter;
	    /**
	     * First list from onCreateView; the click listener uses its size as a bound, and
	     * updateList does not change it.
	     */
	    private ArrayList <BookTitleItem> recordsList;

	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
	    	View rootView = inflater.inflate(UiUtils.getListViewFragment(), container, false);
	        mLsvHighlights = rootView.findViewById(R.id.globalLsv);

	        ArrayList<BookTitleItem> highlightList = BookReader.getBookTitle_HighLightList();
	        recordsList = HlManager.getHighlightCustomList(highlightList);
	        if (recordsList != null) {
				TOCManager.setTOCInsideTheList(recordsList, TOCManager.tocList);
				if (recordsList != null) {
					// Stored in FiltersManager so that updateHighlightList on resume has these
					// rows to work from.
					FiltersManager.setRecordListHighlights(recordsList);
					mHighlightListAdapter = new HighlightListAdapter(getActivity(), getActivity(), recordsList);
					mLsvHighlights.setAdapter(mHighlightListAdapter);
				}
			}
			mLsvHighlights.setOnItemClickListener(myListViewClicked);
	        return rootView;
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        // Refreshes the adapter from FiltersManager each time the fragment returns to the
	        // foreground.
	        updateList();
	    }

	private void updateList() {
		// Unlike the bookmark update, this one needs the activity.
		ArrayList<BookTitleItem> recordsList = FiltersManager.updateHighlightList(getActivity());
		if (!FiltersManager.highlightSearchString.equals(""))
			recordsList = FiltersManager.getHighlightListAfterSearch(recordsList);
		if (recordsList != null) {
			mHighlightListAdapter.setRecordsList(recordsList);
			mHighlightListAdapter.notifyDataSetChanged();
		}
	}
	
	 /**
	  * Taps are ignored when recordsList is null or the position is not below its size. The bound
	  * comes from the onCreateView list, while the page comes from the adapter's current rows.
	  */
	 AdapterView.OnItemClickListener myListViewClicked =new AdapterView.OnItemClickListener(){
			
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				// The page is looked up in the list the adapter shows now.
				if(recordsList!=null && recordsList.size()>position)
				{
					int page = ((BookTitleItem) parent.getItemAtPosition(position)).page;
					ReaderManager.getInstance().goToPage(page);
					getActivity().finish();
				}
			}
		};

}
