package com.daltano.app.junior.browser.custom;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the screens hosted by CommonActivity, AfterHomeActivity and HomeActivity. Subclasses
 * pass themselves as the click listener of their views and override onClick; the hosts offer them
 * the back press and, in HomeActivity, the options-menu items.
 */
public abstract class CustomFragment extends Fragment implements View.OnClickListener {

    /**
     * Does nothing, so subclasses that register as listener only handle the views they care about.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Called by the host activity before it handles back itself. Returning true means this screen
     * consumed the press and the host does nothing more; the default lets the host handle it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called by HomeActivity for each options-menu item while this screen is its content. Returning
     * true means the item was handled; with false the support library goes on to offer the item to
     * the fragments' onOptionsItemSelected.
     */
    public boolean onMenuItemClicked(MenuItem item) {
        return false;
    }
}
