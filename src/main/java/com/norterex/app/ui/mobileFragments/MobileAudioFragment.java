/*
 * Builds a list of the book's sound links grouped under table-of-contents headings, and opens the
 * reader at a link's page when one is tapped. Links come from UdlManager keyed by page. Pages are
 * walked in ascending order, and each media-type-6 link adds a type-3 row. The first time a TOC
 * title is seen, heading rows of type 1 or 2 are placed before that row.
 */
package com.norterex.app.ui.mobileFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norterex.android.app.R;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.AudioAdapter;
import com.norterex.app.ui.adapters.AudioItemForListview;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class MobileAudioFragment extends Fragment {

    /**
     * Rows in display order; the click listener indexes into it with the tapped position, so it
     * must match what the adapter was given.
     */
    private ArrayList<AudioItemForListview> arlAudioItemsAndTitles;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(UiUtils.getListViewFragment(), container, false);
        ListView mLsvSound = rootView.findViewById(R.id.globalLsv);

        arlAudioItemsAndTitles = new ArrayList<>();
        ArrayList<TocItem> tocList = TOCManager.tocList;
        Hashtable<Integer, ArrayList<UserDefinedLink>> allBookLinks = UdlManager.getAllBookLinks();

        Set<Integer> keySet = allBookLinks.keySet();
        List<Integer> listOfKeys = new ArrayList<Integer>(keySet);
        // Hashtable keys have no defined order, so sorting is what puts the rows in page order.
        Collections.sort(listOfKeys);

        // Titles that already have a heading row, so each title gets at most one heading even when
        // its sound links span several pages.
        ArrayList<String> arrayListOfTitles = new ArrayList<>();
        for (Integer page : listOfKeys) {
            ArrayList<UserDefinedLink> arrayListOfAllLinks = allBookLinks.get(page);
            for (UserDefinedLink userDefinedLink : arrayListOfAllLinks) {
                // media type 6 marks sound links
                if (userDefinedLink.getMediaType() == 6) {
                    TocItem item = TOCManager.getTocItemByPageNumber(tocList, page.intValue());
                    // When no TOC item covers the page, no heading is added, but the page row
                    // below is still added with a null item.
                    if (item != null) {
                        String title = item.title;
                        if (!arrayListOfTitles.contains(title)) {
                            // For a level-2 item, the parent title from getTitleOnly becomes a
                            // type-1 heading unless already present, and then the item follows as
                            // type 2. For example, sound links on pages 12 and 14 of one level-2
                            // section give: parent heading, section heading, row "12", row "14".
                            if (item.level == 2) {
                                String pageTitle = TOCManager.getTitleOnly(tocList, page).title;
                                if (!arrayListOfTitles.contains(pageTitle)) {
                                    arrayListOfTitles.add(pageTitle);
                                    arlAudioItemsAndTitles.add(new AudioItemForListview(1, pageTitle, userDefinedLink.getPageNum(), item, userDefinedLink.getLocationStart()));
                                }
                                arrayListOfTitles.add(title);
                                arlAudioItemsAndTitles.add(new AudioItemForListview(2, title, userDefinedLink.getPageNum(), item, userDefinedLink.getLocationStart()));
                            } else {
                                arrayListOfTitles.add(title);
                                arlAudioItemsAndTitles.add(new AudioItemForListview(1, title, userDefinedLink.getPageNum(), item, userDefinedLink.getLocationStart()));
                            }
                        }
                    }
                    // Added for every sound link; its title is the page number as text, which the
                    // click listener parses back.
                    arlAudioItemsAndTitles.add(new AudioItemForListview(3, String.valueOf(userDefinedLink.getPageNum()), userDefinedLink.getPageNum(), item, userDefinedLink.getLocationStart()));
                }
            }
        }
        AudioAdapter mAudioAdapter = new AudioAdapter(getActivity(), arlAudioItemsAndTitles);
        mLsvSound.setAdapter(mAudioAdapter);
        mLsvSound.setOnItemClickListener((parent, view, pos, id) -> {

            AudioItemForListview clickedItem = arlAudioItemsAndTitles.get(pos);
            // only page items (type 3) navigate
            if(clickedItem.type == 3) {
                // Type-3 titles are only ever String.valueOf of a page number, so parseInt
                // recovers that number.
                int page = Integer.parseInt(clickedItem.title);
                ReaderManager.getInstance().goToPage(page);
                getActivity().finish();
            }
        });
        return rootView;
    }

}
