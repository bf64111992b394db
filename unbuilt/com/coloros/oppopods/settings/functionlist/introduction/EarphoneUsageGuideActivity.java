/*
 * Shows the usage guide fragment in an activity without a title bar. The fragment is built from
 * the launching intent's extras on creation and again whenever a new intent arrives, so a reused
 * instance shows the latest extras.
 */
package com.coloros.oppopods.settings.functionlist.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.coloros.oppopods.R;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.util.LogUtils;

public class EarphoneUsageGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before the superclass creates the window, because
        // window features can't be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initViewData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity, and the key event is still passed on to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one first, because getIntentExtras reads getIntent
        // and would otherwise rebuild from the old extras.
        setIntent(intent);
        initViewData();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.oppo_popup_none_anim, R.anim.oppo_popup_push_down_out_anim);
        super.onPause();
    }

    @Override
    protected Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    protected String getFragmentClassName() {
        return GuideFragment.class.getName();
    }

    private void initViewData() {
        LogUtils.log("EarphoneUsageGuideActivity", "initViewData getArguments = " + getIntentExtras());
        // When there are no extras, the guide fragment is created without arguments.
        if (getIntentExtras() == null) {
            currentFragment = createFragment(getFragmentClassName());
        } else {
            currentFragment = createFragmentWithArgs(getFragmentClassName(), getIntentExtras(), "title");
        }
    }
}
