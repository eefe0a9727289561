/*
 * Checks the SRID lookup tables: each entry of the SRID-to-name map must report the same unit
 * through all three unit lookups, and names, shared names and unknown SRIDs must resolve or fail
 * as asserted.
 */
package com.gartalix.spatial;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.spatial.grid.Constants.GRID_UNIT;

import org.junit.jupiter.api.Test;

class CRSLookupTest {

    @Test
    void unitsFollowTheListedSystems() {
        // geographic systems (GCS_) and the undefined 0 are in degrees, the projected ones in metres
        CRSConstants.CrsSridMap.forEach((srid, name) -> {
            // The unit is picked from the name alone, so 4326, named GCS_WGS_1984, expects
            // "degree"; the same string is then passed to valueOf, so it must match the enum
            // constant names exactly.
            String unit = name.startsWith("GCS_") || srid == 0 ? "degree" : "meter";
            assertEquals(unit, CRSConstants.getCRSUnit(srid), name);
            assertEquals(GRID_UNIT.valueOf(unit), CRSConstants.getGridUnit(srid));
            assertEquals(Constants.SPATIAL_UNIT.valueOf(unit), Constants.getSpatialUnitBySRID(srid));
        });
        assertEquals("meter", CRSConstants.getCRSUnit(4554));
    }

    @Test
    void namesBySrid() {
        assertEquals("GCS_WGS_1984", CRSConstants.getCRSNameBySrid(4326));
        // Two SRIDs resolve to one name, so names are not unique keys of the map.
        assertEquals(CRSConstants.getCRSNameBySrid(3857), CRSConstants.getCRSNameBySrid(900913));
        assertTrue(CRSConstants.isValidCRS(4490));
        assertFalse(CRSConstants.isValidCRS(1234));
        // For an SRID that isValidCRS rejects, getCRSNameBySrid throws IllegalArgumentException
        // rather than returning a value.
        assertThrows(IllegalArgumentException.class, () -> CRSConstants.getCRSNameBySrid(1234));
    }
}
