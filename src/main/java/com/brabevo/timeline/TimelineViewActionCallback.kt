/*
 * Singleton no-argument function object: invoking it calls onAction, whose empty body has no
 * effect.
 */
package com.brabevo.timeline

internal object TimelineViewActionCallback : () -> Unit {
    override fun invoke() = onAction()
    fun onAction() {}
}
