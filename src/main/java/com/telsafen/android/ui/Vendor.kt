/*
 * Holds four developer contact strings, fixed at construction and read-only.
 */
package com.telsafen.android.ui

class Vendor(val developer: String,
             val homePage: String,
             val supportEMail: String,
             val privatePolicy: String)
