/*
 * Checks version ordering: parts compare as numbers, so 2 comes before 10; missing parts count as
 * zero, yet an extra 1 makes a version newer; a letter suffix ranks above none, and suffixes rank
 * alphabetically.
 */
package com.zenvalin.mobile_sdk.nubo.network.api.camera.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {

    @Test
    public void comparesVersionsPartByPartNumberThenSuffix() {
        assertTrue(VersionComparator.compare("19.2.1", "19.10") < 0);
        assertTrue(VersionComparator.compare("19.2.1", "19.2") > 0);
        assertTrue(VersionComparator.equals("19.2.0", "19.2"));
        assertTrue(VersionComparator.compare("19.2b", "19.2") > 0);
        assertTrue(VersionComparator.compare("19.2a", "19.2b") < 0);
        assertEquals(0, VersionComparator.compare("", "0.0"));
    }
}
