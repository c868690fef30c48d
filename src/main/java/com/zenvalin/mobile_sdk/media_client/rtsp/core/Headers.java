package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.util.ListMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Header store keyed by the name normalized with format(), so reads and writes in any letter case
 * reach the same entry. Each key maps to a list of values.
 */
public class Headers {
   private static final String LOG_TAG = "Headers";
   private ListMap<String, String> _headers = new ListMap<String, String>(30, 10);

   /**
    * Clips the header line to a length of 300.
    * 
    * @param headerLine
    * @return
    */
   private String clipLineIfNeeded(String headerLine) {
      // Lines shorter than 300 characters pass unchanged. Lines of 300 or more keep the first 300
      // and get a marker, so a value of exactly 300 is marked too. Only toString uses this.
      if (headerLine.length() < 300) {
         return headerLine;
      }
      return headerLine.substring(0, 300) + "... <clipped>";
   }

   /**
    * Formats a given header string to fit the pattern 'Example-Header'<br/>
    * 'example-header' and 'EXAMPLE-HEADER' will be converted.
    * 
    * @param header
    *            original header string
    * @return formatted header string
    */
   private static String format(String header) {
      // Upper-cases the first character and every character right after a '-', and lower-cases all
      // others. Example: "content-LENGTH" becomes "Content-Length", and "CSeq" becomes "Cseq". An
      // empty name stays empty.
      char[] headerChars = header.toCharArray();
      StringBuilder buffer = new StringBuilder();

      // convert capital letters after '-' chars if current char is not already
      // capital letter
      boolean needsCapital = true;
      for (char c : headerChars) {
         buffer.append(needsCapital ? Character.toUpperCase(c)
               : Character.toLowerCase(c));
         needsCapital = c == '-';
      }

      return buffer.toString();
   }

   /**
    * Appends the given key/value pair to the headers list.
    * 
    * @param key
    * @param value
    */
   public void add(String key, String value) {
      add(key, value, false);
   }

   /**
    * <p>
    * Appends the given key/value pair to the headers list if it is a valid
    * header format.
    * </p>
    * <p>
    * Valid header formats are as follows:<br/>
    * - "header-key:header-value" the header is valid and will be added to the
    * list<br/>
    * - "header-key" the header is valid and will be added to the list<br/>
    * - ":body-start" the header is invalid and will not be added to the list.
    * This is usually the end of the header and the start of the body.<br/>
    * 
    * @param headerLine
    */
   public void addRawHeaderLine(String headerLine) {
      addRawHeaderLine(headerLine, false);
   }

   /**
    * Checks if the Headers list contains the given key.
    * 
    * @param header
    * @return
    */
   @SuppressWarnings("unchecked")
   public boolean containsKey(String header) {
      // The name is normalized first, so "cseq" and "CSEQ" test the same key.
      return _headers.containsKey(format(header));
   }

   /**
    * Outputs the header list via Log.debug() to console
    */
   public void debug() {
      for (Map.Entry<String, List<String>> setting : _headers.entrySet()) {
         Log.d(LOG_TAG, String.format("\"%15s\" : \"%s\"", setting.getKey(),
               setting.getValue()));
      }
   }

   /**
    * Returns the headers entry set
    * 
    * @return
    */
   public Set<Map.Entry<String, List<String>>> entrySet() {
      return _headers.entrySet();
   }

   /**
    * Equality and hash code both depend only on the header map, which keeps the two consistent.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      Headers other = (Headers) obj;
      if (_headers == null) {
         if (other._headers != null)
            return false;
      } else if (!_headers.equals(other._headers))
         return false;
      return true;
   }

   /**
    * Returns the list of header values for the given key.
    * 
    * @param headerKey
    * @return the list of header values for the given key
    */
   @SuppressWarnings("unchecked")
   public List<String> get(String headerKey) {
      return (List<String>) _headers.get(format(headerKey));
   }

   /**
    * <p>
    * Returns ONLY the first header value associated with the given key.
    * <p>
    * Unlike the {@link get} method here only the first value is considered.
    */
   public String getFirst(String headerKey) {
      // Null both when the key is absent and when its value list is empty.
      List<String> values = get(headerKey);
      return (values == null || values.size() == 0) ? null : values.get(0);
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result
            + ((_headers == null) ? 0 : _headers.hashCode());
      return result;
   }

   /**
    * Returns the Key set of the headers list
    * 
    * @return
    */
   @SuppressWarnings("unchecked")
   public Set<String> keySet() {
      return _headers.keySet();
   }

   /**
    * Sets a header value for a given key.
    * 
    * @param key
    * @param value
    */
   public void set(String key, String value) {
      _headers.set(format(key), value);
   }

   /**
    * Creates a string of the headers and values, one line per value.<br/>
    * The format is as follows:
    * 
    * <pre>
    *    "key" : "value"
    * </pre>
    */
   @Override
   public String toString() {
      StringBuilder buffer = new StringBuilder();
      // Prints one line per value, so a key with three values appears three times. The quoted key
      // is right-aligned in 15 characters.
      for (Map.Entry<String, List<String>> entry : entrySet()) {
         for (String value : entry.getValue()) {
            buffer.append(String.format("%15s : \"%s\"",
                  "\"" + entry.getKey() + "\"", clipLineIfNeeded(value)));
            buffer.append("\r\n");
         }
      }
      return buffer.toString();
   }
   
   /**
    * Appends the given key/value pair to the headers list.
    * If the boolean value is set to true, the entries with the specific 
    * key will be cleared before adding the value.
    * @param key
    * @param value
    * @param clear
    */
   public void add(String key, String value, boolean clear) {
      if (clear) {
         // Clears the stored values in place through the list that get returns, so the put below
         // leaves only the new value. Both sides use the normalized key.
         if (_headers.get(format(key))!=null) {
            _headers.get(format(key)).clear();
         }
      }
      
      // save key in formatted form
      _headers.put(format(key), value);
   }

   /**
    * <p>
    * Appends the given key/value pair to the headers list if it is a valid
    * header format.
    * </p>
    * <p>
    * Valid header formats are as follows:<br/>
    * - "header-key:header-value" the header is valid and will be added to the
    * list<br/>
    * - "header-key" the header is valid and will be added to the list<br/>
    * - ":body-start" the header is invalid and will not be added to the list.
    * This is usually the end of the header and the start of the body.<br/>
    * 
    * @param headerLine
    * @param clear
    */
   public void addRawHeaderLine(String headerLine, boolean clear) {
      // we expect a header "key:value"
      String[] header = headerLine.split(":", 2);
      // Splitting at the first colon only keeps colons inside the value, e.g. "Session: 12:34"
      // gives key "Session" and value "12:34". An empty line, or one starting with ':', yields an
      // empty first part and is skipped. This check runs before trimming.
      if (header.length > 0 && header[0].length() == 0) {
         // ignore headerLine = 0, end-of-headers
         return;
      }

      // A line with no colon is stored as a key with an empty value.
      if (header.length == 2) {
         add(header[0].trim(), header[1].trim(), clear);
      } else if (header.length == 1) {
         // we may have no colon so there is no value
         add(header[0].trim(), "", clear);
      }
   }
}
