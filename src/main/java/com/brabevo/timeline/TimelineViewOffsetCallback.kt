/*
 * Singleton function object taking an Int: invoke forwards the value to onOffsetChanged, which
 * ignores it.
 */
package com.brabevo.timeline

internal object TimelineViewOffsetCallback : (Int) -> Unit {
    override fun invoke(value: Int) = onOffsetChanged(value)
    fun onOffsetChanged(value: Int) {}
}
