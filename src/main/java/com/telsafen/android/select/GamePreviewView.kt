package com.telsafen.android.select

import android.content.Context
import android.util.AttributeSet
import com.telsafen.android.solitaires.GameView

/**
 * The small game picture of a list row or grid item, declared in their layouts.
 */
class GamePreviewView(context: Context, attrs: AttributeSet?) : GameView(context, attrs)
