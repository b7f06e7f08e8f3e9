/*
 * Lists the book's user-defined links other than sound links, and opens the reader at a link's
 * page on tap. Links from every page in UdlManager are collected, then given to FiltersManager and
 * the adapter. On each resume the list is re-read from FiltersManager, narrowed by
 * linksSearchString when it is not empty, and set on the adapter.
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
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.LinksAdapter;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;

public class MobileLinksFragment extends Fragment {
	private LinksAdapter linksAdapter;
	/**
	 * Replaced on every onCreateView, so links from an earlier view are not kept.
	 */
	private ArrayList<UserDefinedLink> mAllBookLinks = new ArrayList<UserDefinedLink>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(UiUtils.getListViewFragment(), container, false);
		ListView mLsvLinks = rootView.findViewById(R.id.globalLsv);
		// Values of the page-keyed table have no defined order, so the rows are not sorted by page
		// here.
		Collection<ArrayList<UserDefinedLink>> listOfLists = UdlManager.getAllBookLinks().values();
		mAllBookLinks = new ArrayList<>();
		for (ArrayList<UserDefinedLink> item : listOfLists) {
			for (UserDefinedLink link : item) {
				// media type 6 (sound) is listed in the audio tab instead
				if (link.getMediaType() != 6) {
					mAllBookLinks.add(link);
				}
			}
		}
		linksAdapter = new LinksAdapter(getActivity(), getActivity(), mAllBookLinks);
		if (mAllBookLinks != null) {
			FiltersManager.setRecordListLinks(mAllBookLinks);
		}
		mLsvLinks.setAdapter(linksAdapter);

		mLsvLinks.setOnItemClickListener((parent, view, pos, id) -> {
			// The page is read from the adapter's item at the tapped position.
			int page = ((UserDefinedLink) parent.getItemAtPosition(pos)).getPageNum();
			ReaderManager.getInstance().goToPage(page);
			getActivity().finish();
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateList();
	}

	private void updateList() {
		ArrayList<UserDefinedLink> recordsList = FiltersManager.updateLinksList();
		// With an empty search string, the list from updateLinksList is shown without the search
		// step.
		if (!FiltersManager.linksSearchString.equals(""))
			recordsList = FiltersManager.getLinksListAfterSearch(recordsList);
		// A null result keeps the adapter's previous links.
		if (recordsList != null) {
			linksAdapter.setAllBookLinks(recordsList);
			linksAdapter.notifyDataSetChanged();
		}
	}

}
