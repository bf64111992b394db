/*
 * Base for preference screens that hands toolbar setup to a ToolbarHelper and answers the
 * ToolbarConfig queries with fixed values. The toolbar, the title and the up button are all shown,
 * with style 1. The list gets the list background colour and a transparent selector.
 */
package com.coloros.oppopods.support;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.coloros.oppopods.R;
import com.garberex.appcompat.widget.AppCompatPreferenceActivity;

public abstract class BasePreferenceActivity extends AppCompatPreferenceActivity implements ToolbarConfig {
    protected final String tag = "BasePreferenceActivity";
    /**
     * Created before super.onCreate because the platform's setup can set content and call
     * onContentChanged, which uses the helper.
     */
    private ToolbarHelper toolbarHelper = null;

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        toolbarHelper.onContentChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        toolbarHelper = new ToolbarHelper(this);
        super.onCreate(savedInstanceState);
        toolbarHelper.init(getToolbarContent());
        // A transparent selector means pressed rows show no highlight.
        getListView().setBackgroundColor(getResources().getColor(R.color.coui_list_bg));
        getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper sees every item first, and the item still reaches super.
        toolbarHelper.onOptionsItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getToolbarStyle() {
        return 1;
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }
}
