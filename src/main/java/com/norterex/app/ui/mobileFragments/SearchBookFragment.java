/*
 * Searches the open book's text and lists the matches with the found words highlighted, then moves
 * the reader to a match when one is tapped. Pressing Enter in the search field clears earlier
 * results and starts a SearchTask, which calls ReaderManager.searchDocumentText on a worker thread
 * with the static mHandler. That handler is created on the main thread in onCreateView. It appends
 * each batch of results to mSearchResults, the same list that SearchResultsAdapter shows, and
 * hides the spinner when the search ends. A tap cancels the search, highlights the match, goes to
 * its page and removes this fragment, and in tablet mode it also asks BookReader's handler to
 * close the slide menu.
 */
package com.norterex.app.ui.mobileFragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.ReaderManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.BookReader;
import com.norterex.app.search.SearchResultEntry;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;
import com.pdftron.pdf.Highlights;

import java.util.ArrayList;
import java.util.List;

public class SearchBookFragment extends Fragment
{    
	public static final String TAG = "SearchBookFragment";
	/**
	 * Key under which the search field stores itself as a tag, so the key listener can read the
	 * field back from the view it is given.
	 */
	private static final int TAG_KEY = 123456789;
    /**
     * Backing list handed to SearchResultsAdapter; it is changed only on the main thread, by
     * startNewSearch and MyHandler, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<SearchResultEntry> mSearchResults = new ArrayList<SearchResultEntry>();
    /**
     * Static so that the static SearchTask can reach it; it is replaced each time onCreateView
     * runs, so a search can only start after the view is built.
     */
    private static MyHandler mHandler; 
    protected Activity mBookReader;
    protected ListView mListView;
    private SearchResultsAdapter mListAdapter;
    protected ProgressBar mSpinner = null;
    protected SearchTask mSearchTask = null;
	/**
	 * Set in onCreate from the activity and used by the adapter to inflate result rows; inside
	 * onCreateView the parameter of the same name hides it.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Titles of TOC sections already shown above a result, so that each section title appears only
	 * once.
	 */
	private List<String> mListTocTitles = new ArrayList<String>();
	
    /**
     * Values of msg.what that MyHandler handles: a batch of results in msg.obj, or the end of the
     * search.
     */
    public static final int MSG_SEARCH_RESULT_FOUND = 400;
    public static final int MSG_SEARCH_ENDED = 401;
    
   public void onCreate(Bundle savedInstanceState)
   {
	   super.onCreate(savedInstanceState);
	   mBookReader = getActivity();
	   // The inflater is fetched only once, and it stays null while the fragment has no activity.
	   if(mBookReader != null && inflater == null)
		   inflater = (LayoutInflater) mBookReader.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
       super.onCreateView(inflater, container, savedInstanceState);
       final int layoutId = UiUtils.getSearchDialogLayout();
       View rootView = inflater.inflate(layoutId, container, false);      
       mHandler = new MyHandler();
       mListView = rootView.findViewById(R.id.list);

       Typeface tfOpenSansRegular = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS);         
       // find editField
       EditText edit = rootView.findViewById(R.id.find_field_search);
       edit.setHint(LocalRes.getString("TXT_search"));
       edit.setTypeface(tfOpenSansRegular);
       edit.setTag(TAG_KEY,edit);
       // For this listener, returning true consumes the key event, and returning false lets the
       // field or the system handle it.
       edit.setOnKeyListener((v,keyCode,event) ->
       {
           // On Enter key-down the keyboard is hidden; non-empty text starts a search and consumes
           // the key, and empty text passes the key on.
           if ((event.getAction()== KeyEvent.ACTION_DOWN ) && (keyCode == KeyEvent.KEYCODE_ENTER))
           {
               InputMethodManager inputManager = (InputMethodManager) mBookReader.getSystemService(Context.INPUT_METHOD_SERVICE);
               inputManager.hideSoftInputFromWindow(((EditText) v.getTag(TAG_KEY)).getWindowToken(),0);
               if(!TextUtils.isEmpty(((EditText) v.getTag(TAG_KEY)).getText().toString()))
               {
                   startNewSearch(((EditText) v.getTag(TAG_KEY)).getText().toString());
                   return true;
               }
               return false;
           }
           else if(keyCode == KeyEvent.KEYCODE_DEL)
           {
               // Delete is never consumed, so the field can still erase characters.
               return false;
           }
           // Back key-down is passed on so that Back still works; every other key event, Enter
           // key-up included, returns true and is consumed.
           return  event.getAction()==KeyEvent.ACTION_DOWN  && keyCode == KeyEvent.KEYCODE_BACK ?
                   false : true;
       });
       // The adapter wraps mSearchResults itself, so later changes to that list appear after
       // notifyDataSetChanged.
       mListAdapter = new SearchResultsAdapter(mBookReader, R.layout.search_item, mSearchResults);
       mListView.setAdapter(mListAdapter);
       mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
   	   mListView.setOnItemClickListener((parent,view,position,id) -> handleListItemClick(position));

