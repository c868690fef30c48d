package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.HashMap;
import java.util.Locale;

public enum VideoMode {
    UNKNOWN("unknown", "unknown", "Unknown codec", ""),
    MPEG4("mp4v", "mp4v", "MPEG 4", "MP4V-ES"),
    MJPEG("jpeg", "jpeg", "Motion JPEG", "JPEG"),
    H264("h264", "avc1", "H264", "H264");

    private static final HashMap<String, VideoMode> _list = new HashMap<>();
    private static final HashMap<String, VideoMode> _listIso = new HashMap<>();

    static {
        // Keys are lower-cased with Locale.US, so lookups ignore case whatever the default locale
        // is. UNKNOWN is registered too, so "unknown" returns UNKNOWN rather than null.
        for (final VideoMode mode : VideoMode.values()) {
            _list.put(mode.getFourCC().toLowerCase(Locale.US), mode);
        }
        // MPEG4 uses mp4v in both maps. H264 is found by avc1 only here, so
        // getVideoModeByFourCC("avc1") returns null.
        for (final VideoMode mode : VideoMode.values()) {
            _listIso.put(mode.getIsoFourCC().toLowerCase(Locale.US), mode);
        }
    }

    /**
     * Return video mode from its fourCC.
     *
     * @param fourCC fourCC of the video mode, i.e. MP4V
     * @return video mode; or null, if not known
     */
    public static VideoMode getVideoModeByFourCC(final String fourCC) {
        // A null fourCC throws.
        return _list.get(fourCC.toLowerCase(Locale.US));
    }

    /**
     * Return video mode from its iso fourCC.
     *
     * @param fourCC iso fourCC of the video mode, i.e. mp4v
     * @return video mode; or null, if not known
     */
    public static VideoMode getVideoModeByIsoFourCC(final String fourCC) {
        return _listIso.get(fourCC.toLowerCase(Locale.US));
    }

    private String _fourCC;

    private String _isoFourCC;

    private String _name;

    private String _rtpAVProfile;

    VideoMode(final String fourCC, final String isoFourCC, final String name, final String rtpAVProfile) {
        _fourCC = fourCC;
        _isoFourCC = isoFourCC;
        _name = name;
        _rtpAVProfile = rtpAVProfile;
    }

    /**
     * Get FourCC of the video mode.
     *
     * @return FourCC
     */
    public String getFourCC() {
        return _fourCC;
    }

    /**
     * Get iso FourCC of the video mode.
     *
     * @return FourCC
     */
    public String getIsoFourCC() {
        return _isoFourCC;
    }

    /**
     * RTP AV Profile, as per signalling.
     *
     * @return RT AV profile, if defined
     */
    public String getRTPAVProfile() {
        return _rtpAVProfile;
    }

    @Override
    public String toString() {
        // Returns the display name, such as Motion JPEG, not the constant name.
        return _name;
    }
}
