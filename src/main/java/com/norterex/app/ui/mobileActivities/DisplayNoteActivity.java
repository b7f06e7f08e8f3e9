/*
 * Shows the notes whose ids arrive in the "NoteViewer.NoteId" extra as a list built by
 * NoteListAdapter, inside the internal blue bar layout with the save label hidden. The list is
 * built by HlManager from the book's highlight list, narrowed to those ids and then given
 * table-of-contents entries by TOCManager before it is shown. If an edit started from the list
 * returns CLOSE_ACTIVITY, this screen closes as well.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.HlManager;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.BookTitleItem;
import com.norterex.app.ui.adapters.NoteListAdapter;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

import java.util.ArrayList;

public class DisplayNoteActivity extends Activity {

    private Typeface tfOpenSansHebrew, fbOgen;
    private ViewSwitcher mVis;
    private TextView mTxvTitle, mTxvSave;
    private ListView mLsv;
    /**
     * Ids of the notes to show, read from the launching intent.
     */
    private long[] ids;
    private ArrayList<BookTitleItem> recordsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        KsLog.d("DisplayNoteActivity", "DisplayNoteActivity");
        super.onCreate(savedInstanceState);

        tfOpenSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);
        fbOgen = FontUtils.getFont(this, FontUtils.FONT_FB_OGEN);

        setContentView(UiUtils.getInternalBlueBar());

        setParameters();
    }

    private void setParameters() {

        // The extras must contain "NoteViewer.NoteId", which is read further down.
        Bundle b = getIntent().getExtras();

        mTxvTitle = findViewById(R.id.txvTitle);

        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            mTxvTitle.setTypeface(tfOpenSansHebrew);
        } else {
            mTxvTitle.setTypeface(fbOgen);
        }

        mVis = findViewById(R.id.vis);
        mTxvSave = (TextView) findViewById(R.id.txvSave);
        mTxvSave.setTypeface(tfOpenSansHebrew);
        mLsv = findViewById(R.id.listView);

        // The title reads TXT_add_note and the save label is hidden, so the header only offers
        // close.
        mTxvTitle.setText(LocalRes.getString("TXT_add_note"));
        mTxvSave.setVisibility(TextView.INVISIBLE);
        mVis.showNext();

        ids = b.getLongArray("NoteViewer.NoteId");
        // The note list is built in two steps: first from the book's highlight list, then narrowed
        // to the given ids.
        recordsList = HlManager.getNoteCustomList(BookReader.getBookTitle_HighLightList());
        recordsList = HlManager.setCustomListForNotes(recordsList, ids);

        // When the list comes back null, no adapter is set and the list view stays empty.
        if (recordsList != null) {
            // Adds the table-of-contents entries from TOCManager.tocList into the note records
            // before they are displayed.
            TOCManager.setTOCInsideTheList(recordsList, TOCManager.tocList);
            NoteListAdapter noteListAdapter = new NoteListAdapter(DisplayNoteActivity.this, DisplayNoteActivity.this, recordsList);
            mLsv.setAdapter(noteListAdapter);
        }

        ImageView mImvClose = findViewById(R.id.imvClose);
        mImvClose.setOnClickListener(v -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Constants.EDIT_NOTE_REQUEST_CODE) {
            // Only the CLOSE_ACTIVITY result from the note editor closes this screen; any other
            // result keeps it open.
            if (resultCode == Constants.CLOSE_ACTIVITY) {
                finish();
            }
        }
    }
}
