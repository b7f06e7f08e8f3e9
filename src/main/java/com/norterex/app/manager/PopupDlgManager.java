/*
 * Builds the content views for the reader's popup dialogs and wires their buttons so that clicks
 * call back into the interface passed in. The type of the second constructor argument selects the
 * dialog: text-selection actions, a text-to-speech stop button, highlight removal, or a highlight
 * colour choice. Each constructor inflates its layout with no parent and then runs a setup method.
 * BookReader.tabletMode selects between icon setup through UiUtils.initButton and text-only setup
 * for the mobile layouts. Callers fetch the inflated view from getRootView and place it
 * themselves.
 */
package com.norterex.app.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.NorterexTextToSpeech;
import com.norterex.app.reader.popup.DlgInterface;
import com.norterex.app.reader.popup.MarkDlgInterface;
import com.norterex.app.reader.popup.RemoveHighlightDlgInterface;
import com.norterex.app.reader.popup.TTSActiveDialogInterface;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

public class PopupDlgManager {
    private static final String TAG = "PopupDlgManager";
    private int layoutResId; // Layout res id, set by each dialog's constructor
    /**
     * Only the callback that matches the constructor used is assigned, and the other two stay
     * null. Each button lambda reads its field when clicked, not when it is created.
     */
    private DlgInterface dlgInterface;
    private MarkDlgInterface markDlgInterface;
    private RemoveHighlightDlgInterface removeHlDlgInterface;
    /**
     * Inflated with a null parent, so the root element's layout_* attributes take effect only once
     * a caller adds this view to a container.
     */
    private ViewGroup rootView;
    /**
     * Loaded only by the DlgInterface constructor. In the other three constructors it stays null.
     */
    private Typeface tfOpenSansHebrew;

    /**
     * Returns null when the TTS or colour constructor received a null context, because inflation
     * is skipped in that case.
     */
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Precondition: context must be non-null, because it is dereferenced immediately to obtain the
     * inflater.
     */
    public PopupDlgManager(Context context, DlgInterface di) {
        layoutResId = R.layout.popup_dialog;
        dlgInterface = di;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(layoutResId, null);
        // Must be loaded before either attach method runs, because both apply it to every button.
        tfOpenSansHebrew = FontUtils.getFont(context, FontUtils.FONT_OPEN_SANS);

        // The mode is read once, here. A later change to tabletMode does not rebuild an existing
        // dialog.
        if(BookReader.tabletMode) {
            attachToViewDlgInterface(context);
        } else {
            attachToViewDlgInterfaceForMobile();
        }
    }

