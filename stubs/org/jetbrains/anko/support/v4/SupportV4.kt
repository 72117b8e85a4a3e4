// Stand-in for Anko's support-v4 helpers (org.jetbrains.anko.support.v4, not served here):
// startActivity<T>(extras) and toast from a support Fragment, through its activity.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast as contextToast

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(activity!!, T::class.java, params)

fun Fragment.toast(message: CharSequence): Toast = activity!!.contextToast(message)
