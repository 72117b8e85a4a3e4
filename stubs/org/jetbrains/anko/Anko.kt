// Stand-in for Anko (org.jetbrains.anko, not served here): the Context/View helpers the app calls —
// startActivity<T>(extras), toast, find<T>, onClick, layoutInflater, imageResource, ctx, backgroundColor.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity [T] with the pairs as intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Shows a short toast. */
fun Context.toast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** findViewById with a checked cast; throws when the id is missing. */
inline fun <reified T : View> View.find(id: Int): T =
        findViewById<View>(id) as T

/** Sets a click listener from a lambda. */
fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)

val Context.layoutInflater: LayoutInflater
    get() = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

val Context.ctx: Context
    get() = this

/** Write-only, as in the library. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setImageResource(v)

/** Write-only, as in the library. */
var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setBackgroundColor(v)
