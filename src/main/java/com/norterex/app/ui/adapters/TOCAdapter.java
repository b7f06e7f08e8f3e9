/*
 * Lists table-of-contents entries and marks the one whose page range holds the current page in
 * blue, the rest in gray. An entry's range runs from its own page up to, but not including, the
 * next entry's page, and the last entry covers every page from its own onward. Level-2 entries
 * also show an arrow when current; other levels remove it. The record field holds the entry bound
 * by the latest getView call, which getLevel reads.
 */
package com.norterex.app.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.model.TocItem;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class TOCAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0.
     */
    private List<TocItem> recordsList;
    private Activity mActivity;
    /**
     * Page used to pick the current entry; set only in the constructor.
     */
    private int pageNumber = 0;
    /**
     * Written by getView, so getLevel needs at least one bind first and reports the last row
     * bound, not any given position.
     */
    private TocItem record;

    public TOCAdapter(Activity activity, ArrayList<TocItem> recordsList, int pageNumber) {
        mActivity = activity;
        this.recordsList = recordsList;
        this.pageNumber = pageNumber;
    }

    /**
     * pageNumber stays as it was.
     */
    public void setList(ArrayList<TocItem> arrayList) {
        this.recordsList = arrayList;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (recordsList != null) {
            size = recordsList.size();
        }
        return size;
    }

    /**
     * Reads the shared record field, not a position.
     */
    public int getLevel() {
        return record.level;
    }

    @Override
    public Object getItem(int i) {
        return recordsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View currentView = view;

        // No holder is kept; the three child views are looked up on every bind. If no inflater is
        // returned, null is returned as the view.
        if (currentView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                currentView = layoutInflater.inflate(UiUtils.getTocItem(), null);
            }
        }
        if (currentView != null) {
            TextView textView = currentView.findViewById(R.id.text_toc);
            TextView textPage = currentView.findViewById(R.id.text_page);
            ImageView arrowIcon = currentView.findViewById(R.id.imvVi);

            record = recordsList.get(position);

            // the next entry bounds the page range of the current one
            TocItem nextRecord = null;
            // The range check assumes ascending pages: entries at pages 5 and 9 with pageNumber 7
            // give 7 >= 5 and 7 < 9, so the first is current; with pageNumber 9 the second is.
            if (position < recordsList.size() - 1) {
                nextRecord = recordsList.get(position + 1);
            }

            if (record != null) {

                // Untitled entries show a single space in both text views, hide the arrow and skip
                // the color updates.
                if (TextUtils.isEmpty(record.title)) {
                    arrowIcon.setVisibility(View.INVISIBLE);
                    textView.setText(" ");
                    textPage.setText(" ");
                } else {
                    // Level-2 rows get the arrow as well as the color when current; INVISIBLE
                    // keeps their text aligned when not current.
                    if (record.level == 2) {
                        if (nextRecord != null) {
                            if (pageNumber >= record.page && pageNumber < nextRecord.page) {
                                arrowIcon.setVisibility(View.VISIBLE);
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                }
                            } else {
                                arrowIcon.setVisibility(View.INVISIBLE);
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                }
                            }

                        } else {
                            // The last entry has no upper bound, so any page at or past its own
                            // marks it.
                            if (pageNumber >= record.page) {
                                arrowIcon.setVisibility(View.VISIBLE);
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                }
                            } else {
                                arrowIcon.setVisibility(View.INVISIBLE);
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                }
                            }
                        }
                    } else {
                        // GONE removes the arrow's space for non-level-2 rows, which only change
                        // color.
                        arrowIcon.setVisibility(View.GONE);
                        if (nextRecord != null) {
                            if (pageNumber >= record.page && pageNumber < nextRecord.page) {
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                }
                            } else {
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                }
                            }
                        } else {
                            if (pageNumber >= record.page) {
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.application_blue));
                                }
                            } else {
                                if (mActivity != null) {
                                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                    textPage.setTextColor(ContextCompat.getColor(mActivity, R.color.outer_space_gray));
                                }
                            }
                        }
                    }
                    // The title is trimmed and the page shown as a label from ManagerBooks rather
                    // than the raw number.
                    textView.setText(record.title.trim());
                    textPage.setText(ManagerBooks.convertPageNumberToPageLabel(record.page));
                }
            }
        }
        return currentView;
    }
}
