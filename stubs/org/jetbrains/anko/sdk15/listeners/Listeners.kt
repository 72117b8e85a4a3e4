// Stand-in for Anko's sdk15 listeners (org.jetbrains.anko.sdk15.listeners, not served here):
// a click listener from a lambda.
package org.jetbrains.anko.sdk15.listeners

import android.view.View

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)
