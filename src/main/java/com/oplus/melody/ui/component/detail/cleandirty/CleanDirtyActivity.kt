/*
 * Shows CleanDirtyFragment inside the activity's fragment container, pushed below the status bar.
 * The fragment is found again by tag or newly instantiated, then given the launch intent's extras.
 * A retry click re-runs that fragment's view-model data request.
 */
package com.oplus.melody.ui.component.detail.cleandirty

import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import base.BaseActivity
import cleandirty.CleanDirtyFragment
import com.coloros.oppopods.R
import display.ScreenUtils
import util.Logger2

class CleanDirtyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = findViewById<FrameLayout>(R.id.melody_ui_fragment_container)!!
        val layoutParams = container.layoutParams as FrameLayout.LayoutParams
        // The top margin equals the status bar height, so the fragment content starts below it.
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this)
        container.layoutParams = layoutParams
        val tag = fragmentTag
        // Reuses a fragment already registered under this tag, such as one restored after
        // recreation; otherwise a new one is created through the fragment factory.
        val addFragment = supportFragmentManager.findFragmentByTag(tag)
            ?: supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                CleanDirtyFragment::class.java.name
            )
        addFragment.arguments = intent.extras
        supportFragmentManager.beginTransaction()
            .replace(R.id.melody_ui_fragment_container, addFragment, tag)
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The toolbar's home button acts like a system back press.
            onBackPressedDispatcher.onBackPressed()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onRetryClick() {
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment is CleanDirtyFragment) {
            Logger2.d("CleanDirtyFragment", "onRetryClick")
            // Posts state 2 before requesting data again with the fragment's stored address and
            // product id.
            fragment.mViewModel.state.postValue(2)
            fragment.mViewModel.requestData(fragment.mAddress, fragment.mProductId)
        }
    }
}
