package com.telsafen.android.ui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.StyleSpan

/**
 * Builds a rules text from string ids: each section is a bold title, optionally followed by a
 * second text on the same line, then one bullet line per item.
 */
class RulesTextBuilder(private val context: Context) {
    private val text = SpannableStringBuilder()

    fun startSection(titleId: Int) {
        val start = text.length
        text.append(context.getString(titleId))
        text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.append('\n')
    }

    fun startSection(titleId: Int, secondId: Int) {
        startSection(titleId)
        text.insert(text.length - 1, ": " + context.getString(secondId))
    }

    fun addItem(itemId: Int) {
        val start = text.length
        text.append(context.getString(itemId)).append('\n')
        text.setSpan(BulletSpan(), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * A blank line separates the sections.
     */
    fun endSection() {
        text.append('\n')
    }

    fun getText(): Spanned = text
}
