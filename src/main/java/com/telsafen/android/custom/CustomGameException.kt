package com.telsafen.android.custom

/**
 * A custom game that cannot be built from its file.
 */
class CustomGameException(message: String) : Exception(message)
