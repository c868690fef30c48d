/*
 * Holds the payload bytes, duration and timestamp shared by every frame type, in public fields
 * that subclasses set directly in their constructors. Subclasses supply the content type and
 * whether the frame is seekable.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.Arrays;

public abstract class Frame {

    public byte[] _data;
    public int _duration;
    public long _timestamp;

    public void appendToTimestamp(long addition) {
        this._timestamp += addition;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means frames of different subclasses never compare equal, even
        // with identical bytes, duration and timestamp.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        Frame other = (Frame) obj;
        if (this._duration != other._duration) {
            return false;
        }
        if (this._timestamp != other._timestamp) {
            return false;
        }
        // Payloads are compared by content, not by array identity.
        if (!Arrays.equals(this._data, other._data)) {
            return false;
        }
        return true;
    }

    public abstract String getContentType();

    public byte[] getData() {
        return this._data;
    }

    public int getDuration() {
        return this._duration;
    }

    public int getSize() {
        return this._data.length;
    }

    public long getTimestamp() {
        return this._timestamp;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal frames get equal hash codes; the
        // timestamp's high and low 32 bits are folded together by XOR.
        result = prime * result + Arrays.hashCode(this._data);
        result = prime * result + this._duration;
        result = prime * result + (int) (this._timestamp ^ (this._timestamp >>> 32));
        return result;
    }

    public abstract boolean isSeekable();

    public void setData(byte[] bytes) {
        // Stores the array reference itself, so later changes to the caller's array show up in
        // this frame.
        this._data = bytes;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }

    public void setTimestamp(long timestamp) {
        this._timestamp = timestamp;
    }
}
