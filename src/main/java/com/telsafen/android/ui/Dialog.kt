/*
 * Wraps an android.app.Dialog around a vertical LinearLayout. The layout holds an optional title
 * at index 0, a FrameLayout content slot, and button rows added after it. The companion functions
 * build the common forms: a titled view, a single-choice list, a yes/no question and a message.
 * Each one creates the Dialog, fills it and shows it. Button and item clicks dismiss the dialog
 * explicitly. The dismiss listener set in init passes any dismissal, including a cancel, to the
 * close listener.
 */
package com.telsafen.android.ui

import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.telsafen.android.solitairelib.R

/**
 * A dialog in the colours of the activity's UiTheme: an optional title, the content view and an
 * optional row of buttons. Closing it in any way calls the close listener.
 */
class Dialog(private val activity: BaseActivity, cancelable: Boolean) {
    interface OnItemClickListener {
        fun onDialogItemClicked(index: Int)
    }

    interface OnCloseListener {
        fun onDialogClosed()
    }

    interface OnButtonClickListener {
        fun onDialogButtonClicked(button: Int)
    }

    /**
     * show and dismiss forward to this platform dialog.
     */
    private val dialog = android.app.Dialog(activity)
    /**
     * Children in order: the title if any, the content, then the button rows in the order they
     * were added.
     */
    private val layout = LinearLayout(activity)
    private val content = FrameLayout(activity)
    /**
     * Read only when the dialog is dismissed, so a listener set after show still gets called;
     * while null, nobody is told.
     */
    private var closeListener: OnCloseListener? = null

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // One flag governs both the back key and touches outside; every companion function passes
        // true.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        // With activity.scale 2.0 the padding is 32 pixels on each side.
        val padding = (16 * activity.scale).toInt()
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.setBackgroundColor(activity.uiTheme.backgroundColor)
        layout.addView(content)
        dialog.setContentView(layout)
        // Android calls this for dismiss() and for a cancel alike, so every way of closing reaches
        // the close listener.
        dialog.setOnDismissListener { closeListener?.onDialogClosed() }
    }

    /**
     * A null title adds nothing. Inserting at index 0 puts the title above the content, which init
     * already added.
     */
    fun setTitle(title: String?) {
        if (title == null)
            return
        val view = createText(title)
        view.textSize = 20f
        // Drops the side and top padding from createText and doubles the bottom: 8*scale becomes
        // 16*scale.
        view.setPadding(0, 0, 0, view.paddingBottom * 2)
        layout.addView(view, 0)
    }

    fun setView(view: View) {
        // Only the last view passed stays in the content slot.
        content.removeAllViews()
        content.addView(view)
    }

    /**
     * The first button reports 0 and the second 2. The first always closes the dialog; the second
     * leaves it open when keepOpen is true.
     */
    fun setStatisticsButtons(firstTextId: Int, secondTextId: Int, listener: OnButtonClickListener, keepOpen: Boolean) {
        addButtons(intArrayOf(firstTextId, secondTextId)) { index ->
            if (index == 0 || !keepOpen)
                dismiss()
            listener.onDialogButtonClicked(index * 2)
        }
    }

    fun setOnCloseListener(listener: OnCloseListener) {
        closeListener = listener
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    /**
     * The shared base for titles, messages, buttons and list rows: 16sp, the theme text colour and
     * 8*scale padding. Callers then change the size or colour.
     */
    private fun createText(text: CharSequence): TextView {
        val view = TextView(activity)
        view.text = text
        view.textSize = 16f
        view.setTextColor(activity.uiTheme.textColor)
        val padding = (8 * activity.scale).toInt()
        view.setPadding(padding, padding, padding, padding)
        return view
    }

    /**
     * Adds one row aligned to the end and appends it below the content. click gets the position in
     * textIds, so a second call adds a second row.
     */
    private fun addButtons(textIds: IntArray, click: (Int) -> Unit) {
        val row = LinearLayout(activity)
        row.gravity = Gravity.END
        for ((index, textId) in textIds.withIndex()) {
            val button = createText(activity.getString(textId))
            // Buttons use the theme's icon colour instead of the text colour from createText.
            button.setTextColor(activity.uiTheme.iconColor)
            button.setOnClickListener { click(index) }
            row.addView(button)
        }
        layout.addView(row)
    }

    companion object {
        @JvmStatic
        fun showView(activity: BaseActivity, view: View): Dialog = showView(activity, null as String?, view)

        @JvmStatic
        fun showView(activity: BaseActivity, titleId: Int, view: View): Dialog =
            showView(activity, activity.getString(titleId), view)

        @JvmStatic
        fun showView(activity: BaseActivity, title: String?, view: View): Dialog {
            val dialog = Dialog(activity, true)
            dialog.setTitle(title)
            dialog.setView(view)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showView(activity: BaseActivity, titleId: Int, view: View, close: OnCloseListener): Dialog {
            // The close listener is attached after show; this works because it is only read on
            // dismissal.
            val dialog = showView(activity, titleId, view)
            dialog.setOnCloseListener(close)
            return dialog
        }

        /**
         * The checked item carries a marked radio button. A click closes the dialog and reports
         * the item's index.
         */
        @JvmStatic
        fun showSingleChoiceItems(activity: BaseActivity, titleId: Int, items: Array<CharSequence>, checked: Int,
                                  listener: OnItemClickListener) {
            // The rows go in a vertical list inside a ScrollView, so long lists can scroll.
            val list = LinearLayout(activity)
            list.orientation = LinearLayout.VERTICAL
            val dialog = Dialog(activity, true)
            for ((index, item) in items.withIndex()) {
                val row = dialog.createText(item)
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    activity.uiTheme.getRadioButtonImage(activity, index == checked), null, null, null)
                // The gap between the radio image and the text equals the row's left padding of
                // 8*scale.
                row.compoundDrawablePadding = row.paddingLeft
                row.setOnClickListener {
                    dialog.dismiss()
                    listener.onDialogItemClicked(index)
                }
                list.addView(row)
            }
            dialog.setTitle(activity.getString(titleId))
            dialog.setView(ScrollView(activity).apply { addView(list) })
            dialog.show()
        }

        /**
         * yes runs only for the yes button; no, back and a touch outside do nothing.
         */
        @JvmStatic
        fun showQuestion(activity: BaseActivity, question: String, yes: () -> Unit) =
            askQuestion(activity, question) { if (it) yes() }

        /**
         * The listener gets 0 for yes and 1 for no.
         */
        @JvmStatic
        fun showQuestion(activity: BaseActivity, messageId: Int, listener: OnButtonClickListener) =
            askQuestion(activity, activity.getString(messageId)) { listener.onDialogButtonClicked(if (it) 0 else 1) }

        /**
         * The buttons are no then yes, so index 1 maps to true. Each click dismisses first, and a
         * cancel calls answer not at all.
         */
        private fun askQuestion(activity: BaseActivity, question: String, answer: (Boolean) -> Unit) {
            val dialog = Dialog(activity, true)
            dialog.setView(dialog.createText(question))
            dialog.addButtons(intArrayOf(R.string.no, R.string.yes)) { index ->
                dialog.dismiss()
                answer(index == 1)
            }
            dialog.show()
        }

        @JvmStatic
        fun showMessage(activity: BaseActivity, message: String) {
            val dialog = Dialog(activity, true)
            dialog.setView(dialog.createText(message))
            // The single OK button only closes the dialog; the close listener is the only way to
            // learn of it.
            dialog.addButtons(intArrayOf(R.string.ok)) { dialog.dismiss() }
            dialog.show()
        }
    }
}
