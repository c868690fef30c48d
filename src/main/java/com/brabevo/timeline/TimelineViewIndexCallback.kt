/*
 * Singleton function object taking an Int: invoke forwards the value to onIndexChanged, which
 * ignores it.
 */
package com.brabevo.timeline

internal object TimelineViewIndexCallback : (Int) -> Unit {
    override fun invoke(value: Int) = onIndexChanged(value)
    fun onIndexChanged(value: Int) {}
}
