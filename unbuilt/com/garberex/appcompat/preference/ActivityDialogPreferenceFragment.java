/*
 * Shows a COUIActivityDialogPreference's choices as a full-screen single-choice list inside a
 * dialog with a toolbar. T0 styles the system bars, inflates the list layout, puts a status-bar
 * spacer into the app bar and, after layout, adds a header below it, then fills the list from the
 * preference's n entries. A tapped row is stored in checkedIndex, reported with -1 through
 * onClick, and the dialog is dismissed; b1 maps checkedIndex to a value in the preference's o
 * array.
 */
package com.garberex.appcompat.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.t_2;

import com.coloros.oppopods.R;
import com.garberex.appcompat.cardlist.CardListHelper;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import d0.a_2;

import darkmode.DarkModeUtils;

import k0.c0_2;

import platform.ByteArrays;

public class ActivityDialogPreferenceFragment extends androidx.preference.c_2 {

    /**
     * Each item id equals its position, so ids stay stable while the entry array is unchanged.
     */
    public static class ChoiceAdapter extends ArrayAdapter<CharSequence> {
        public ChoiceAdapter(Context context, int resId, int viewId, CharSequence[] array) {
            super(context, resId, viewId, array);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }
    }

    public t_2 dialog;
    public int checkedIndex;

    public final COUIActivityDialogPreference getDialogPreference() {
        return (COUIActivityDialogPreference) Y0();
    }

    @Override
    public Dialog T0(Bundle savedInstanceState) {
        // The home menu item closes the dialog, just as the toolbar's back arrow does.
        this.dialog = new t_2(u(), R.style.Theme_COUI_ActivityDialog) {
            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                if (item.getItemId() == android.R.id.home) {
                    this.dismiss();
                    return true;
                }

                return super.onMenuItemSelected(featureId, item);
            }
        };
        // Held final so that row click listeners inside the adapter can dismiss this same dialog.
        final t_2 thisDialogRef = this.dialog;
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // 1024 is SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, which lets content draw under the
            // transparent status bar.
            decorView.setSystemUiVisibility(1024);
            window.setStatusBarColor(0);
            int systemUiVisibility = decorView.getSystemUiVisibility();
            int osVersion = ByteArrays.getOsVersion();
            boolean whiteStatusEnabled = this.L().getBoolean(R.bool.list_status_white_enabled);
            if (osVersion >= 6 || osVersion == 0) {
                // -2147483648 is FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the window needs before
                // its status bar colour takes effect.
                window.addFlags(-2147483648);
                // Night mode clears 0x2000 (light status bar) and 0x10 (light navigation bar). Day
                // mode sets 0x2000 unless list_status_white_enabled is set, and then adds only
                // 0x100 (layout stable). For example, 0x400 in day mode without the white flag
                // becomes 0x2400.
                if (DarkModeUtils.isNightMode(this.dialog.getContext())) {
                    systemUiVisibility &= ~0x2000 & ~0x10;
                } else if (!whiteStatusEnabled) {
                    systemUiVisibility |= 0x2000;
                } else {
                    systemUiVisibility |= 0x100;
                }

                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        }

