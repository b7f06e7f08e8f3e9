/*
 * Builds the reader's settings panel: onCreateView inflates the layout that UiUtils picks, loads
 * two fonts, then hands the view to setViews, which fills in labels, sets each control's first
 * state and attaches its listeners. setSettingsDialogParameters must be called before the view is
 * built, because setViews reads the theme and bookmark flags once when it sets up the switches.
 * Choices reach the rest of the app in three ways: through static fields on FiltersManager and
 * BookReader, through the system brightness setting and the text-to-speech singleton, and through
 * the listener callbacks. Tablet layouts add a layer-index picker, and phone layouts add a title
 * and a back button.
 */
package com.norterex.app.ui.mobileFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norterex.android.app.R;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.localization.LocalRes;
import com.norterex.app.manager.FiltersManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.ISettingsWindowListener;
import com.norterex.app.reader.NorterexTextToSpeech;
import com.norterex.app.ui.BrowserActivity;
import com.norterex.app.utils.Constants;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.FontUtils;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.UiUtils;

public class SettingsFragment extends Fragment {
    /**
     * The back button finds this fragment with findFragmentByTag using this value, so the fragment
     * has to be added under this tag.
     */
    public static final String TAG = "SettingsFragment";

    /**
     * Separates parts of the localized "TXT_show_hide_layers" text, and only the part before the
     * first separator is shown.
     */
    private static final String CHAR_TO_SEPARATE = "#";
    /**
     * Any nonzero value starts the theme switch checked, and zero starts it unchecked.
     */
    private int mTheme;
    private ISettingsWindowListener mListener;
    /**
     * Defaults to true, so the bookmark switch starts checked unless a caller passes false.
     */
    private boolean mIsNeedToDisplayBookmarkContent = true;
    /**
     * Orientation requests go to this activity, and while it is null the lock switch only updates
     * the BookReader static fields.
     */
    protected Activity mBookReader = null;
    /**
     * These statics are shared by all instances and outlive the fragment, so the last brightness
     * and speed carry over to the next one. The window and the resolver belong to this instance,
     * so a closed fragment does not keep its activity.
     */
    private Window window;
    /**
     * Holds a system brightness value from 0 to 255, and the seekbar listener never sets it below
     * 20.
     */
    private static int brightness;
    private ContentResolver cResolver;
    private static SeekBar brightnessSeekbar;
    /**
     * Holds the last speed the user dragged to, and it is sent to the text-to-speech engine only
     * when the drag ends.
     */
    private static int ttsSpeed;
    /**
     * Both are loaded in onCreateView before setViews runs, so labels never get a null typeface
     * from these fields.
     */
    private Typeface fbOgen, tfOpenSansHebrew;


    /**
     * Takes no arguments, and all settings arrive later through setSettingsDialogParameters.
     */
    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The tablet and phone branches of setViews look up different view ids, so the layout
        // UiUtils returns must match the mode that setViews checks.
        View view = inflater.inflate(UiUtils.getSettingsWindowLayout(), container, false);

        // Passed down so the orientation switch can read the configuration that is current at the
        // time it is toggled.
        Resources resources = getActivity().getResources();

        fbOgen = FontUtils.getFont(getActivity(), FontUtils.FONT_FB_OGEN);
        tfOpenSansHebrew = FontUtils.getFont(getActivity(), FontUtils.FONT_OPEN_SANS);

