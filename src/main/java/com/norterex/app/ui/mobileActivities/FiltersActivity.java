/*
 * Lets the user pick filters for one reader panel. The "filter" extra gives that panel's page
 * index, which is used as the filter type passed to every FiltersManager call. FiltersManager
 * builds the list of titles and items. Tapping an item passes it to FiltersManager, which changes
 * which items are selected and updates that panel's records. The clear button resets the filters
 * and rebuilds the list.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norterex.android.app.R;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.ui.adapters.FilterListAdapter;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;

public class FiltersActivity extends Activity {

    private FilterListAdapter mFilterListAdapter;
    private ArrayList<FilterListAdapter.FilterItem> mArlFilterList;//The current Items on the list
    /**
     * Set from the "filter" extra in onCreate before any click can use it; the clear and
     * item-click handlers both depend on it.
     */
    private int mFilterAdapterType;//The filter adapter type

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(UiUtils.getInternalListViewPage());

        Typeface tfOpenSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);
        Typeface openSansBold = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS_BOLD);

        TextView txvHeader = findViewById(R.id.txvTitle);
        txvHeader.setText(LocalRes.getString("TXT_filter_by"));

        TextView mTxvClean = findViewById(R.id.txvClean);
        mTxvClean.setText(LocalRes.getString("TXT_clear"));
        // Clearing resets the filters for this type and then rebuilds the list, so the adapter
        // shows fresh items rather than the old selection flags.
        mTxvClean.setOnClickListener(view -> {

            FiltersManager.resetFilters(mFilterAdapterType);

            mArlFilterList = FiltersManager.buildFilterList(mFilterAdapterType);
            mFilterListAdapter.setFilterList(mArlFilterList);
            mFilterListAdapter.notifyDataSetChanged();

        });

        // The saved font scale is applied to the header and clear button only in LTR layouts and
        // only when it is above 1. A missing value (null) or one that is not a number falls back
        // to 1, so nothing changes.
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            float scaleFactor = 1;
            try {
                scaleFactor = Float.parseFloat(KsSharedPrefs.INSTANCE.getString("font_scale"));
            } catch (NumberFormatException e) {
                scaleFactor = 1;
            } catch (NullPointerException e) {
                scaleFactor = 1;
            }
            if (scaleFactor > 1) {
                UiUtils.setFontSize(txvHeader, scaleFactor);
                UiUtils.setFontSize(mTxvClean, scaleFactor);
            }
        }

        ImageView imvClose = findViewById(R.id.imvClose);
        imvClose.setOnClickListener(v -> finish());

        ListView mLsvFilterList = findViewById(R.id.lsvFilters);

        // The extras must contain "filter"; it is the page index from the reader's view pager (1
        // links, 2 bookmarks, 3 highlights, 4 notes).
        mFilterAdapterType = getIntent().getExtras().getInt("filter");

        mArlFilterList = FiltersManager.buildFilterList(mFilterAdapterType);

        mFilterListAdapter = new FilterListAdapter(this, mArlFilterList, openSansBold, tfOpenSansHebrew);
        mLsvFilterList.setAdapter(mFilterListAdapter);
        mLsvFilterList.setOnItemClickListener((adapterView, view, i, l) -> {

            FilterListAdapter.FilterItem filterItem = mArlFilterList.get(i);

            // A click is handled only for a non-title item that is either not selected or is a
            // color item. Titles are never handled, and tapping an already selected non-color item
            // does nothing.
            boolean handleClick = true;
            //if its an item and its not selected
            if (!filterItem.isTitle && !filterItem.isSelected) {
                handleClick = true;
            }

            //if its an item and is color
            else if (!filterItem.isTitle && filterItem.isColor) {
                handleClick = true;
            } else {
                handleClick = false;
            }

            if (handleClick) {

                // Selection is changed first and the list redrawn, and only then is the panel's
                // record list updated from the tapped item.
                FiltersManager.selectAndDeselectListItem(filterItem, mArlFilterList);
                mFilterListAdapter.notifyDataSetChanged();
                FiltersManager.updateRecordList(filterItem, mFilterAdapterType);
            }

        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }
}
