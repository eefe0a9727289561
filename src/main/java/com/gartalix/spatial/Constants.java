/*
 * Holds enums for geometry types, spatial units, serialization formats and layer types, and picks
 * a vector unit for an SRID. GEO_TYPE_ARR is built once from GEO_TYPE. getSpatialUnitBySRID goes
 * through getGridUnitBySrid to CRSConstants.getGridUnit, then folds the grid unit into
 * SPATIAL_UNIT.
 */
package com.gartalix.spatial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Constants {

    //得到所有GeotypeString数组
    public static final List<String> GEO_TYPE_ARR;

    static {
        // Collects names in GEO_TYPE declaration order, so the list starts with UNKNOWN; the
        // unmodifiable wrapper keeps callers from changing it.
        List<String> arrList = new ArrayList<String>();
        for (GEO_TYPE geoType : GEO_TYPE.values()) {
            arrList.add(geoType.name());
        }
        GEO_TYPE_ARR = Collections.unmodifiableList(arrList);
    }

    /*
     * 空间类型
     */
    public enum GEO_TYPE {
        UNKNOWN, POINT, LINESTRING, POLYGON, MULTIPOINT, MULTILINESTRING,
        MULTIPOLYGON, COLLECTION, GEOMETRY;
    }

    // 空间的单位
    public enum SPATIAL_UNIT {
        //度
        degree,
        //米
        meter;
    }

    /**
     * 空间数据的序列化类型
     */
    public enum SPATIAL_TYPE {
        sdo,
        hexwkb,
        sde,
        shape,
        wkb,
        //最简单的序列化方式
        wkt,
        // jts的Geometry类
        jtsGeometry,
        // esri 的geometry类
        esriGeometry,
        // gdal的Geometry类
        gdalGeometry,
        geoBuffer;
    }

    ;

    // 空间的单位
    public static SPATIAL_UNIT getSpatialUnitBySRID(Integer srid) {
        // CRSConstants.getGridUnit yields only meter or degree, so the else branch here receives
        // degree. For example, 4326 gives degree and 3857 gives meter.
        com.gartalix.spatial.grid.Constants.GRID_UNIT sridUnit = Constants.getGridUnitBySrid(srid);
        if (com.gartalix.spatial.grid.Constants.GRID_UNIT.meter == sridUnit) {
            return SPATIAL_UNIT.meter;
        } else {
            // 栅格单位为 像素以及其他单位时，矢量的单位默认为 degree
            return SPATIAL_UNIT.degree;
        }
    }

    public enum LAYER_TYPE {
        RASTER, VECTOR;
    }
    ;

    // 格网坐标转换单位
    public static com.gartalix.spatial.grid.Constants.GRID_UNIT getGridUnitBySrid(Integer srid) {
        return CRSConstants.getGridUnit(srid);
    }

}
