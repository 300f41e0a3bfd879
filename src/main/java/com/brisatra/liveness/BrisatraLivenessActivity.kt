/*
 * Hosts the liveness flow on screen. On creation it registers itself with the navigator and asks
 * the flow holder to advance. Its action-bar dismiss item, shown only when the configuration
 * allows it, cancels the flow through the same navigator.
 */
package com.brisatra.liveness

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import com.brisatra.liveness.pub.BrisatraLiveness
import liveness.ui.ViewModelAccess

/**
 * The liveness screen: the navigator shows each check's step in fragmentContainer. The action bar
 * holds the dismiss control when the configuration shows it.
 */
class BrisatraLivenessActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brisatra_liveness)
        // The navigator must have this activity before advance runs, because the steps go into
        // this activity's fragmentContainer.
        ViewModelAccess.getNavigator().activity = this
        BrisatraLiveness.viewModelFactory.flowHolder.advance()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // With showDismissButton false no item is added, so the dismiss branch below can't be
        // reached.
        if (BrisatraLiveness.configuration.showDismissButton) {
            menu.add(Menu.NONE, R.id.dismiss, Menu.NONE, R.string.dismiss)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.dismiss) {
            ViewModelAccess.getNavigator().cancel()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
