/*
 * Tests ConverterType's static conversions. Each registered class must turn a string into a value
 * and back into the same string. It also covers date and decimal formats set in ConvertConfig,
 * JSON output with geometry either as text or as GeoJSON-style JSON, enums, type changes,
 * converter lookup by class or name, and primitive and wrapper mapping.
 */
package com.gartalix.commons.type;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.commons.type.converter.ConverterNotFindException;
import com.gartalix.commons.type.converter.IntegerConverter;
import com.gartalix.commons.type.converter.TimestampConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;

class ConverterTypeTest {

    @Test
    void convertsEachRegisteredClassAndBack() throws Exception {
        // Each string must survive Convert and then ConvertStr unchanged.
        Object[][] cases = {{Integer.class, "12"}, {Short.class, "3"}, {Long.class, "5"}, {BigInteger.class, "7"},
                {Float.class, "1.5"}, {Double.class, "2.5"}, {BigDecimal.class, "1.25"}, {Boolean.class, "true"},
                {String.class, "abc"}, {Date.class, "2024-01-02"}, {java.sql.Date.class, "2024-01-02"},
                {Timestamp.class, "2024-01-02 03:04:05.0"}, {Clob.class, "clob text"}, {Geometry.class, "POINT (1 2)"}};
        for (Object[] c : cases) {
            Class<?> clazz = (Class<?>) c[0];
            Object value = ConverterType.Convert((String) c[1], clazz);
            // LongConverter serves BigInteger too and gives a Long
            assertTrue((clazz == BigInteger.class ? Long.class : clazz).isInstance(value), clazz.getName());
            assertEquals(c[1], ConverterType.ConvertStr(value), clazz.getName());
        }
        // 123456789012345678901 is above the long range, yet it must print in full.
        assertEquals("123456789012345678901", ConverterType.ConvertStr(new BigInteger("123456789012345678901")));
    }

    @Test
    void convertStrWithConfig() throws Exception {
        ConvertConfig config = new ConvertConfig();
        config.dateFormat = "dd/MM/yyyy";
        // dateFormat dd/MM/yyyy turns 2024-01-02 into 02/01/2024, and parsing reverses it.
        assertEquals("02/01/2024", ConverterType.ConvertStr(java.sql.Date.valueOf("2024-01-02"), config));
        assertEquals(java.sql.Date.valueOf("2024-01-02"), ConverterType.Convert("02/01/2024", Date.class, config));
        // Two decimals, rounding a half up: 1.005d gives 1.01 even though the double lies just
        // below 1.005, 2.345f gives 2.35 and 0.125 gives 0.13.
        assertEquals("1.01", ConverterType.ConvertStr(1.005d, config));
        assertEquals("2.35", ConverterType.ConvertStr(2.345f, config));
        assertEquals("0.13", ConverterType.ConvertStr(new BigDecimal("0.125"), config));
    }

    @Test
    void convertToJson() throws Exception {
        ConvertConfig config = new ConvertConfig();
        assertEquals(12, ConverterType.ConvertToJson(12, config));
        // A null config is accepted, and numbers come back unchanged.
        assertEquals(2.5d, ConverterType.ConvertToJson(2.5d, null));
        Object point = ConverterType.Convert("POINT (1 2)", Geometry.class);
        assertEquals("POINT (1 2)", ConverterType.ConvertToJson(point, config));
        // Switches geometry output from text to JSON with type and coordinates.
        config.getGeometryJsonType = true;
        String json = (String) ConverterType.ConvertToJson(point, config);
        assertTrue(json.contains("\"type\":\"Point\"") && json.contains("\"coordinates\":[1,2]"), json);
    }

    @Test
    void enums() throws Exception {
        assertEquals(DayOfWeek.MONDAY, ConverterType.Convert("MONDAY", DayOfWeek.class));
        assertEquals("FRIDAY", ConverterType.ConvertStr(DayOfWeek.FRIDAY));
    }

    @Test
    void changeTypeAndLookUpConverters() throws Exception {
        // A Long 5 becomes an Integer 5.
        assertEquals(5, ConverterType.changeObjectByType(5L, Integer.class));
        assertInstanceOf(IntegerConverter.class, ConverterType.getConverter(Integer.class));
        assertInstanceOf(TimestampConverter.class, ConverterType.getConverter("timestamp"));
        // BigInteger's name contains "Integer" too, and its key holds a LongConverter
        assertInstanceOf(IntegerConverter.class, ConverterType.getConverter("Integer"));
        assertInstanceOf(IntegerConverter.class, ConverterType.getConverter("java.lang.Integer"));
        // An unknown name throws, and Object has no converter.
        assertThrows(RuntimeException.class, () -> ConverterType.getConverter("nosuchclass"));
        assertThrows(ConverterNotFindException.class, () -> ConverterType.Convert("x", Object.class));
    }

    @Test
    void utilDateTextReadsBack() throws Exception {
        Date date = new Date(Timestamp.valueOf("2022-07-04 09:30:15").getTime());
        // A java.util.Date changed to Date comes back as a java.sql.Date for the day only, so
        // 09:30:15 is dropped.
        assertEquals(java.sql.Date.valueOf("2022-07-04"), ConverterType.changeObjectByType(date, Date.class));
    }

    @Test
    void primitivesAndWrappers() {
        assertEquals(int.class, ConverterType.getPrimitiveType(Integer.class));
        // A class with no primitive or wrapper counterpart maps to itself.
        assertEquals(String.class, ConverterType.getPrimitiveType(String.class));
        assertEquals(Integer.class, ConverterType.getWraper(int.class));
        assertEquals(String.class, ConverterType.getWraper(String.class));
        assertTrue(ConverterType.isWraper(Integer.class));
        assertFalse(ConverterType.isWraper(int.class));
    }
}
