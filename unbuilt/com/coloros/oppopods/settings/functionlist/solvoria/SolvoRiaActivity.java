package com.coloros.oppopods.settings.functionlist.solvoria;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.A;
import androidx.fragment.app.Fragment;

import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.utils.LogUtils;

public class SolvoRiaActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Lint's ResourceType check is suppressed because the layout and container ids are passed as
     * raw ints.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131951626);
        if (savedInstanceState == null) {
            addDetectionFragment();
        }
    }

    /**
     * A new SolvoRiaFragment is built from its class name only when the tag lookup returns
     * null. If that also yields null, the error is logged and no transaction runs.
     */
    private void addDetectionFragment() {
        Fragment fragment = k()
                .a("SolvoRiaFragment");
        if (fragment == null) {
            fragment = k().c().a(getClassLoader(),
                    SolvoRiaFragment.class.getName());
        }
        if (fragment == null) {
            LogUtils.error("SolvoRiaActivity", "unable to create FindDeviceFragment");
            return;
        }
        fragment.m(getIntent().getExtras());
        A transaction = k().a();
        transaction.a(2131296682, fragment, "SolvoRiaFragment");
        transaction.b();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
