/*
 * Static wrappers that each build one Android or Java object, or make one platform call, from the
 * arguments given. The overloads of m differ only in their parameter types. No state is shared and
 * no call order is needed.
 */
package com.google.firebase

import android.app.Notification
import android.app.job.JobInfo
import android.net.Uri
import android.view.WindowManager

import androidx.work.impl.foreground.SystemForegroundService

import dalvik.system.DelegateLastClassLoader
import dalvik.system.InMemoryDexClassLoader

import java.nio.ByteBuffer
import java.util.Comparator
import java.util.PriorityQueue

object `Timestamp$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(
        uri: Uri,
        flags: Int
    ): JobInfo.TriggerContentUri = JobInfo.TriggerContentUri(uri, flags)

    /**
     * The returned loader looks for classes in dexPath first and only then asks parent, the
     * reverse of the usual parent-first order.
     */
    @JvmStatic
    fun m(
        dexPath: String,
        parent: ClassLoader?
    ): DelegateLastClassLoader = DelegateLastClassLoader(dexPath, parent)

    /**
     * Loads dex bytecode from the buffer's bytes in memory instead of from a file path.
     */
    @JvmStatic
    fun m(
        buffer: ByteBuffer,
        parent: ClassLoader?
    ): InMemoryDexClassLoader = InMemoryDexClassLoader(buffer, parent)

    /**
     * A null comparator makes the queue order its elements by their natural ordering.
     */
    @JvmStatic
    fun <T> m(
        comparator: Comparator<in T>?
    ): PriorityQueue<T> = PriorityQueue<T>(comparator)

    // Intentionally empty.
    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(
        params: WindowManager.LayoutParams?,
        layoutInDisplayCutoutMode: Int
    ) {
        // The !! throws NullPointerException when params is null, so no value is assigned.
        params!!.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    @JvmStatic
    fun m(
        service: SystemForegroundService?,
        id: Int,
        notification: Notification,
        foregroundServiceType: Int
    ) {
        // A null service throws here the same way, before startForeground is ever called.
        service!!.startForeground(id, notification, foregroundServiceType)
    }

    // Intentionally empty.
    @JvmStatic
    fun `m$1`() {
    }

    // Intentionally empty.
    @JvmStatic
    fun `m$2`() {
    }

    // Intentionally empty.
    @JvmStatic
    fun `m$3`() {
    }
}
