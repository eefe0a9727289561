/*
 * Maps numeric SRID codes to coordinate system names and to a distance unit. CrsSridMap is filled
 * once when the class loads, and getCRSNameBySrid and isValidCRS read it. getCRSUnit does not use
 * the map: it decides the unit from fixed code lists. getGridUnit turns that unit name back into
 * the grid enum.
 */
package com.gartalix.spatial;

import java.util.HashMap;
import java.util.Map;

public class CRSConstants {

    /**
     * These strings equal the names getCRSUnit returns for degree and meter; getCRSUnit has no
     * pixel case.
     */
    public static final String CRS_UNIT_DEGREE = "degree";
    public static final String CRS_UNIT_METER = "meter";
    public static final String CRS_UNIT_PIXEL = "pixel";

    /**
     * An instance initializer of an anonymous HashMap subclass fills this map, so the entries
     * exist as soon as the class is loaded. That subclass inherits HashMap's Serializable, which
     * is why it declares the serialVersionUID below.
     */
    static public Map<Integer, String> CrsSridMap = new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1843673371450522526L;

        {
            // WGS 84 坐标系统SRID为 4326
            put(4326, "GCS_WGS_1984");
            // 4490 GCS_China_Geodetic_Coordinate_System_2000 CGC2000
            put(4490, "GCS_China_Geodetic_Coordinate_System_2000");
            put(4214, "GCS_Beijing_1954");
            //西安坐标系
            put(4610, "GCS_Xian_1980");
            //新北京
            put(4555, "GCS_New_Beijing");
            //球面墨卡托
            put(3857, "WGS_1984_Web_Mercator_Auxiliary_Sphere");
            // Two keys share this name, so a name does not identify a single SRID.
            put(900913, "WGS_1984_Web_Mercator_Auxiliary_Sphere");
            //未定义的坐标系 SRID=0
            put(0, "未定义坐标系");

            // Codes 4491 to 4533 are listed in unbroken order. getCRSUnit treats the wider span
            // 4491 to 4554 as metres, so codes 4534 to 4554 get a unit while getCRSNameBySrid
            // throws for them.
            put(4491, "CGCS2000 / Gauss-Kruger zone 13");
            put(4492, "CGCS2000 / Gauss-Kruger zone 14");
            put(4493, "CGCS2000 / Gauss-Kruger zone 15");
            put(4494, "CGCS2000 / Gauss-Kruger zone 16");
            put(4495, "CGCS2000 / Gauss-Kruger zone 17");
            put(4496, "CGCS2000 / Gauss-Kruger zone 18");
            put(4497, "CGCS2000 / Gauss-Kruger zone 19");
            put(4498, "CGCS2000 / Gauss-Kruger zone 20");
            put(4499, "CGCS2000 / Gauss-Kruger zone 21");
            put(4500, "CGCS2000 / Gauss-Kruger zone 22");
            put(4501, "CGCS2000 / Gauss-Kruger zone 23");
            put(4502, "CGCS2000 / Gauss-Kruger CM 75E");
            put(4503, "CGCS2000 / Gauss-Kruger CM 81E");
            put(4504, "CGCS2000 / Gauss-Kruger CM 87E");
            put(4505, "CGCS2000 / Gauss-Kruger CM 93E");
            put(4506, "CGCS2000 / Gauss-Kruger CM 99E");
            put(4507, "CGCS2000 / Gauss-Kruger CM 105E");
            put(4508, "CGCS2000 / Gauss-Kruger CM 111E");
            put(4509, "CGCS2000 / Gauss-Kruger CM 117E");
            put(4510, "CGCS2000 / Gauss-Kruger CM 123E");
            put(4511, "CGCS2000 / Gauss-Kruger CM 129E");
            put(4512, "CGCS2000 / Gauss-Kruger CM 135E");
            put(4513, "CGCS2000 / 3-degree Gauss-Kruger zone 25");
            put(4514, "CGCS2000 / 3-degree Gauss-Kruger zone 26");
            put(4515, "CGCS2000 / 3-degree Gauss-Kruger zone 27");
            put(4516, "CGCS2000 / 3-degree Gauss-Kruger zone 28");
            put(4517, "CGCS2000 / 3-degree Gauss-Kruger zone 29");
            put(4518, "CGCS2000 / 3-degree Gauss-Kruger zone 30");
            put(4519, "CGCS2000 / 3-degree Gauss-Kruger zone 31");
            put(4520, "CGCS2000 / 3-degree Gauss-Kruger zone 32");
            put(4521, "CGCS2000 / 3-degree Gauss-Kruger zone 33");
            put(4522, "CGCS2000 / 3-degree Gauss-Kruger zone 34");
            put(4523, "CGCS2000 / 3-degree Gauss-Kruger zone 35");
            put(4524, "CGCS2000 / 3-degree Gauss-Kruger zone 36");
            put(4525, "CGCS2000 / 3-degree Gauss-Kruger zone 37");
            put(4526, "CGCS2000 / 3-degree Gauss-Kruger zone 38");
            put(4527, "CGCS2000 / 3-degree Gauss-Kruger zone 39");
            put(4528, "CGCS2000 / 3-degree Gauss-Kruger zone 40");
            put(4529, "CGCS2000 / 3-degree Gauss-Kruger zone 41");
            put(4530, "CGCS2000 / 3-degree Gauss-Kruger zone 42");
            put(4531, "CGCS2000 / 3-degree Gauss-Kruger zone 43");
            put(4532, "CGCS2000 / 3-degree Gauss-Kruger zone 44");
            put(4533, "CGCS2000 / 3-degree Gauss-Kruger zone 45");
        }
    };

    /**
     * Checks projected codes first, then the degree list, and otherwise returns metres. For
     * example, 4500 hits the range and gives meter, 4326 reaches the switch and gives degree, and
     * 2000 falls to default and gives meter. srid is unboxed for the comparisons, so null throws
     * NullPointerException.
     */
    public static String getCRSUnit(Integer srid) {
        if (3857 == srid || 900913 == srid || (4491 <= srid && srid <= 4554)) {
            // 投影坐标系 单位 米
            return com.gartalix.spatial.grid.Constants.GRID_UNIT.meter.name();
        } else {
            // Only the geographic (GCS_) codes of the map and 0 are in degrees. Any other SRID
            // falls to metres, whether or not it is listed in the map.
            switch (srid) {
                case 4326:
                case 4490:
                case 4214:
                case 4610:
                case 4555:
                case 0:
                    return com.gartalix.spatial.grid.Constants.GRID_UNIT.degree.name();
                default:
                    return com.gartalix.spatial.grid.Constants.GRID_UNIT.meter.name();
            }
        }
    }

    // 格网单位转换，因为SRID的单位不包括像素单位
    public static com.gartalix.spatial.grid.Constants.GRID_UNIT getGridUnit(Integer srid) {
        // valueOf succeeds because getCRSUnit returns an enum constant's own name, so the result
        // is degree or meter.
        return com.gartalix.spatial.grid.Constants.GRID_UNIT.valueOf(getCRSUnit(srid));
    }

    /**
     * Unlike getCRSUnit, any code absent from the map throws IllegalArgumentException instead of
     * getting a default.
     */
    public static String getCRSNameBySrid(Integer srid) {
        if (CRSConstants.CrsSridMap.containsKey(srid)) {
            return CrsSridMap.get(srid);
        } else {
            throw new IllegalArgumentException("Unknown Coordinate System ID: " + srid);
        }
    }

    /**
     * Uses the same membership test as getCRSNameBySrid, so a true result means that call will not
     * throw.
     */
    public static boolean isValidCRS(Integer srid) {
        return CrsSridMap.containsKey(srid);
    }


}
