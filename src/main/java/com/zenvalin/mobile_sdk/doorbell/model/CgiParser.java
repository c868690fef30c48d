/*
 * Splits CGI-style text responses line by line. parseArray groups consecutive lines that share a
 * numeric index, and parseKeyValue turns prefix.key=value lines into a map.
 */
package com.zenvalin.mobile_sdk.doorbell.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CgiParser {

    /**
     * Group 1 of the pattern must capture digits. Unmatched lines are skipped, and a new chunk
     * starts when the index changes. Lines x[0].a=1, x[0].b=2, x[1].a=3 give two chunks; a first
     * index other than 0 adds a leading empty chunk.
     */
    public static List<String> parseArray(String input, Pattern pattern) throws IOException {
        List<String> result = new ArrayList<>();

        int previousIndex = 0;
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = new BufferedReader(new StringReader(input));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                int currentIndex = Integer.parseInt(matcher.group(1));
                if (previousIndex == currentIndex) {
                    builder.append(line).append('\n');
                } else {
                    result.add(builder.toString());
                    builder = new StringBuilder();
                    builder.append(line).append('\n');
                    previousIndex = currentIndex;
                }
            }
        }
        result.add(builder.toString());

        return result;
    }

    /**
     * A line with no '.' stays whole. Lines that do not split into exactly two parts, such as
     * a.b=c=d or a.b=, are dropped, and a repeated key keeps its last value.
     */
    public static Map<String, String> parseKeyValue(String input) throws IOException {
        Map<String, String> result = new HashMap<>();

        BufferedReader reader = new BufferedReader(new StringReader(input));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // Drop everything up to and including the first '.'
            line = line.substring(line.indexOf('.') + 1);
            String[] parts = line.split("=");
            if (parts.length == 2) {
                result.put(parts[0], parts[1]);
            }
        }

        return result;
    }
}