    /**
     * With a null context nothing is inflated, layoutResId stays 0 and rootView stays null. ttsadi
     * is never stored in a field; only the stop lambda captures it.
     */
    public PopupDlgManager(Context context, TTSActiveDialogInterface ttsadi) {
        if (context != null) {
            if(BookReader.tabletMode) {
                layoutResId = R.layout.tts_active_dialog;
            } else {
                layoutResId = R.layout.tts_active_dialog_for_mobile;
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(layoutResId, null);

            Resources r = context.getResources();
            Button stopBtn = rootView.findViewById(R.id.tts_stop_btn);
            // Only tablets get the icon. In both modes the label is then set from the same
            // "TXT_stop" key, after any initButton call.
            if(BookReader.tabletMode) {
                UiUtils.initButton(r, stopBtn, R.drawable.stop, "TXT_stop");
            }
            stopBtn.setText(LocalRes.getString("TXT_stop"));

            stopBtn.setOnClickListener(v -> ttsadi.stopTTSEngine());
        }
    }

    private void attachToViewDlgInterface(final Context context) {
        Resources r = context.getResources();

        Button markTxt = rootView.findViewById(R.id.mark_txt);
        markTxt.setTypeface(tfOpenSansHebrew);
        UiUtils.initButton(r, markTxt, R.drawable.icon_marker, "TXT_add_highlight");
        markTxt.setOnClickListener(v -> dlgInterface.handleMarkButton());

        Button noteTxt = rootView.findViewById(R.id.note_txt);
        noteTxt.setTypeface(tfOpenSansHebrew);
        UiUtils.initButton(r, noteTxt, R.drawable.icon_note, "TXT_add_note");
        noteTxt.setOnClickListener(v -> dlgInterface.handleNoteButton());

        Button copyTxt = rootView.findViewById(R.id.copy_txt);
        copyTxt.setTypeface(tfOpenSansHebrew);
        UiUtils.initButton(r, copyTxt, R.drawable.icon_copy, "TXT_copy_text");
        copyTxt.setOnClickListener(v -> dlgInterface.handleCopyButton());

        Button addLinkTxt = rootView.findViewById(R.id.link_txt);
        addLinkTxt.setTypeface(tfOpenSansHebrew);
        UiUtils.initButton(r, addLinkTxt, R.drawable.icon_link, "TXT_add_link");
        addLinkTxt.setOnClickListener(v -> dlgInterface.handleAddLinkButton());

        // The link button's background depends on whether the TTS button will be shown. It gets
        // tab_middle_selector when the engine is ready and tab_right_selector when it is not.
        boolean isTtsEngineReady = NorterexTextToSpeech.INSTANCE.isReady();
        if (isTtsEngineReady) {
            addLinkTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_middle_selector));
        } else {
            addLinkTxt.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_right_selector));
        }

        // The TTS button is made visible only in the ready branch below. Otherwise its visibility
        // is whatever the layout declares, and it gets no click listener.
        Button ttsTxt = rootView.findViewById(R.id.tts_txt);
        ttsTxt.setTypeface(tfOpenSansHebrew);

        if (isTtsEngineReady) { //If it is NOT ready , we do not want to show this button
            ttsTxt.setVisibility(View.VISIBLE);
            // setText runs after initButton, so the label shown is the "TXT_speak" string whatever
            // initButton applies.
            UiUtils.initButton(r, ttsTxt, R.drawable.speaker, "TXT_read_txt");
            ttsTxt.setText(LocalRes.getString("TXT_speak"));
            ttsTxt.setOnClickListener(v -> dlgInterface.handleTtsButton());
        }
    }

    /**
     * The mobile variant sets localized labels only: no icons, no backgrounds and no Resources
     * lookups.
     */
    private void attachToViewDlgInterfaceForMobile() {
        Button markTxt = rootView.findViewById(R.id.mark_txt);
        markTxt.setTypeface(tfOpenSansHebrew);
        markTxt.setText(LocalRes.getString("TXT_add_highlight"));
        markTxt.setOnClickListener(v -> dlgInterface.handleMarkButton());

        Button noteTxt = rootView.findViewById(R.id.note_txt);
        noteTxt.setTypeface(tfOpenSansHebrew);
        noteTxt.setText(LocalRes.getString("TXT_add_note"));
        noteTxt.setOnClickListener(v -> dlgInterface.handleNoteButton());

        Button copyTxt = rootView.findViewById(R.id.copy_txt);
        copyTxt.setTypeface(tfOpenSansHebrew);
        copyTxt.setText(LocalRes.getString("TXT_copy_text"));
        copyTxt.setOnClickListener(v -> dlgInterface.handleCopyButton());

        Button addLinkTxt = rootView.findViewById(R.id.link_txt);
        addLinkTxt.setTypeface(tfOpenSansHebrew);
        addLinkTxt.setText(LocalRes.getString("TXT_add_link"));
        addLinkTxt.setOnClickListener(v -> dlgInterface.handleAddLinkButton());

        Button ttsTxt = rootView.findViewById(R.id.tts_txt);
        ttsTxt.setTypeface(tfOpenSansHebrew);
        // This label is a default. When the engine is ready it is replaced by "TXT_speak" a few
        // lines below.
        ttsTxt.setText(LocalRes.getString("TXT_read_txt"));
        boolean isTtsEngineReady = NorterexTextToSpeech.INSTANCE.isReady();

        if (isTtsEngineReady) { //If it is NOT ready , we do not want to show this button
            ttsTxt.setVisibility(View.VISIBLE);
            ttsTxt.setText(LocalRes.getString("TXT_speak"));
            ttsTxt.setOnClickListener(v -> dlgInterface.handleTtsButton());
        }
    }

    //Remove highlight dialog
    public PopupDlgManager(Context context, RemoveHighlightDlgInterface rhdi) {
        // Like the selection-actions constructor, this one dereferences context without a null
        // check, so context must be non-null.
        layoutResId = R.layout.highlight_remove_dialog;
        this.removeHlDlgInterface = rhdi;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(layoutResId, null);

        if(BookReader.tabletMode) {
            attachToViewRemoveDlgInterface(context);
        } else {
            attachToViewRemoveDlgInterfaceForMobile();
        }
    }

    private void attachToViewRemoveDlgInterface(final Context context) {
        Button removeHighlightBtn = rootView.findViewById(R.id.delete_highlight_btn);
        UiUtils.initButton(context.getResources(), removeHighlightBtn, R.drawable.icon_delete, "TXT_delete");
        removeHighlightBtn.setOnClickListener(v -> removeHlDlgInterface.handleRemoveButton());
    }

    private void attachToViewRemoveDlgInterfaceForMobile() {
        Button removeHighlightBtn = rootView.findViewById(R.id.delete_highlight_btn);
        removeHighlightBtn.setText(LocalRes.getString("TXT_delete"));
        removeHighlightBtn.setOnClickListener(v -> removeHlDlgInterface.handleRemoveButton());
    }

    // Highlight color dialog
    public PopupDlgManager(Context context, MarkDlgInterface markDlgInterface) {
        // The id is assigned before the null check, so it holds the colour layout even when the
        // context is null and nothing is inflated.
        layoutResId = R.layout.mark_dialog;

        this.markDlgInterface = markDlgInterface;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = (ViewGroup) inflater.inflate(layoutResId, null);
            attachToViewMarkDlgInterface();
        }
    }

    /**
     * The five colour buttons map one to one onto handleButton_1 through handleButton_5. No
     * typeface or text is set, and tabletMode is not consulted.
     */
    private void attachToViewMarkDlgInterface() {
        KsLog.d(TAG, " onCreate attachToViewMarkDlgInterface()");
        Button colorBtn1 = rootView.findViewById(R.id.color_btn_1);
        colorBtn1.setOnClickListener(v -> markDlgInterface.handleButton_1());

        Button colorBtn2 = rootView.findViewById(R.id.color_btn_2);
        colorBtn2.setOnClickListener(v -> markDlgInterface.handleButton_2());

        Button colorBtn3 = rootView.findViewById(R.id.color_btn_3);
        colorBtn3.setOnClickListener(v -> markDlgInterface.handleButton_3());

        Button colorBtn4 = rootView.findViewById(R.id.color_btn_4);
        colorBtn4.setOnClickListener(v -> markDlgInterface.handleButton_4());

        Button colorBtn5 = rootView.findViewById(R.id.color_btn_5);
        colorBtn5.setOnClickListener(v -> markDlgInterface.handleButton_5());
    }
}
