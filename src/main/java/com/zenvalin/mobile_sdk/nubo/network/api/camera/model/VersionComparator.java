package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

public class VersionComparator {
	private VersionComparator() {
	}

	/**
	 * Compares dot-separated versions part by part: the number first, then the suffix. A part
	 * without a suffix ranks below the same number with one. Trailing parts that are zero with no
	 * suffix are ignored, so "1.2.0" equals "1.2". Returns a negative, zero or positive value, as
	 * compareTo does.
	 */
	public static int compare(String version1, String version2) {
		VersionTokenizer tokenizer1 = new VersionTokenizer(version1);
		VersionTokenizer tokenizer2 = new VersionTokenizer(version2);

		while (tokenizer1.moveToNext()) {
			if (tokenizer2.moveToNext()) {
				int number1 = tokenizer1.getNumber();
				String suffix1 = tokenizer1.getSuffix();
				int number2 = tokenizer2.getNumber();
				String suffix2 = tokenizer2.getSuffix();

				if (number1 < number2) {
					return -1;
				}

				if (number1 > number2) {
					return 1;
				}

				boolean empty1 = suffix1.length() == 0;
				boolean empty2 = suffix2.length() == 0;

				if (empty1 && empty2) {
					continue;
				}

				if (empty1) {
					return -1;
				}

				if (empty2) {
					return 1;
				}

				// Suffixes are compared as plain strings, so the result may be any sign value, not
				// just -1 or 1.
				int result = suffix1.compareTo(suffix2);
				if (result != 0) {
					return result;
				}
			} else {
				// 1.2.3 > 1.2
				do {
					int number = tokenizer1.getNumber();
					String suffix = tokenizer1.getSuffix();

					if (number != 0 || suffix.length() != 0) {
						// Version one is longer than version two, and non-zero
						return 1;
					}
				} while (tokenizer1.moveToNext());

				// Version one is longer than version two, but zero
				return 0;
			}
		}

		// The first version ran out of parts. The second wins only if one of its remaining parts
		// is non-zero or has a suffix.
		if (tokenizer2.moveToNext()) {
			// 1.2 < 1.2.3
			do {
				int number = tokenizer2.getNumber();
				String suffix = tokenizer2.getSuffix();

				if (number != 0 || suffix.length() != 0) {
					// Version two is longer than version one, and non-zero
					return -1;
				}
			} while (tokenizer2.moveToNext());

			// Version two is longer than version one, but zero
			return 0;
		}

		return 0;
	}

	public static boolean equals(String version1, String version2) {
		return compare(version1, version2) == 0;
	}
}
