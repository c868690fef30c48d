/*
 * Maps MPEG-4 audio object type numbers to enum values; only ids 0 and 2 are known.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import java.util.HashMap;

public enum MpegAudioObjectType 
{
    NULL		(0),
    AAC_LC		(2);

    private final int _typeId;
    /**
     * Filled once from values() in the static block; parse turns an unknown id such as 5 into
     * NULL, which parseConfig then rejects.
     */
    private static HashMap<Integer,MpegAudioObjectType> _map = new HashMap<Integer, MpegAudioObjectType>();

    static
    {
        for (MpegAudioObjectType type : MpegAudioObjectType.values())
        {
            _map.put(type.getTypeId(), type);
        }
    }

    MpegAudioObjectType(int id)
    {
        _typeId = id;
    }

    public static MpegAudioObjectType parse(int id) {
        if(_map.containsKey(id))
            return _map.get(id);
        return NULL;
    }

    public int getTypeId()
    {
        return _typeId;
    }
}
