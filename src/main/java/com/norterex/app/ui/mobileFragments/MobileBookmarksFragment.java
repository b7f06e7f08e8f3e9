/*
 * Shows the book's bookmarks in a list and sends the reader to a bookmark's page when one is
 * tapped. onCreateView derives the bookmark rows from BookReader's title list, adds TOC data to
 * them and hands them to FiltersManager and a new adapter. Each onResume then asks FiltersManager
 * for the current list, narrows it by bookmarkSearchString when that is not empty, and swaps it
 * into the adapter.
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
import com.norterex.app.manager.BmManager;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.ui.adapters.BookmarkListAdapter;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;

public class MobileBookmarksFragment extends Fragment {

	private BookmarkListAdapter bookmarkListAdapter;
    private ListView mLsvBookmarks;
    /**
     * Holds the rows built in onCreateView; updateList works with its own local list of the same
     * name and leaves this field unchanged.
     */
    private ArrayList <BookTitleItem> recordsList;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(UiUtils.getListViewFragment(), container, false);
        mLsvBookmarks = rootView.findViewById(R.id.globalLsv);

        ArrayList<BookTitleItem> bookmarkList = BookReader.getBookTitle_HighLightList();
        recordsList = BmManager.getBookmarkCustomList(bookmarkList);
        if (recordsList != null) {
            // Fills in TOC details on the rows in place before they are stored or shown.
            TOCManager.setTOCInsideTheList(recordsList, TOCManager.tocList);
            if (recordsList != null) {
                // Stored in FiltersManager before the adapter is made; onResume later reads the
                // rows back from FiltersManager, not from this field.
                FiltersManager.setRecordListBookmarks(recordsList);
                bookmarkListAdapter = new BookmarkListAdapter(getActivity(),recordsList);
                mLsvBookmarks.setAdapter(bookmarkListAdapter);
            }
        }

        mLsvBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The page is looked up in the list the adapter shows now.
                int page = ((BookTitleItem) parent.getItemAtPosition(position)).page;
                ReaderManager.getInstance().goToPage(page);
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the adapter built there is refreshed each time the fragment
        // is resumed.
        updateList();
    }


    private void updateList() {
        ArrayList<BookTitleItem> recordsList = FiltersManager.updateBookmarkList();
        // An empty search string skips the search step, and the filtered list is shown as it is.
        if (!FiltersManager.bookmarkSearchString.equals(""))
            recordsList = FiltersManager.getBookmarkListAfterSearch(recordsList);
        // A null result leaves the adapter showing its previous rows.
        if (recordsList != null) {
            bookmarkListAdapter.setRecordsList(recordsList);
            bookmarkListAdapter.notifyDataSetChanged();
        }
    }

}
