/*
 * Singleton no-argument function object: invoking it calls onRefresh, whose empty body has no
 * effect.
 */
package com.brabevo.timeline

internal object TimelineViewVoidCallback : () -> Unit {
    override fun invoke() = onRefresh()
    fun onRefresh() {}
}
