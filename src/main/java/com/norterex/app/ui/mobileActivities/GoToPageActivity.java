/*
 * Jumps the reader to a page the user types in. The Go button and the Enter key both call
 * goToPage. goToPage turns the typed label into a page number through ManagerBooks and stores it
 * in BookReader as the page to jump to when reading resumes, then closes this screen. Empty,
 * unparseable or zero input leaves the screen open.
 */
package com.norterex.app.ui.mobileActivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.reader.BookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

public class GoToPageActivity extends Activity {
    Typeface tfOpenSansHebrew;
    GoToPageCustomEditText edtGoTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        tfOpenSansHebrew = FontUtils.getFont(this, FontUtils.FONT_OPEN_SANS);

        setContentView(UiUtils.getGoToPageForMobileLayout());

        setParameters();

    }

    private void setParameters() {

        Button btnGo = findViewById(R.id.btnGo);
        btnGo.setText(LocalRes.getString("TXT_go_to"));
        btnGo.setTypeface(tfOpenSansHebrew);
        btnGo.setOnClickListener(view -> goToPage());

        edtGoTo = findViewById(R.id.edtGoTo);
        edtGoTo.setHint(LocalRes.getString("TXT_jump_to_page"));
        edtGoTo.setTypeface(tfOpenSansHebrew);
        // Only key-down events are handled. Enter hides the soft keyboard before jumping and
        // consumes the event, and every other key is passed on by returning false.
        edtGoTo.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtGoTo.getWindowToken(), 0);

                        goToPage();
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Public wrapper that lets other code close this screen.
     */
    public void finishActivity() {
        finish();
    }

    private void goToPage() {

        if (!TextUtils.isEmpty(edtGoTo.getText().toString())) {

            // Stays 0 when parsing fails, for example "12a" or a value too large for an int, and 0
            // then means "do nothing" below.
            int pageNumber = 0;
            try {
                pageNumber = Integer.parseInt(edtGoTo.getText().toString());
            } catch (NumberFormatException e) {
                KsLog.d("error", e.toString());
            }

            // Example: typing "12" stores ManagerBooks.convertPageLabelToPageNumber(12) as the
            // jump page and closes the screen; "0" keeps it open. The jump is not done here:
            // BookReader applies it when it resumes.
            if (pageNumber != 0) {
                BookReader.setJumpPageOnResume(ManagerBooks.convertPageLabelToPageNumber(pageNumber));
                finish();
            }

        }
    }
}
