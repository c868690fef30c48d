/*
 * Singleton function object taking an Int: invoke forwards the value to onSelectionChanged, which
 * ignores it.
 */
package com.brabevo.timeline

internal object TimelineViewSelectionCallback : (Int) -> Unit {
    override fun invoke(value: Int) = onSelectionChanged(value)
    fun onSelectionChanged(value: Int) {}
}
