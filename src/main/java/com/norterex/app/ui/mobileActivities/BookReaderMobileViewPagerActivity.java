/*
 * Hosts the reader's side panels (audio, links, bookmarks, highlights, notes, table of contents)
 * as six swipeable pages under a title indicator, with one search box and a filter button shared
 * by all of them. Text typed into the search box goes to FiltersManager under the current page's
 * search string, and the adapter is then told to refresh so the page rebuilds with it. The filter
 * button opens FiltersActivity for the current page index, and the label next to it shows how many
 * filters FiltersManager holds for that page. The page index is the only link between the pager,
 * the search box, the filter label and FiltersActivity, so the list order built in onCreate must
 * match the index cases used throughout.
 */
package com.norterex.app.ui.mobileActivities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.ui.mobileFragments.MobileAudioFragment;
import com.norterex.app.ui.mobileFragments.MobileBookmarksFragment;
import com.norterex.app.ui.mobileFragments.MobileHighlightsFragment;
import com.norterex.app.ui.mobileFragments.MobileLinksFragment;
import com.norterex.app.ui.mobileFragments.MobileNoteFragment;
import com.norterex.app.ui.mobileFragments.MobileTocFragment;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

public class BookReaderMobileViewPagerActivity extends FragmentActivity {
    public static final String TAG = "BookReaderMobileViewPagerActivity";

    /**
     * The pager whose current item decides which search string and which filter count are used.
     */
    private ViewPager vp;
    private TextView mTxvFilter, mTxvFiltersToSet;
    private LinearLayout mLilFilterButtonAndTextView;
    private ImageView mImvFilter;
    /**
     * Kept as a field, unlike the other pages, so onActivityResult can reach its notes list after
     * a note is edited.
     */
    private MobileNoteFragment noteFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(UiUtils.getReaderViewPagerLayout());

