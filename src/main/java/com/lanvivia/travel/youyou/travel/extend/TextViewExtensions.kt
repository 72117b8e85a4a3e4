/*
 * TextView helpers: a nullable string property mapped onto text, an emptiness check, colour
 * setting from a hex string or a colour resource, and visibility switching based on emptiness.
 */
package com.lanvivia.travel.youyou.travel.extend

import android.graphics.Color
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

//------------------------------------TextView-----------------

var TextView.string: String?
    get() = text?.toString()
    set(value) {
        this.text = value
    }
/**
 * True only for zero characters, so whitespace-only text counts as non-empty.
 */
val TextView.empty: Boolean
    get() = length() <= 0

fun TextView.textColor(colorString: String){
    // A string containing '#' anywhere is parsed as is; otherwise one is prepended, so "FF0000"
    // becomes "#FF0000". Color.parseColor throws IllegalArgumentException for a string it cannot
    // parse.
    if(colorString.contains("#")) {
        this.setTextColor(Color.parseColor(colorString))
    }else{
        this.setTextColor(Color.parseColor("#$colorString"))
    }
}

fun TextView.hideIfEmpty(hideVisibility: Int = View.VISIBLE) {
    // With the default argument both branches give VISIBLE, so the caller must pass GONE or
    // INVISIBLE for an empty view to be hidden.
    visibility = if (empty) hideVisibility else View.VISIBLE
}

/**
 * Sets the text colour from a colour resource (TextView.setTextColor takes a colour int).
 */
fun setTextColor(textView: TextView, @ColorRes colorId: Int) {
    textView.setTextColor(ContextCompat.getColor(textView.context, colorId))
}
