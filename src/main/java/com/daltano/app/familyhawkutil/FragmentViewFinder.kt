/*
 * Finds a view by id in the fragment's root view; the !! throws if that view isn't created yet.
 */
package com.daltano.app.familyhawkutil

import android.support.v4.app.Fragment
import android.view.View

internal object FragmentViewFinder: (Fragment, Int) -> View? {
    override fun invoke(fragment: Fragment, viewId: Int): View? =
            fragment.view!!.findViewById(viewId)
}