        // Both fonts are loaded once here: the indicator picks one by UI direction, while the
        // search box always uses Open Sans.
        Typeface fbOgen = FontUtils.getFont(this, FontUtils.FONT_FB_OGEN);
        Typeface openSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);

        TitlePageIndicator indicator = findViewById(R.id.indicator);
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            indicator.setTypeface(openSansHebrew);
        } else {
            indicator.setTypeface(fbOgen);
        }
        // Text size grows with screen density: at density 2.0, h is 320, textSize is 320 and the
        // indicator gets 320 / 11.38, about 28.1.
        final float densityMultiplier = this.getResources().getDisplayMetrics().density;
        float h = 160 * densityMultiplier;
        int textSize = (int) h;
        indicator.setTextSize((float) (textSize / 11.38));

        // The search box starts empty, so the searches typed on an earlier visit are cleared.
        FiltersManager.setLinksSearchString("");
        FiltersManager.setBookmarkSearchString("");
        FiltersManager.setHighlightSearchString("");
        FiltersManager.setNoteSearchString("");
        // Nothing below may look up the current item before the adapter is set, since every
        // page-index switch depends on it.
        vp = findViewById(R.id.vipExample);
        vp.requestDisallowInterceptTouchEvent(false);

        Fragment tocFragment = new MobileTocFragment();
        noteFragment = new MobileNoteFragment();
        Fragment highlightsFragment = new MobileHighlightsFragment();
        Fragment bookmarksFragment = new MobileBookmarksFragment();
        Fragment linksFragment = new MobileLinksFragment();
        Fragment audioFragment = new MobileAudioFragment();

        // The order of this list fixes the page indices used everywhere else: 0 audio, 1 links, 2
        // bookmarks, 3 highlights, 4 notes, 5 table of contents. It must match the titles in the
        // adapter's CONTENT array.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(audioFragment);
        fragments.add(linksFragment);
        fragments.add(bookmarksFragment);
        fragments.add(highlightsFragment);
        fragments.add(noteFragment);
        fragments.add(tocFragment);

        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);

        vp.setAdapter(adapter);
        // The indicator is bound only after the adapter is set, so it can read the page titles
        // from it.
        indicator.setViewPager(vp);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pages 0 (audio) and 5 (table of contents) have no filters, so the filter
                // controls are disabled there and enabled on pages 1 to 4.
                if (position != 0 && position != 5) {
                    mTxvFilter.setEnabled(true);
                    mImvFilter.setEnabled(true);
                    mLilFilterButtonAndTextView.setEnabled(true);
                } else {
                    mTxvFilter.setEnabled(false);
                    mImvFilter.setEnabled(false);
                    mLilFilterButtonAndTextView.setEnabled(false);
                }

                // The filter label is refreshed on every page change, because each page keeps its
                // own filter count.
                setNumberOfFilters(position);
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These views are looked up after the listener is registered, but before setCurrentItem
        // below, which is the first call that can fire onPageSelected.
        mTxvFilter = findViewById(R.id.txvFilter);
        mTxvFilter.setText(LocalRes.getString("TXT_filtered"));
        mTxvFiltersToSet = (TextView) findViewById(R.id.txvFiltersToSet);

        mLilFilterButtonAndTextView = findViewById(R.id.lilFilterButtonAndTextView);
        mLilFilterButtonAndTextView.setOnClickListener(view -> {
            openFiltersActivity();
        });
        mImvFilter = findViewById(R.id.imvFilter);

        // The caller may pick the starting page with an "item_num" extra; it defaults to 0 (audio)
        // when the key is absent.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            int fragmentIndex = b.getInt("item_num", 0);
            vp.setCurrentItem(fragmentIndex);
        }

        ImageButton imbBack = findViewById(R.id.imbBack);
        imbBack.setOnClickListener(view -> finish());

        ImageButton imbPage = findViewById(R.id.imbPage);
        // The page button closes the panel in the same way as the back button.
        imbPage.setOnClickListener(view -> finish());

        EditText edtSearch = findViewById(R.id.edtSearch);
        edtSearch.setTypeface(openSansHebrew);
        // The box is shared by all pages, so whatever is in it is written to the search string of
        // whichever page is showing when the text changes.
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                int item = vp.getCurrentItem();
                // Pages 0 and 5 store no search string, so typing there changes nothing in
                // FiltersManager, although the refresh below still runs.
                switch (item) {
                    case 1:
                        FiltersManager.setLinksSearchString(editable.toString());
                        break;
                    case 2:
                        FiltersManager.setBookmarkSearchString(editable.toString());
                        break;
                    case 3:
                        FiltersManager.setHighlightSearchString(editable.toString());
                        break;
                    case 4:
                        FiltersManager.setNoteSearchString(editable.toString());
                        break;
                }

                // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
                // re-add every page, so they rebuild using the new search string.
                vp.getAdapter().notifyDataSetChanged();
            }
        });

        edtSearch.setHint(LocalRes.getString("TXT_search"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a note is edited successfully, the notes list is flagged for a refresh; other
        // request codes and results are ignored here.
        if (requestCode == Constants.EDIT_NOTE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                noteFragment.mLsvNotes.deferNotifyDataSetChanged();
            }
        }
    }

    /**
     * The current page index goes to FiltersActivity as "filter", where it chooses which filter
     * list is built.
     */
    private void openFiltersActivity() {
        Intent intent = new Intent(BookReaderMobileViewPagerActivity.this, FiltersActivity.class);
        int item = vp.getCurrentItem();
        intent.putExtra("filter", item);
        startActivity(intent);
    }

    /**
     * Runs again on returning from FiltersActivity, so the label shows any filters that were set
     * or cleared there.
     */
    @Override
    protected void onResume() {

        super.onResume();

        int item = vp.getCurrentItem();

        setNumberOfFilters(item);

    }

    /**
     * Sets the filter count text, label color and icon for one page. Example: with 3 link filters
     * on page 1, the text reads "( 3 " + TXT_filters + " )" and the label and icon turn blue. With
     * 0 filters the text is empty and the label is outer-space gray. Pages 0 and 5 always get an
     * empty text and application gray. Any other index leaves the views unchanged.
     */
    private void setNumberOfFilters(int fragmentIndex) {

        int counter;

        switch (fragmentIndex) {
            case 0:
            case 5:
                mTxvFiltersToSet.setText("");
                mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.application_gray));
                mImvFilter.setImageResource(R.drawable.icon_filter);

                break;
            case 1://links
                counter = FiltersManager.getNumberOfLinksFilters();
                if (counter > 0) {
                    mTxvFiltersToSet.setText("( " + counter + " " + LocalRes.getString("TXT_filters") + " )");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.application_blue));
                    mImvFilter.setImageResource(R.drawable.icon_filter_blue);
                } else {
                    mTxvFiltersToSet.setText("");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.outer_space_gray));
                    mImvFilter.setImageResource(R.drawable.icon_filter);
                }
                break;
            case 2://bookmark
                counter = FiltersManager.getNumberOfBookmarkFilters();
                if (counter > 0) {
                    mTxvFiltersToSet.setText("( " + counter + " " + LocalRes.getString("TXT_filters") + " )");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.application_blue));
                    mImvFilter.setImageResource(R.drawable.icon_filter_blue);
                } else {
                    mTxvFiltersToSet.setText("");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.outer_space_gray));
                    mImvFilter.setImageResource(R.drawable.icon_filter);
                }
                break;
            case 3://highlighting
                counter = FiltersManager.getNumberOfHighlightFilters();
                if (counter > 0) {
                    mTxvFiltersToSet.setText("( " + counter + " " + LocalRes.getString("TXT_filters") + " )");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.application_blue));
                    mImvFilter.setImageResource(R.drawable.icon_filter_blue);
                } else {
                    mTxvFiltersToSet.setText("");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.outer_space_gray));
                    mImvFilter.setImageResource(R.drawable.icon_filter);
                }
                break;
            case 4://notes
                counter = FiltersManager.getNumberOfNoteFilters();
                if (counter > 0) {
                    mTxvFiltersToSet.setText("( " + counter + " " + LocalRes.getString("TXT_filters") + " )");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.application_blue));
                    mImvFilter.setImageResource(R.drawable.icon_filter_blue);
                } else {
                    mTxvFiltersToSet.setText("");
                    mTxvFilter.setTextColor(ContextCompat.getColor(this, R.color.outer_space_gray));
                    mImvFilter.setImageResource(R.drawable.icon_filter);
                }
                break;
        }

    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles in page order; its length (6) is used as the page count, so it must stay the same
         * size as the fragments list.
         */
        private final String[] CONTENT = new String[]{LocalRes.getString("TXT_audio"), LocalRes.getString("TXT_links"), LocalRes.getString("TXT_bookmarks"), LocalRes.getString("TXT_highlights"), LocalRes.getString("TXT_notes"), LocalRes.getString("TXT_table_of_content")};

        ArrayList<Fragment> fragments;

        private ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are shown upper-cased in the indicator.
            return CONTENT[position].toUpperCase();
        }

        /**
         * POSITION_NONE makes every page count as changed, so notifyDataSetChanged re-adds each
         * page rather than keeping it as it was.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
