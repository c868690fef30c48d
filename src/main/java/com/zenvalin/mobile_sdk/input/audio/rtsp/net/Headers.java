/*
 * Holds message headers as a map from a normalized name to a list of values, so one name can carry
 * several values. Every method that takes a name runs it through format first, which makes lookups
 * case-insensitive. The raw-line parser splits a "Name: value" line and feeds add, and toString
 * renders each value on its own line for logging.
 */
package com.zenvalin.mobile_sdk.input.audio.rtsp.net;

import com.zenvalin.mobile_sdk.input.audio.rtsp.util.ListMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Headers{

	public ListMap<String, String> _map;

	
	public Headers(){
		_map = new ListMap<String, String>(30, 10);
	}

	/**
	 * Values shorter than 300 characters come back unchanged. Longer ones keep the first 300
	 * characters followed by a marker, so a 500-character value prints as 300 characters plus "...
	 * <clipped>".
	 */
	private String clipLineIfNeeded(String line)
	{
		int numChars = 300;
		
		if(line.length() < numChars)
				return line;
		
		return line.substring(0, numChars) + "... <clipped>";   
	}
	
	/**
	 * Example: "content-LENGTH" becomes "Content-Length" and "CSEQ" becomes "Cseq". Because every
	 * name is normalized the same way, stored keys and lookups match whatever case the caller
	 * used.
	 */
	private static String format(String key){
		char chars[] = key.toCharArray();
		StringBuilder str = new StringBuilder();

		boolean upper = true;

		//upper case all first letters and every first letter after a dash (-)
		//lower case all other letters
		for (char c : chars){
			if (upper){
				str.append(Character.toUpperCase(c));
			}
			else{
				str.append(Character.toLowerCase(c));
			}
			upper = c == '-';
		}

		return str.toString();
	}

	public void add(String key, String value){
		this.add(key, value, false);
	}

	/**
	 * With concat set and a list already present for the name, that list is cleared before put, so
	 * earlier values for the name are dropped.
	 */
	public void add(String key, String value, boolean concat){
		if (concat && _map.get(format(key)) != null) {
			_map.get(format(key)).clear();
		}		
		_map.put(format(key), value);
	}

	public void addRawHeaderLine(String headerLine){
		this.addRawHeaderLine(headerLine, false);
	}

	public void addRawHeaderLine(String headerLine, boolean concat){
		// Splitting on the first colon only keeps later colons in the value, so "Host: a:554"
		// gives key "Host" and value "a:554". A line starting with a colon has an empty key and is
		// ignored, and a line without a colon is stored with an empty value.
		String[] tokens = headerLine.split(":", 2); //max 2 tokens
		if(tokens.length>0 && tokens[0].length()==0) return;
		if (tokens.length == 2){
			this.add(tokens[0].trim(), tokens[1].trim(), concat);
		}
		else if (tokens.length == 1){
			this.add(tokens[0].trim(), "", concat);
		}
	}

	@Override 
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Headers other = (Headers) obj;
		if (_map == null){
			if (other._map != null)
				return false;
		}
		else if (!_map.equals(other._map))
			return false;
		return true;
	}

	public List<String> get(String key){
		return _map.get(format(key));
	}

	public String getFirst(String key){
		List<String> list = _map.get(format(key));
		// Returns null both when the name is absent and when its list is empty.
		return (list == null || list.size()==0) ? null : list.get(0); 
	}

	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_map == null) ? 0 : _map.hashCode());
		return result;
	}

	public boolean containsKey(String key){
		return _map.containsKey(format(key));
	}

	public Set<String> keySet() {
		return _map.keySet();
	}

	public Set<Map.Entry<String, List<String>>> entrySet(){
		return _map.entrySet();
	}


	public void set(String key, String value){
		_map.set(format(key), value);
	}

	public String toString()
	{
		final StringBuilder output = new StringBuilder();

		for (final Map.Entry<String, List<String>> entry : entrySet())
		{
			for (final String value : entry.getValue())
			{
				String key = "\"" + entry.getKey() + "\"";
				String val = clipLineIfNeeded(value);
				
				// The key is quoted and right-aligned in 15 columns, and each value of a
				// multi-valued name gets its own line.
				output.append(String.format("%15s : \"%s\"", key, val));
				output.append("\r\n");
			}
		}
		
		return output.toString();
	}
}
