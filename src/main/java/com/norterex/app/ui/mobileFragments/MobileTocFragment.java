/*
 * Shows the book's table of contents as a list, marks the entry that covers the reader's current
 * page, and jumps to an entry when it is tapped. onCreateView takes the shared TOCManager.tocList,
 * or an empty list when that is null, and reads the current page from ReaderManager. It hands both
 * to TocListAdapter, which picks each row's font, colour and page marker. A tap stores the entry's
 * location for BookReader to use on resume, moves ReaderManager to the entry's page and finishes
 * the hosting activity.
 */
package com.norterex.app.ui.mobileFragments;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norterex.android.app.R;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileTocFragment extends Fragment
{    
    /**
     * Same list object as TOCManager.tocList when that is set, so the adapter and the click
     * listener index the same entries.
     */
    private ArrayList<TocItem> mTocItemsList;
    /**
     * Inflater from onCreateView, which the adapter reuses to inflate rows, so rows can only be
     * built after onCreateView has run.
     */
    LayoutInflater mFactory;

    Resources mResources;
    public static final String TAG = "MobileTocFragment";

    /**
     * Regular face for level-2 rows; the bold face below is used for every other level.
     */
    private Typeface tfOpenSansHebrew;
    private Typeface tfOpenSansHebrewBold;   
    
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        int rid = UiUtils.getListViewFragment();
        View rootView = inflater.inflate(rid, container, false);

        mResources = getResources();
        mFactory = inflater;

        tfOpenSansHebrew = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS); 
        tfOpenSansHebrewBold = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS_BOLD);
        mTocItemsList = TOCManager.tocList; 
        // A null list becomes an empty one, so getCount returns 0 and the list shows no rows.
        if (mTocItemsList == null) {
    		mTocItemsList = new ArrayList<TocItem>(); 
		}
        ListView lv = rootView.findViewById(R.id.globalLsv);
        // The current page is read once here, so the highlighted row does not follow page changes
        // made while this list is shown.
        TocListAdapter tocListAdapter = new TocListAdapter(mTocItemsList,ReaderManager.getInstance().getCurrentPage());
        lv.setAdapter(tocListAdapter);
		lv.setOnItemClickListener(mRecordClickListener);
		// A cache colour hint of 0, which is transparent, keeps the list from drawing a solid
		// background behind rows while scrolling.
		lv.setCacheColorHint(0);
        ViewGroup.MarginLayoutParams newx = (ViewGroup.MarginLayoutParams)lv.getLayoutParams();
        // Only a 1-pixel top margin is kept, paddings are cleared and rows are separated by a
        // 3-pixel divider.
        newx.setMargins(0, 1, 0, 0);
        lv.setPadding(0, 0, 0, 0);
        lv.setDividerHeight(3);
		lv.setVerticalScrollBarEnabled(false);
		return rootView;
    }

    AdapterView.OnItemClickListener mRecordClickListener = new AdapterView.OnItemClickListener()
	{
    	
		// Position indexes mTocItemsList directly, which is also the adapter's list, so the tapped
		// row and the jump target match.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			TocItem tempItem = mTocItemsList.get(position);
			BookReader.setJumpLocationOnResume(new String(tempItem.loc));
			ReaderManager.getInstance().goToPage(tempItem.page);
			popMyInstance();
		}        
	};  

	 /**
	  * Keeps the entries and the page read at creation; getView compares that page with each
	  * entry's start page and the next entry's start page.
	  */
	 public class TocListAdapter extends BaseAdapter
	 {
		  private List<TocItem> recordsList;
		  /**
		   * Set to the row last passed through getView; getLevel reports the level of that most
		   * recently drawn row.
		   */
		  private TocItem record;
		  private int pageNumber = 0;
		  
		  public TocListAdapter(ArrayList<TocItem> recordsList, int pageNumber)
		  {
		    this.recordsList = recordsList;
		    this.pageNumber = pageNumber;
		  }
		  
		  public void setList(ArrayList<TocItem> recordsList)
		  {
		    this.recordsList = recordsList;
		  }
		  
		  public int getCount()
		  {
		    return recordsList.size();
		  }
		  
		  public int getLevel()
		  {
		    return record.level;
		  }
		  
		  public Object getItem(int i)
		  {
		    return recordsList.get(i); 
		  }
		  
		  public long getItemId(int i)
		  {
		    return i;
		  }
		  
		  public View getView(final int position, View view, ViewGroup viewGroup)
		  {
			  TocItem item;
		      
			  // The row layout follows the book's text direction.
			  final int mLayoutId = BookReader.isRtl ? R.layout.toc_item_mobile_rtl : R.layout.toc_item_mobile_ltr;
		      
		      View vi=view;
		      if(view==null)
		    	  vi = mFactory.inflate(mLayoutId, viewGroup, false);
		      
		      TextView tvNames = vi.findViewById(R.id.text_toc); 
		      ImageView imvImg = vi.findViewById(R.id.imvVi); 
		      BookReader.isNightTheme();
		      
		      record = recordsList.get(position);
		      item = null;
		      // The last entry has no successor, so item stays null and only the lower bound is
		      // checked below.
		      if(position < recordsList.size()-1)
		    	  item = recordsList.get(position+1);		      		      
		      
		      if(TextUtils.isEmpty(record.title)) {
		    	  tvNames.setText(" ");
		      }		      
		      else {
			      // Level-2 entries use the regular face and the marker image: the current one is
			      // blue with the image visible, and the others are gray with the image INVISIBLE,
			      // which still takes its space and keeps the text in place.
			      if (record.level == 2) { 		    	  
				      tvNames.setTypeface(tfOpenSansHebrew);
				      if(item != null) {
				    	  // A row is current when the page lies in [record.page, item.page): with
				    	  // entries at pages 5 and 12 and page 8, 8 >= 5 and 8 < 12, so this row
				    	  // is marked; at page 12 the next row is marked instead.
				    	  if(pageNumber >= record.page
				    			  && pageNumber < item.page)
				    	  {
				    		  imvImg.setVisibility(View.VISIBLE);
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
				    	  }
				    	  else {
				    		  imvImg.setVisibility(View.INVISIBLE);
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.outer_space_gray));
				    	  }
				      }
				      else {
				    	  if(pageNumber >= record.page)
				    	  {
				    		  imvImg.setVisibility(View.VISIBLE);
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
				    	  }
				    	  else {
				    		  imvImg.setVisibility(View.INVISIBLE);
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.outer_space_gray));
				    	  }
				      }
			      }
			      else {
				      // Other levels are bold and have no marker, because GONE frees the image's
				      // space; they show the current state by colour alone.
				      tvNames.setTypeface(tfOpenSansHebrewBold);
				      imvImg.setVisibility(View.GONE);
				      
				      if(item != null) {
				    	  if(pageNumber >= record.page
				    			  && pageNumber < item.page)
				    	  {
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
				    	  }
				    	  else {
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.outer_space_gray));
				    	  }
				      }
				      else {
				    	  if(pageNumber >= record.page)
				    	  {
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.application_blue));
				    	  }
				    	  else {
				    		  tvNames.setTextColor(ContextCompat.getColor(getActivity(), R.color.outer_space_gray));
				    	  }
				      }
			      }

			      // The title is trimmed only for display; the list entry keeps its own text.
			      tvNames.setText(record.title.trim());
		      }
		      
		      return vi;
		  }
	 }	

   private void popMyInstance()
   {
       // Finishing the activity, rather than removing the fragment, closes the whole contents
       // screen after a jump.
       getActivity().finish();
   }

}
