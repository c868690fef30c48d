/*
 * Singleton function object taking a Boolean: invoke passes the value to onFlagChanged, which
 * ignores it.
 */
package com.cm.timeline.timeline

internal object RecordingPickerViewFlagCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = onFlagChanged(value)
    fun onFlagChanged(value: Boolean) {}
}
