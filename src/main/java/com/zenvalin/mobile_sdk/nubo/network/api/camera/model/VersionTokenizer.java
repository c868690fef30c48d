package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

/**
 * Walks the dot-separated parts of a version such as "19.2.1b": each part is a number (its leading
 * digits, 0 when it has none) and a suffix (the rest of the part, possibly empty).
 */
public class VersionTokenizer {
	private final String _version;
	private int _position;
	private int _number;
	private String _suffix;

	public VersionTokenizer(String version) {
		_version = version;
	}

	public int getNumber() {
		return _number;
	}

	public String getSuffix() {
		return _suffix;
	}

	/**
	 * Reads the next part. Returns false, leaving number and suffix as they were, once no part is
	 * left.
	 */
	public boolean moveToNext() {
		if (_position >= _version.length()) {
			return false;
		}

		_number = 0;
		while (_position < _version.length() && Character.isDigit(_version.charAt(_position))) {
			_number = _number * 10 + Character.digit(_version.charAt(_position), 10);
			_position++;
		}

		int suffixStart = _position;
		while (_position < _version.length() && _version.charAt(_position) != '.') {
			_position++;
		}
		_suffix = _version.substring(suffixStart, _position);

		// Skips the dot, so the next call starts on the next part.
		_position++;
		return true;
	}
}
