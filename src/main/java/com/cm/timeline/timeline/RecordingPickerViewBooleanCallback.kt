/*
 * Singleton function object taking a Boolean: invoke passes the value to onToggled, which ignores
 * it.
 */
package com.cm.timeline.timeline

internal object RecordingPickerViewBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = onToggled(value)
    fun onToggled(value: Boolean) {}
}
