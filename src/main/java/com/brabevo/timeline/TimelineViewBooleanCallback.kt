/*
 * Singleton function object taking a Boolean: invoke passes the value to onToggled, which ignores
 * it.
 */
package com.brabevo.timeline

internal object TimelineViewBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = onToggled(value)
    fun onToggled(value: Boolean) {}
}
