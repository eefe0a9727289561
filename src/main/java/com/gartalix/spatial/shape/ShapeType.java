/*
 * Maps each Shapefile geometry type code to a constant and groups the constants by geometry kind
 * and by Z support.
 */
package com.gartalix.spatial.shape;

/**
 * Shapefile 的几何类型, id 为规范中的类型码
 */
public enum ShapeType {
    NULL(0),
    POINT(1),
    POLYLINE(3),
    POLYGON(5),
    MULTIPOINT(8),
    POINTZ(11),
    POLYLINEZ(13),
    POLYGONZ(15),
    MULTIPOINTZ(18),
    POINTM(21),
    POLYLINEM(23),
    POLYGONM(25),
    MULTIPOINTM(28);

    public int id;

    ShapeType(int id) {
        this.id = id;
    }

    /**
     * An id that is none of the codes above throws.
     */
    public static ShapeType forID(int id) {
        // Linear search over every constant; for example, forID(5) returns POLYGON.
        for (ShapeType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        throw new RuntimeException("未知的Shape类型" + id);
    }

    /**
     * Each kind check covers the plain, Z and M variant of one kind, and NULL matches none of
     * them.
     */
    public boolean isPointType() {
        return this == POINT || this == POINTZ || this == POINTM;
    }

    public boolean isLineType() {
        return this == POLYLINE || this == POLYLINEZ || this == POLYLINEM;
    }

    public boolean isPolygonType() {
        return this == POLYGON || this == POLYGONZ || this == POLYGONM;
    }

    public boolean isMultiPointType() {
        return this == MULTIPOINT || this == MULTIPOINTZ || this == MULTIPOINTM;
    }

    /**
     * Only the four Z variants answer true; the M variants answer false.
     */
    public boolean isHasZ() {
        return this == POINTZ || this == POLYLINEZ || this == POLYGONZ || this == MULTIPOINTZ;
    }
}