       mSpinner = rootView.findViewById(R.id.progress);
       // The spinner starts hidden; showSearchProgress and hideOverlay toggle it, and both accept
       // a layout that has none.
       if (mSpinner != null) mSpinner.setVisibility(View.GONE);

       // Only in phone mode is the back button wired; it removes the fragment found under the tag
       // "SearchBookFragment" and pops the back stack.
       if(!BookReader.tabletMode) {
           ImageView backButton = rootView.findViewById(R.id.imvBack);
           if(null != backButton)
           {
               backButton.setOnClickListener(v -> {
                   FragmentManager fragmentManager = getFragmentManager();
                   Fragment prev = fragmentManager.findFragmentByTag("SearchBookFragment");
                   FragmentTransaction ft = fragmentManager.beginTransaction();
                   if (prev != null) {
                       try {
                           ft.remove(prev).commit();
                           fragmentManager.popBackStackImmediate();
                       } catch (IllegalStateException exc) {
                           KsLog.d("SearchBookFragment", "As it is not possible to avoid the IllegalStateException in the callback, catch & ignore it.");
                       }
                   }
               });
           }
       }
       
       return rootView;
   }

   private void startNewSearch(final String text)
   {
       // An empty query shows a toast and leaves the current results in place.
       if (TextUtils.isEmpty(text)) {
           Toast.makeText(mBookReader, "Can't get document beginning??", Toast.LENGTH_LONG).show();
           return;
       }

       // Earlier results are cleared and the list is redrawn before the new search starts.
       mSearchResults.clear();
       mListAdapter.notifyDataSetChanged();
       runSearch(text);
   }

   /**
    * Bound to the looper of the thread that creates it in onCreateView, which is the main thread,
    * so it can update the adapter and the spinner directly.
    */
   public class MyHandler extends Handler
   {
       public void handleMessage(Message msg)
       {
           List<SearchResultEntry> temp;
           switch(msg.what)
           {
               case MSG_SEARCH_RESULT_FOUND:
                   // msg.obj must hold a List of SearchResultEntry; each batch is appended, so
                   // results are listed in the order their batches arrive.
                   temp = (List<SearchResultEntry>) msg.obj;
                   Log.d(TAG, "Found search results count =  " + temp.size());
                   mSearchResults.addAll(temp);
                   mListAdapter.notifyDataSetChanged();
                   break;
               case MSG_SEARCH_ENDED:
                   Log.i(TAG, "MSG_SEARCH_ENDED");
                   // The end of the search is the only point where the spinner is hidden.
                   hideOverlay();
                   // falls through

               default:
                   KsLog.d(TAG, "Unsupported message ID");
                   break;
           }
       }
   }

   private void runSearch(final String searchText)
   {
       SearchTaskParams params = new SearchTaskParams();
       params.text = searchText;
       params.startLoc = "";
       params.direction = true;
       mSearchTask = new SearchTask();
       // execute runs doInBackground on a worker thread, while the spinner is shown right away on
       // the main thread.
       mSearchTask.execute(params);
       showSearchProgress();
   }

   private void showSearchProgress()
   {
       if (mSpinner != null)
       {
           mSpinner.setVisibility(View.VISIBLE);
       }
   }

   private void hideOverlay()
   {
       if (mSpinner != null)
       {
           mSpinner.setVisibility(View.GONE);
       }
   }

   /**
    * Static, so it holds no reference to the fragment; results come back only through the static
    * mHandler, and no step runs after doInBackground.
    */
   private static class SearchTask extends  AsyncTask<SearchTaskParams, Void, Void>
   {
       @Override
       protected Void doInBackground(SearchTaskParams... params)
       {
           doSearchTask(params[0]);
           return null;
       }

       private void doSearchTask(SearchTaskParams param)
       {
           if (TextUtils.isEmpty(param.text))
               return;
           // mHandler is passed along so that results reach the main thread through MyHandler.
           ReaderManager.getInstance().searchDocumentText(param.text, mHandler);
       }
   }

   private static class SearchTaskParams
   {
       String startLoc;
       public String text;
       private boolean direction;
   }

   /**
    * Marks the first occurrence of entry.text in the paragraph with a background colour: for the
    * paragraph "the cat sat" and the text "cat", indexOf gives 4 and the span covers 4 to 7. When
    * the text is not found, the span starts at 0 with the same length, so entry.text must be no
    * longer than the paragraph.
    */
   private CharSequence getMarkedParagraph(SearchResultEntry entry)
   {
		final SpannableStringBuilder sb = new SpannableStringBuilder(entry.paragraph);
		final int color = ContextCompat.getColor(getActivity(), R.color.search_highlight_txt_color);
		final BackgroundColorSpan fcs = new BackgroundColorSpan(color);
       int startPos = entry.paragraph.indexOf(entry.text);
       if(startPos < 0)
           startPos = 0;
       sb.setSpan(fcs, startPos, startPos + entry.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       return sb;
   }

   /**
    * Each row view keeps a ViewHolderItem as its tag, so findViewById runs only once per inflated
    * row.
    */
   private class SearchResultsAdapter extends ArrayAdapter<SearchResultEntry>
   {
       private List<SearchResultEntry> mAdapterList;
       private SearchResultsAdapter(Context context, final int layoutID,  List<SearchResultEntry> list)
       {
          super(context, layoutID, list);
           mAdapterList = list;
       }

       @Override
       public int getCount()
       {
           // A null list counts as empty.
           return mAdapterList != null ? mAdapterList.size() : 0;
       }

       class ViewHolderItem
       {
           TextView tocTitle;
           TextView textViewItem; 
       }
       public View getView(int position, View convertView, ViewGroup parent)
       {
           SearchResultEntry e = mAdapterList.get(position);
           ViewHolderItem viewHolderItem;
           if (convertView == null) {
         	  // Rows are inflated without a parent, using the inflater set in onCreate.
         	  convertView = inflater.inflate(R.layout.search_item, null);
         	  viewHolderItem = new ViewHolderItem();
               // One row layout holds an RTL pair and an LTR pair of text views; the pair that
               // matches the book's direction is picked and made visible.
               if(BookReader.isRtl) {
                   viewHolderItem.tocTitle = (TextView) convertView.findViewById(R.id.search_text_toc_rtl);
                   viewHolderItem.textViewItem = (TextView) convertView.findViewById(R.id.search_text_rtl);
               }
               else {
            	   viewHolderItem.tocTitle = (TextView) convertView.findViewById(R.id.search_text_toc_ltr);
                   viewHolderItem.textViewItem = (TextView) convertView.findViewById(R.id.search_txt_ltr);
               }
               viewHolderItem.tocTitle.setVisibility(View.VISIBLE);
               viewHolderItem.textViewItem.setVisibility(View.VISIBLE);
         	  convertView.setTag(viewHolderItem);
           } else {
        	   viewHolderItem =(ViewHolderItem) convertView.getTag();
           }
           if (e != null)
           {
     	      // Finds the TOC section covering the result's page, using an item built with that
     	      // page.
     	      TocItem tocItem = TOCManager.getTocItemByPageRange(new TocItem(null,e.getPage(),null,0));
     	      String tocString = "";
     	      if (tocItem != null) {
     	    	  tocString = tocItem.title;
     	    	  // A section title is shown only for the first row drawn in that section; rows
     	    	  // drawn later in the same section get an empty header.
     	    	  if(!mListTocTitles.contains(tocString))
     	    		  	mListTocTitles.add(tocString.trim());
				else
                  	tocString = "";

			  }
     	      viewHolderItem.tocTitle.setText(tocString);     	     

              if(BookReader.isRtl) {
            	viewHolderItem.textViewItem.setText(getMarkedParagraph(e)); 
              }
              else {
                viewHolderItem.textViewItem.setText(getMarkedParagraph(e));
              }
           }
             return convertView;
       }
       
		@Override
		public long getItemId(int position) {
			return position;
		}
   }
   
   /**
    * Stops a search that is still running, then goes to the tapped match.
    */
   private void handleListItemClick(final int position)
   {
       if (mSearchResults == null) return;
       if (mSearchTask != null)
       {
           // Only a RUNNING task is cancelled, and cancel(true) may interrupt its worker thread.
           if(mSearchTask.getStatus().compareTo(AsyncTask.Status.RUNNING) == 0)
           {
               mSearchTask.cancel(true);
               mSearchTask = null;
           }
       }
       SearchResultEntry entry = mSearchResults.get(position);
       if (entry != null) 
       {
           // Asks ReaderManager to stop its text search as well.
           ReaderManager.getInstance().cancelTextSearch();
		   final SearchResultEntry finalEntry = entry;
		   final Highlights highlights = entry.getmHighlights();
		   // The click listener already runs on the main thread, so runOnUiThread runs this block
		   // at once, before the tablet menu message below.
		   mBookReader.runOnUiThread(() ->
		   {
			   // With no highlights, the reader does not move and the search stays open.
			   if (highlights != null)
			   {
				   ReaderManager.getInstance().highlightText(highlights);
				   ReaderManager.getInstance().goToPage(finalEntry.page);
                   Fragment prev = getFragmentManager().findFragmentByTag("SearchBookFragment");
                   FragmentTransaction ft = getFragmentManager().beginTransaction();
                   if (prev != null)
                   {
                       ft.remove(prev).commit();
                       // On a phone the search was added with a back stack entry: pop it as the back button does.
                       if (!BookReader.tabletMode) {
                           getFragmentManager().popBackStackImmediate();
                       }
                   }
			   }
		   });
           // In tablet mode, BookReader's registered handler, when one is present, is asked to
           // close the slide menu.
           if(BookReader.tabletMode) {
               Handler bookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
               if (bookReaderHandler != null) {
                   bookReaderHandler.sendEmptyMessage(ConstantsBookReader.MSG_CLOSE_SLIDE_MENU);
               }
           }
       }
   }

    @Override
    public void onDestroyView()
    {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // Tablet mode sends the same close request whenever this view is destroyed, so the menu
        // closes however the fragment is removed.
        if(BookReader.tabletMode) {
            Handler bookReaderHandler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (bookReaderHandler != null) {
                bookReaderHandler.sendEmptyMessage(ConstantsBookReader.MSG_CLOSE_SLIDE_MENU);
            }
        }
    }
}
