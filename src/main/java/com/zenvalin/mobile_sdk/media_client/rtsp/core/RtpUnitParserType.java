/*
 * Maps an SDP encoding name, and optionally a camera brand, to the RTP unit parser class for that
 * media format. Each constant pairs an encoding name with a brand and a parser class. A static
 * block folds all constants into a two-level lookup table. getRtpUnitParserClass queries the table
 * case-insensitively and prefers a brand-specific parser over the generic one. Every constant
 * shown has a null brand, so every lookup currently resolves to the generic parser.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711ALawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711MuLawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.Mpeg4GenericRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264.H264RtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mpeg4.Mpeg4RtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.util.Brand;

import java.util.HashMap;

public enum RtpUnitParserType {

   H264("H264", null, H264RtpUnitParser.class),

   MPEG4("MP4V-ES", null, Mpeg4RtpUnitParser.class),

   G711_PCM_MULAW("PCMU", null, G711MuLawRtpUnitParser.class),

   G711_PCM_ALAW("PCMA", null, G711ALawRtpUnitParser.class),

   AAC_LC("mpeg4-generic", null, Mpeg4GenericRtpUnitParser.class);

   private static final String LOG_TAG = "RtpUnitParserType";

   /**
    * The outer key is the lower-cased SDP encoding name; the inner key is the brand, with null
    * meaning the generic parser for that encoding.
    */
   private static HashMap<String, HashMap<Brand, Class<? extends AbstractRtpUnitParser>>> map = new HashMap<String, HashMap<Brand, Class<? extends AbstractRtpUnitParser>>>();
   private final Brand _brand;

   private final Class<? extends AbstractRtpUnitParser> _parserClass;
   private final String _sdpString;

   static {
      // Constants that share an encoding name merge into one brand map. A later constant with the
      // same brand replaces the earlier entry.
      for (RtpUnitParserType t : RtpUnitParserType.values()) {
         if (t.getSdpString() != null) {
            String sdp = t.getSdpString().toLowerCase();
            if (map.get(sdp) == null) {
               HashMap<Brand, Class<? extends AbstractRtpUnitParser>> brandMap = new HashMap<Brand, Class<? extends AbstractRtpUnitParser>>();
               brandMap.put(t.getBrand(), t.getParserClass());
               map.put(sdp, brandMap);
            } else {
               map.get(sdp).put(t.getBrand(), t.getParserClass());
            }
         }
      }
   }

   RtpUnitParserType(String sdpString, Brand brand,
         Class<? extends AbstractRtpUnitParser> parserClass) {

      _sdpString = sdpString;
      _parserClass = parserClass;
      _brand = brand;
   }

   private Brand getBrand() {
      return _brand;
   }

   private String getSdpString() {
      return _sdpString;
   }

   public Class<? extends AbstractRtpUnitParser> getParserClass() {
      return _parserClass;
   }

   /**
    * Passing a null brand matches only the generic null-key entry.
    */
   public static Class<? extends AbstractRtpUnitParser> getRtpUnitParserClass(
         String mediaType) {
      return getRtpUnitParserClass(mediaType, null);
   }
   
   /**
    * Returns the RTPUnitParser for the given media type and camera brand.<br/>
    * If no brand parser available, it will instead return the generic parser of this media type.<br/>
    * If no generic media type parser exists, then method will return <code>null</code>.
    * @param mediaType
    * @param cameraBrand
    * @return
    */
   public static Class<? extends AbstractRtpUnitParser> getRtpUnitParserClass(
         String mediaType, Brand cameraBrand) {

      Log.d(LOG_TAG, "searching parser for: " + mediaType + " " + cameraBrand);
      // Lower-casing both here and in the table makes the match case-insensitive: "PCMU" and
      // "pcmu" both hit the key "pcmu". mediaType must not be null.
      String lowerCaseMediaType = mediaType.toLowerCase();
      HashMap<Brand, Class<? extends AbstractRtpUnitParser>> brandMap = map.get(lowerCaseMediaType);

      Log.d(LOG_TAG, "brandMap: " + brandMap);
      
      if (brandMap != null) {
         // The brand-specific entry is checked first, then the null-key generic one; for example,
         // "PCMU" with any brand yields G711MuLawRtpUnitParser.
         if (brandMap.containsKey(cameraBrand)) {
            return brandMap.get(cameraBrand);
         } else if (brandMap.containsKey(null)) {
            // return default parser
            return brandMap.get(null);
         } else {
            Log.d(LOG_TAG,
                  "media type has no known RTP Unit Parsers: " + lowerCaseMediaType + " from camera brand: " + cameraBrand);
         }

      } else {
         Log.d(LOG_TAG,
               "media type has no known RTP Unit Parsers: " + lowerCaseMediaType + " from camera brand: " + cameraBrand);
      }
      // Reached when the encoding is unknown or has neither a matching brand entry nor a generic
      // one.
      return null;

   }

}
