/*
 * Gson target for one live stream of a camera: its numeric id, the audio and video codecs it
 * outputs, an audio push target, and the URLs for reaching it.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LiveStream {

    @SerializedName("audioPushStream")
    public AudioPushStream audioPushStream;

    @SerializedName("outputStreamCodecs")
    public OutputStreamCodecs outputStreamCodecs;

    @SerializedName("streamId")
    public StreamId streamId;

    @SerializedName("urls")
    public Urls urls;

    /**
     * Named audio codec strings for comparing with the codec fields; without a StringDef, lint
     * does not tie them to those String fields.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioCodec {
        String Aac = "aac";
        String G711PcmAlaw = "g711PcmALaw";
        String G711PcmUlaw = "g711PcmULaw";
        String G726 = "g726";
    }

    public static class AudioPushStream {
        @SerializedName("codec")
        public String codec;

        @SerializedName("type")
        public String type;
    }

    public static class OutputStreamCodecs {
        @SerializedName("audio")
        public String audio;

        @SerializedName("video")
        public String video;
    }

    public static class StreamId {
        @SerializedName("value")
        public int value;
    }

    /**
     * Named video codec strings, including an unknown value, for comparing with
     * OutputStreamCodecs.video.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoCodec {
        String H264 = "h264";
        String Mjpeg = "mjpeg";
        String Mpeg4 = "mpeg4";
        String Unknown = "unknown";
    }
}
