/*
 * Shows the links for the current line in a list, with LinksAdapter building each row from what
 * UdlManager.getLinksPerLine returns. The activity reuses the internal blue bar layout: it sets
 * the title, moves the view switcher to its next child and hides the save label. Web views held by
 * the adapter are paused in onPause and resumed in onResume.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.ui.adapters.LinksAdapter;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class DisplayLinkActivity extends Activity {

    private ListView mLsv;
    private Typeface tfOpenSansHebrew, fbOgen;
    private TextView mTxvTitle, mTxvSave;
    private ViewSwitcher mVis;
    /**
     * Replaced in setParameters by the list for the current line.
     */
    private ArrayList<UserDefinedLink> mAllLineLinks = new ArrayList<>();
    private LinksAdapter mLinksAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        KsLog.d("DisplayLinkActivity", "DisplayLinkActivity");
        super.onCreate(savedInstanceState);

        tfOpenSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);
        fbOgen = FontUtils.getFont(this, FontUtils.FONT_FB_OGEN);

        setContentView(UiUtils.getInternalBlueBar());

        setParameters();
    }

    private void setParameters() {

        mTxvTitle = findViewById(R.id.txvTitle);

        // The title font follows the UI direction, while the save label always uses Open Sans.
        if (UiUtils.getUiDirection() == UiUtils.UiDirection.LTR) {
            mTxvTitle.setTypeface(tfOpenSansHebrew);
        } else {
            mTxvTitle.setTypeface(fbOgen);
        }

        mVis = findViewById(R.id.vis);
        mTxvSave = (TextView) findViewById(R.id.txvSave);

        mTxvSave.setTypeface(tfOpenSansHebrew);

        mTxvTitle.setText(LocalRes.getString("TXT_link"));
        // Moves the header's view switcher to its next child. The save label is then hidden, since
        // this screen only displays links.
        mVis.showNext();
        mTxvSave.setVisibility(TextView.INVISIBLE);

        mLsv = findViewById(R.id.listView);

        mAllLineLinks = UdlManager.getLinksPerLine();

        mLinksAdapter = new LinksAdapter(this, this, mAllLineLinks);
        mLsv.setAdapter(mLinksAdapter);

        // A tap on a row only writes a log entry.
        mLsv.setOnItemClickListener((adapterView, view, i, l) -> {
            KsLog.d("onItemClick", "MobileLinksFragment");

        });

        ImageView mImvClose = findViewById(R.id.imvClose);
        mImvClose.setOnClickListener(v -> finish());
    }

    @Override
    public void onPause() {

        super.onPause();

        //let's stop the webview

        try {

            if (mLinksAdapter != null) {
                // The adapter supplies the web views to pause; a null or empty list skips the
                // loop.
                ArrayList<WebView> webViewToPause = mLinksAdapter.getWebViewToPause();
                if (webViewToPause != null && webViewToPause.size() > 0) {

                    for (WebView vwWebView : webViewToPause) {
                        // WebView.onPause is called through reflection. Any of the four reflection
                        // failures below is caught and swallowed, so pausing the activity never
                        // fails because of it, but the remaining web views in the loop are then
                        // not paused.
                        Class.forName("android.webkit.WebView").getMethod("onPause").invoke(vwWebView);
                    }
                }
            }

        } catch (ClassNotFoundException ignored) {
            ignored.getMessage();
        } catch (NoSuchMethodException ignored) {
            ignored.getMessage();
        } catch (InvocationTargetException ignored) {
            ignored.getMessage();
        } catch (IllegalAccessException ignored) {
            ignored.getMessage();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes each web view that the adapter returns, this time with a direct call.
        if (mLinksAdapter != null) {
            for (WebView vwWebView : mLinksAdapter.getWebViewToPause()) {
                vwWebView.onResume();
            }
        }
    }
}
