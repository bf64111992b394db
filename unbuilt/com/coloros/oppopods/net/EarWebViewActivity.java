/*
 * Hosts a single fragment that shows web content. Without Intent extras it creates
 * EarWebViewFragment. With extras it creates the fragment named by getFragmentClassName and hands
 * it the extras and a title key. Closing plays a zoom-out page transition and sends a delayed
 * message to the shared main handler. New intents reach the fragment only when it is an
 * EarWebViewFragment.
 */
package com.coloros.oppopods.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.R;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.util.LogUtils;

public class EarWebViewActivity extends BaseActivity {
    private void initFragment() {
        LogUtils.d("EarWebViewActivity", "initViewData getArguments = " + getIntentExtras());
        if (getIntentExtras() == null) {
            this.currentFragment = createFragment(EarWebViewFragment.class.getName());
        } else {
            // Subclasses choose a different fragment by overriding getFragmentClassName. This
            // class returns the same fragment as the no-extras branch.
            this.currentFragment = createFragment(getFragmentClassName(), getIntentExtras(), "title");
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.coui_page_zoom_backward_enter, R.anim.coui_page_zoom_backward_exit);
        // Each finish, including the one from the back key, sends message 102 to the shared
        // handler 300 ms later.
        MainHandler.getInstance().sendEmptyMessageDelayed(102, 300L);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Requested before super.onCreate, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(1);
        super.onCreate(bundle);
        initFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            // finish runs first, and the key event is then still passed on to the default
            // handling.
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment fragment = this.currentFragment;
        // onNewIntent does not call setIntent, so getIntentExtras keeps returning the extras of
        // the Intent that first started the activity.
        if (fragment instanceof EarWebViewFragment) {
            ((EarWebViewFragment) fragment).handleNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    protected String getFragmentClassName() {
        return EarWebViewFragment.class.getName();
    }
}
