/*
 * Singleton function object taking an Int: invoke forwards the value to onPositionChanged, which
 * ignores it.
 */
package com.brabevo.timeline

internal object TimelineViewPositionCallback : (Int) -> Unit {
    override fun invoke(value: Int) = onPositionChanged(value)
    fun onPositionChanged(value: Int) {}
}