        View content = LayoutInflater.from(u()).inflate(R.layout.coui_preference_listview, null);
        final COUIToolbar toolbar = (COUIToolbar) content.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(a_2.c_2.b(toolbar.getContext(), R.drawable.coui_back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDialogPreferenceFragment.this.dialog.dismiss();
            }
        });
        final AppBarLayout appBar = (AppBarLayout) content.findViewById(R.id.abl);
        final ListView listView = (ListView) content.findViewById(R.id.coui_preference_listview);
        View dividerLine = content.findViewById(R.id.divider_line);
        //沉浸式不需要设置分割线
        if (L().getBoolean(R.bool.is_dialog_preference_immersive)) {
            dividerLine.setVisibility(View.GONE);
        }
        c0_2.i_2.t(listView, true);
        //设置StatusBar（空白/透明）
        int statusBarHeight = 0;
        Context appBarContext = appBar.getContext();

        // getIdentifier returns 0 when the platform has no status_bar_height; that case, and a
        // lookup that throws, both leave the height at -1.
        int resourceId = appBarContext.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                statusBarHeight = appBarContext.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
                statusBarHeight = -1;
            }
        } else {
            statusBarHeight = -1;
        }

        // A FIT_XY view as tall as the status bar goes in as the app bar's first child, so the
        // toolbar starts below it.
        ImageView statusBarView = new ImageView(appBarContext);
        statusBarView.setScaleType(ImageView.ScaleType.FIT_XY);
        statusBarView.setLayoutParams(new ViewGroup.LayoutParams(-1, statusBarHeight));
        appBar.addView(statusBarView, 0, statusBarView.getLayoutParams());
        // Posted so it runs after layout, when the app bar's measured height, spacer included, is
        // known; if T() is false by then, it does nothing.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                if (!T()) {
                    return;
                }
                int appBarMeasuredHeight = appBar.getMeasuredHeight();
                // The invisible header pushes the list rows down by the app bar height plus the
                // top margin; for example, a 200 px bar and a 24 px margin give a 224 px header.
                int headerHeight = appBarMeasuredHeight + L()
                        .getDimensionPixelSize(R.dimen.support_preference_listview_margin_top);
                View header = new View(appBar.getContext());
                header.setVisibility(View.INVISIBLE);
                header.setLayoutParams(new AbsListView.LayoutParams(-1, headerHeight));
                listView.addHeaderView(header);
            }
        });

        if (this.getDialogPreference() != null) {
            this.checkedIndex = this.getDialogPreference().e(this.getDialogPreference().p);
            toolbar.setTitle(this.getDialogPreference().h);
            ListAdapter record = new ChoiceAdapter(this.u(), R.layout.coui_preference_listview_item, R.id.checkedtextview, this.getDialogPreference().n) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (position == ActivityDialogPreferenceFragment.this.checkedIndex) {
                        ListView list = listView;
                        // ListView positions count header views, so with one header a checkedIndex
                        // of 2 is checked at list position 3.
                        list.setItemChecked(list.getHeaderViewsCount() + position, true);
                    }

                    View divider = view.findViewById(R.id.item_divider);
                    int count = this.getCount();
                    if (divider != null) {
                        // Only rows followed by another row keep a divider; a lone row and the
                        // last row hide it.
                        if (count == 1) {
                            divider.setVisibility(View.GONE);
                        } else if (position == count - 1) {
                            divider.setVisibility(View.GONE);
                        } else {
                            divider.setVisibility(View.VISIBLE);
                        }
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Records the tapped row, passes -1 (DialogInterface.BUTTON_POSITIVE)
                            // to onClick, then closes the dialog.
                            ActivityDialogPreferenceFragment.this.checkedIndex = position;
                            ActivityDialogPreferenceFragment.this.onClick(null, -1);
                            thisDialogRef.dismiss();
                        }
                    });
                    CardListHelper.setItemBackground(view, CardListHelper.getPositionType(ActivityDialogPreferenceFragment.this.getDialogPreference().n.length, position));
                    return view;
                }
            };
            listView.setAdapter(record);
        }

        // 1 is CHOICE_MODE_SINGLE, so the list keeps at most one checked row.
        listView.setChoiceMode(1);
        this.dialog.j().v(content);
        return this.dialog;
    }

    @Override
    public void b1(boolean positiveResult) {
        COUIActivityDialogPreference listPreference = this.getDialogPreference();
        // Nothing is saved unless the result is positive and a row is selected. The value is
        // looked up by index in o and given to i only if callChangeListener accepts it.
        if (positiveResult && this.checkedIndex >= 0) {
            String value = this.getDialogPreference().o[this.checkedIndex].toString();
            if (listPreference.callChangeListener(value)) {
                listPreference.i(value);
            }
        }

    }

    @Override
    public void o0() {
        super.o0();
        // When Y0() returns null, S0(false, false) is called right after the base o0.
        if (this.Y0() == null) {
            this.S0(false, false);
        }

    }

}
