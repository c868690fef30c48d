/*
 * Lists the audio codecs with their FourCC bytes and RTP/AVP payload name, and offers reverse
 * lookup from either string. A static block fills two maps by iterating the constants in
 * declaration order, lower-casing each key with Locale.US. The lookup methods lower-case their
 * argument the same way, so matching ignores case.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.HashMap;
import java.util.Locale;

public enum AudioMode {
    g726_16(new byte[]{}, ""),
    g726_24(new byte[]{}, ""),
    g726_32(new byte[]{}, ""),
    g726_40(new byte[]{}, ""),
    G711_PCM_ULAW("ulaw".getBytes(), "PCMU"),
    G711_PCM_ALAW("alaw".getBytes(), "PCMA"),
    AAC_LC("aacl".getBytes(), "".getBytes(), ""),
    mp4a("".getBytes(), "");


    // Track the Modes by FourCC String.
    private static HashMap<String, AudioMode> _fourCCmap = new HashMap<String, AudioMode>();

    // Track the Modes by RtpAvProfile string.
    private static HashMap<String, AudioMode> _rtpAvpMap;

    static {
        // fill up hashmap
        for (AudioMode audioMode : AudioMode.values()) {
            // Several modes share a key here and each put overwrites the previous entry, so a
            // shared key resolves to the last mode declared with it.
            _fourCCmap.put(new String(audioMode.getFourCC()).toLowerCase(Locale.US), audioMode);
        }
        // Track the Modes by RtpAvProfile string.
        _rtpAvpMap = new HashMap<String, AudioMode>();
        for (AudioMode audioMode : AudioMode.values()) {
            _rtpAvpMap.put(new String(audioMode.getRtpAvProfile()).toLowerCase(Locale.US), audioMode);
        }
    }

    public static AudioMode getAudioModeByFourCC(String fourcc) {
        // Returns null for an unknown code; a null argument throws NullPointerException.
        return _fourCCmap.get(fourcc.toLowerCase(Locale.US));
    }

    public static AudioMode getAudioModeByRtpAvProfile(String rtpAvProfile) {
        return _rtpAvpMap.get(rtpAvProfile.toLowerCase(Locale.US));
    }

    private byte[] _fourCC;

    private final byte[] _isoFourCC;

    private String _rtpAVProfile;

    private AudioMode(byte[] fourCC, String rtpAvProfile) {
        this._fourCC = fourCC;
        // With this constructor the ISO FourCC is the very same array as the FourCC.
        this._isoFourCC = fourCC;
        this._rtpAVProfile = rtpAvProfile;
    }

    private AudioMode(byte[] fourCC, byte[] isoFourCC, String rtpAvProfile) {
        this._fourCC = fourCC;
        this._isoFourCC = isoFourCC;
        this._rtpAVProfile = rtpAvProfile;
    }

    public byte[] getFourCC() {
        return this._fourCC;
    }

    public byte[] getIsoFourCC() {
        return this._isoFourCC;
    }

    public String getRtpAvProfile() {
        return this._rtpAVProfile;
    }
}
