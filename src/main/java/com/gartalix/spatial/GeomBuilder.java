/*
 * Builds a geometry of type E: newInstance creates it, then part sizes and x, y, z values are fed
 * in.
 */
package com.gartalix.spatial;

/**
 * 逐个坐标构建目标几何对象 E
 */
public interface GeomBuilder<E> {

    E newInstance(Constants.GEO_TYPE geoType, int srid, int dimension);

    void setX(double x, E e);

    void setY(double y, E e);

    void setZ(double z, E e);

    void setPolygonPartSize(int nParts);

    void setMultiPartSize(int nParts);

    void setPartCoordinatesSize(int count);
}
