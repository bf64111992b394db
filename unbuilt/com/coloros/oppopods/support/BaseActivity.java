/*
 * Base activity that inflates a layout holding a content frame, sets the title from the intent,
 * and lets a title extra override it. Each createFragment variant instantiates a fragment by class
 * name with optional arguments. It then hands the fragment and the content frame id to a
 * transaction that goes on the back stack, and returns the fragment. Subclasses keep what they get
 * back in currentFragment.
 */
package com.coloros.oppopods.support;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.TitleUtils;
import com.garberex.appcompat.util.r;

public class BaseActivity extends AppCompatActivity {

    /**
     * Public and written by subclasses; the create methods here only return the new fragment.
     */
    public Fragment currentFragment;

    /**
     * Instantiates with null arguments.
     */
    protected Fragment createFragment(String className) {
        Fragment fragment = Fragment.instantiate(this, className, null);
        replaceFragment(fragment);
        return fragment;
    }

    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = k().a();
        fragmentTransaction.a(R.id.content_frame, fragment);
        fragmentTransaction.b();
        // Added to the back stack with no name, so each replacement adds one entry.
        fragmentTransaction.addToBackStack((String) null);
        k().b();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_activity);

        ImageNameUtils.setupActivity(this);

        // The title extra wins because it is set second; when it is missing, the TitleUtils title
        // stays.
        Bundle bundle = getIntentExtras();
        setTitle(TitleUtils.getTitle(OppoPodsApp.getAppContext(), getIntent()));

        if (bundle != null) {
            String initialTitle = bundle.getString("title");
            LogUtils.debug("BaseActivity", "initialTitle =" + initialTitle);
            if (initialTitle != null) {
                setTitle(initialTitle);
            }
        }

        r.b().a(this);
    }

    /**
     * The toolbar home item closes the activity, and the item still goes on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null when the intent has no extras; callers check for that.
     */
    protected Bundle getIntentExtras() {
        LogUtils.debug("BaseActivity", "getExtras is " + getIntent().getExtras());
        return getIntent().getExtras();
    }

    protected Fragment createFragment(String className, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, className, args);
        replaceFragment(fragment);
        return fragment;
    }

    protected Fragment createFragment(String className, Bundle args, CharSequence title) {
        Fragment fragment = Fragment.instantiate(this, className, args);
        replaceFragment(fragment);
        return fragment;
    }

    protected Fragment createFragmentWithAnimation(String className, Bundle args, CharSequence title, int enter, int exit) {
        Fragment fragment = Fragment.instantiate(this, className, args);
        replaceFragmentWithAnimation(fragment, enter, exit);
        return fragment;
    }

    /**
     * Same steps as replaceFragment, with the enter and exit animations set before the fragment is
     * added.
     */
    protected void replaceFragmentWithAnimation(Fragment fragment, int enter, int exit) {
        FragmentTransaction fragmentTransaction = k().a();
        fragmentTransaction.setCustomAnimations(enter, exit);
        fragmentTransaction.a(R.id.content_frame, fragment);
        fragmentTransaction.b();
        fragmentTransaction.addToBackStack((String) null);
        k().b();
    }
}