        // Must come after the fonts are loaded, since setViews applies them to every label.
        setViews(view, resources);
        return view;
    }

    /**
     * mListener and mBookReader are read only when a control fires, so a later call still changes
     * where events go, but mTheme and the bookmark flag are read only while the view is being
     * built.
     */
    public void setSettingsDialogParameters(Activity bookReader, int theme, ISettingsWindowListener listener, boolean mIsNeedToDisplayBookmarkContent) {
        this.mBookReader = bookReader;
        this.mTheme = theme;
        this.mListener = listener;
        this.mIsNeedToDisplayBookmarkContent = mIsNeedToDisplayBookmarkContent;
    }

    @SuppressLint("WrongConstant")
    private void setViews(View view, Resources resources) {
        // Kept in a field so the brightness listener can reach the window after this method
        // returns. It is replaced each time a view is built.
        window = getActivity().getWindow();

        // This branch reads BrowserActivity.tabletMode, while onDestroyView reads
        // BookReader.tabletMode.
        if (BrowserActivity.tabletMode) {
            TextView txvAllLayers = view.findViewById(R.id.txvAllLayers);
            txvAllLayers.setText(LocalRes.getString("TXT_layers"));
            txvAllLayers.setTypeface(tfOpenSansHebrew);

            TextView txvDisplayAllLyers = view.findViewById(R.id.txvDisplayAllLyers);
            txvDisplayAllLyers.setText(LocalRes.getString("TXT_layers_on_page"));
            txvDisplayAllLyers.setTypeface(tfOpenSansHebrew);

            TextView txvInPageClickOnPart1 = view.findViewById(R.id.txvInPageClickOnPart1);
            String inPageClickOnPart1StrWhole = LocalRes.getString("TXT_show_hide_layers");
            // If the string is missing, the layout's own text stays. For "X#Y", split gives two
            // parts and only "X" is shown. For "X#", split drops the trailing empty part, so the
            // length is 1 and the whole "X#" is shown.
            if (inPageClickOnPart1StrWhole != null) {
                String[] strArray = inPageClickOnPart1StrWhole.split(CHAR_TO_SEPARATE);
                if (strArray.length > 1) {
                    txvInPageClickOnPart1.setText(strArray[0]);
                } else {
                    txvInPageClickOnPart1.setText(inPageClickOnPart1StrWhole);
                }
            }
            txvInPageClickOnPart1.setTypeface(tfOpenSansHebrew);

            TextView txvMoreSettings = view.findViewById(R.id.txvIndexLayers);
            txvMoreSettings.setText(LocalRes.getString("TXT_index_layers"));
            txvMoreSettings.setTypeface(tfOpenSansHebrew);

            TextView txvApproveBookLayer = view.findViewById(R.id.txvApproveBookLayer);
            txvApproveBookLayer.setText(LocalRes.getString("TXT_book"));
            txvApproveBookLayer.setTypeface(tfOpenSansHebrew);

            final ImageView imvApproveBookLayer = view.findViewById(R.id.imvApproveBookLayer);
            final FrameLayout frlApproveBookLayer = view.findViewById(R.id.frlApproveBookLayer);

            final ImageView imvApproveChapterLayer = view.findViewById(R.id.imvApproveChapterLayer);
            final FrameLayout frlApproveChapterLayer = view.findViewById(R.id.frlApproveChapterLayer);

            final ImageView imvApprovePageLayer = view.findViewById(R.id.imvApprovePageLayer);
            final FrameLayout frlApprovePageLayer = view.findViewById(R.id.frlApprovePageLayer);

            // One handler serves all three rows and finds the row by comparing references. It
            // writes the shared static choice, so the choice outlives this fragment, and it leaves
            // exactly one check mark visible. A click on any other view does nothing.
            View.OnClickListener brushActionClickEventHandlerListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (v == frlApproveBookLayer) {
                        FiltersManager.enumIndexBookLayerFromSettings = Constants.IndexBookLayer.BOOK_LAYER;
                        imvApproveBookLayer.setVisibility(View.VISIBLE);
                        imvApproveChapterLayer.setVisibility(View.INVISIBLE);
                        imvApprovePageLayer.setVisibility(View.INVISIBLE);

                    } else if (v == frlApproveChapterLayer) {
                        FiltersManager.enumIndexBookLayerFromSettings = Constants.IndexBookLayer.CHAPTER_LAYER;
                        imvApproveBookLayer.setVisibility(View.INVISIBLE);
                        imvApproveChapterLayer.setVisibility(View.VISIBLE);
                        imvApprovePageLayer.setVisibility(View.INVISIBLE);

                    } else if (v == frlApprovePageLayer) {
                        FiltersManager.enumIndexBookLayerFromSettings = Constants.IndexBookLayer.PAGE_LAYER;
                        imvApproveBookLayer.setVisibility(View.INVISIBLE);
                        imvApproveChapterLayer.setVisibility(View.INVISIBLE);
                        imvApprovePageLayer.setVisibility(View.VISIBLE);
                    }
                }
            };

            frlApproveBookLayer.setOnClickListener(brushActionClickEventHandlerListener);
            frlApproveChapterLayer.setOnClickListener(brushActionClickEventHandlerListener);
            frlApprovePageLayer.setOnClickListener(brushActionClickEventHandlerListener);

            // Restores the check marks from the stored static choice. Any value other than
            // BOOK_LAYER or CHAPTER_LAYER, null included, marks the page row.
            if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.BOOK_LAYER) {
                imvApproveBookLayer.setVisibility(View.VISIBLE);
                imvApproveChapterLayer.setVisibility(View.INVISIBLE);
                imvApprovePageLayer.setVisibility(View.INVISIBLE);
            } else if (FiltersManager.enumIndexBookLayerFromSettings == Constants.IndexBookLayer.CHAPTER_LAYER) {
                imvApproveBookLayer.setVisibility(View.INVISIBLE);
                imvApproveChapterLayer.setVisibility(View.VISIBLE);
                imvApprovePageLayer.setVisibility(View.INVISIBLE);
            } else {
                imvApproveBookLayer.setVisibility(View.INVISIBLE);
                imvApproveChapterLayer.setVisibility(View.INVISIBLE);
                imvApprovePageLayer.setVisibility(View.VISIBLE);
            }

            TextView txvApproveChapterLayer = view.findViewById(R.id.txvApproveChapterLayer);
            txvApproveChapterLayer.setText(LocalRes.getString("TXT_layers_chapter_filter"));
            txvApproveChapterLayer.setTypeface(tfOpenSansHebrew);

            TextView txvApprovePageLayer = view.findViewById(R.id.txvApprovePageLayer);
            txvApprovePageLayer.setText(LocalRes.getString("TXT_page"));
            txvApprovePageLayer.setTypeface(tfOpenSansHebrew);

            TextView txvMoreSettingsTitle = view.findViewById(R.id.txvMoreSettings);
            txvMoreSettingsTitle.setText(LocalRes.getString("TXT_more_settings"));
            txvMoreSettingsTitle.setTypeface(tfOpenSansHebrew);

        } else {
            TextView txvTitleSettings = view.findViewById((R.id.title_txt_settings));
            txvTitleSettings.setText(LocalRes.getString("TXT_settings"));
            txvTitleSettings.setTypeface(fbOgen);

            ImageView imgBack = view.findViewById(R.id.imvBack);
            // Removes the fragment found under TAG and then pops the back stack at once, so the
            // back entry is dropped in the same click.
            imgBack.setOnClickListener(v -> {
                FragmentManager manager = getFragmentManager();
                Fragment frag = manager.findFragmentByTag(TAG);
                manager.beginTransaction().remove(frag).commit();
                manager.popBackStackImmediate();
            });
        }

        // From here on, the views are shared by the tablet and phone layouts.
        TextView txvSpeedTitle = view.findViewById(R.id.txvSpeedTitle);
        txvSpeedTitle.setText(LocalRes.getString("TXT_speed_reading"));
        txvSpeedTitle.setTypeface(tfOpenSansHebrew);

        TextView txvBrightnessTitle = view.findViewById(R.id.txvBrightnessTitle);
        txvBrightnessTitle.setText(LocalRes.getString("TXT_brightness"));
        txvBrightnessTitle.setTypeface(tfOpenSansHebrew);


        TextView txvShowTocInfo = view.findViewById(R.id.txvShowTocInfo);
        txvShowTocInfo.setText(LocalRes.getString("TXT_settings_bookmark"));
        txvShowTocInfo.setTypeface(tfOpenSansHebrew);

        TextView txvNightReader = view.findViewById(R.id.txvNightReader);
        txvNightReader.setText(LocalRes.getString("TXT_night_mode"));
        txvNightReader.setTypeface(tfOpenSansHebrew);

        TextView txvLockScreen = view.findViewById(R.id.txvLockScreen);
        txvLockScreen.setText(LocalRes.getString("TXT_lock_orientation"));
        txvLockScreen.setTypeface(tfOpenSansHebrew);


        // brightness control
        SeekBar brightnessSeekbar = view.findViewById(R.id.brightness_settings_seek);
        // The maximum of 255 matches the system brightness scale, and the window value below is
        // progress divided by 255.
        brightnessSeekbar.setMax(255);
        brightnessSeekbar.setKeyProgressIncrement(1);
        cResolver = getActivity().getContentResolver();
        // If the setting cannot be read, the static brightness keeps its last value, which is 0
        // before any read succeeds, and the seekbar shows that value.
        try {
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            KsLog.e("Error", "Cannot access system brightness : " + e);
        }
        brightnessSeekbar.setProgress(brightness);
        Log.e("A", "A");
        brightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Only the field changes here, and nothing is written until the drag ends. For
                // example, progress 5 stores 20 and progress 200 stores 200, even though the thumb
                // still shows 5.
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // From API 23, the app needs the Settings.System.canWrite grant. On older versions
                // it checks the WRITE_SETTINGS permission. Without the grant, releasing the thumb
                // changes neither the system nor the window, but the seekbar keeps its new
                // position.
                boolean settingsCanWrite = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    settingsCanWrite = Settings.System.canWrite(getActivity());
                } else {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_SETTINGS);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        settingsCanWrite = false;
                    }
                }
                if (settingsCanWrite) {
                    // Writes the system-wide setting first and then applies the same level to this
                    // activity's window, so the change shows at once.
                    Settings.System.putInt(cResolver, "screen_brightness", brightness);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // Storing the value in a float makes the division below a floating-point one,
                    // so 128 gives about 0.502. Integer division would give 0 for every value
                    // below 255.
                    float curBrightnessValue = brightness;
                    layoutParams.screenBrightness = curBrightnessValue / 255;
                    window.setAttributes(layoutParams);
                }
            }
        });


        // tts layout
        FrameLayout layoutTts = view.findViewById(R.id.tts_layout_settings);
        // The container and the seekbar are made visible only if the layout contains them.
        SeekBar seekbarTtsSpeed = view.findViewById(R.id.tts_speed_settings_seek);
        if (layoutTts != null) {
            layoutTts.setVisibility(View.VISIBLE);
        }
        if (seekbarTtsSpeed != null) {
            seekbarTtsSpeed.setVisibility(View.VISIBLE);
        }
        seekbarTtsSpeed.setEnabled(true);
        seekbarTtsSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Only user drags update the stored speed, so progress set from code is never sent
                // to the engine.
                if (fromUser) {
                    ttsSpeed = progressValue;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the static speed on release, which is the last value the user dragged to
                // in any instance, or 0 if no drag has happened yet.
                NorterexTextToSpeech.INSTANCE.setSpeed(ttsSpeed);
            }
        });

        final Switch switchTheme = view.findViewById(R.id.switchTheme);
        final Switch switchLockScreen = view.findViewById(R.id.switchLockScreen);

        // The state is set before the listener is attached, so the initial setChecked does not
        // call switchTheme.
        if (mTheme != 0) {
            switchTheme.setChecked(true);
        } else {
            switchTheme.setChecked(false);
        }
        // isChecked is ignored, and each change only asks the listener to switch the theme.
        switchTheme.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (mListener != null) {
                mListener.switchTheme();
            }
        });

        // As with the theme switch, the state comes from the shared static before the listener is
        // attached, so restoring it does not change the orientation.
        if (BookReader.currentOrientationModeLock) {
            switchLockScreen.setChecked(true);
        } else {
            switchLockScreen.setChecked(false);
        }
        switchLockScreen.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Locking records the current orientation and requests it, which fixes the screen in
            // place. Unlocking still records the current orientation but requests
            // SCREEN_ORIENTATION_SENSOR, so the device can rotate freely again.
            if (isChecked) {
                BookReader.currentOrientationModeLock = true;
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    BookReader.currentOrientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    BookReader.currentOrientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                if (mBookReader != null) {
                    mBookReader.setRequestedOrientation(BookReader.currentOrientationMode);
                }
            } else {
                BookReader.currentOrientationModeLock = false;
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    BookReader.currentOrientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    BookReader.currentOrientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }

                if (mBookReader != null) {
                    mBookReader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });

        // Unlike the other two switches, this listener is attached before the initial state is
        // set, so if the stored flag differs from the layout's default, displayBookmarkContent
        // fires with that value while the view is being built.
        final Switch switchHighlights = view.findViewById(R.id.switchHighlights);
        switchHighlights.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (mListener != null) {
                mListener.displayBookmarkContent(isChecked);
            }
        });


        if (mIsNeedToDisplayBookmarkContent) {
            switchHighlights.setChecked(true);
        } else {
            switchHighlights.setChecked(false);
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // Asks the handler registered under BookReader's class name to close the slide menu. If no
        // handler is registered, no message is sent.
        if (BookReader.tabletMode) {
            Handler handler = NorterexApplication.getHandlerForClass(BookReader.class.getName());
            if (handler != null) {
                handler.sendEmptyMessage(ConstantsBookReader.MSG_CLOSE_SLIDE_MENU);
            }
        }
    }

}
