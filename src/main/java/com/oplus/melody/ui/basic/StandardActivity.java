/*
 * Hosts any Fragment named by class name in the launching intent, under a toolbar that serves as
 * the action bar. On a fresh start, onCreate builds the fragment through the fragment manager's
 * FragmentFactory and gives it a copy of the intent's extras. It then commits the fragment into
 * the container. A missing or unusable class name finishes the activity instead. The toolbar's
 * home button is sent through the back dispatcher, so back handling registered by the hosted
 * fragment sees it too.
 */
package com.oplus.melody.ui.basic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;

import util.Logger2;

/**
 * Generic host for routes whose target is a Fragment: MelodyUiManager opens this activity with the
 * fragment's class name in the "route_class" extra. The fragment gets the intent's extras as its
 * arguments, and a toolbar it can configure through getSupportActionBar().
 */
public class StandardActivity extends AppCompatActivity {
    private static final String TAG = "StandardActivity";
    public static final String EXTRA_ROUTE_CLASS = "route_class";
    private static final String FRAGMENT_TAG = "route_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melody_ui_activity_standard);
        Toolbar toolbar = findViewById(R.id.melody_ui_standard_toolbar);
        setSupportActionBar(toolbar);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = createFragment(getIntent().getStringExtra(EXTRA_ROUTE_CLASS));
        if (fragment == null) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        // A copy of the extras, so the fragment's arguments are a Bundle of their own. An intent
        // without extras still gives the fragment an empty, non-null Bundle.
        fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.melody_ui_standard_container, fragment, FRAGMENT_TAG)
                .commit();
    }

    /** The fragment named by className, or null (logged) when the name is not a Fragment class. */
    public Fragment createFragment(String className) {
        if (TextUtils.isEmpty(className)) {
            Logger2.log(6, TAG, "no route_class");
            return null;
        }
        try {
            FragmentManager manager = getSupportFragmentManager();
            // FragmentFactory.instantiate throws Fragment.InstantiationException, a
            // RuntimeException, when the class cannot be loaded, is not a Fragment or has no
            // public no-argument constructor. The catch below turns each of those cases into null.
            return manager.getFragmentFactory().instantiate(getClassLoader(), className);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "cannot host " + className, e);
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through the back dispatcher rather than straight to finish(), so any
            // enabled OnBackPressedCallback, such as a fragment asking before leaving, handles it
            // first.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
