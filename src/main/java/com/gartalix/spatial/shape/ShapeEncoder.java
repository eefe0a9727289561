/*
 * Encodes a GeoBuffer into one shapefile geometry record, the reverse of ShapeDecoder.
 * byteBufferFromGeoBuffer sends points to processPoint and all line and polygon types, single or
 * multi, to processMultiPath. A null GeoBuffer yields a record holding only the NULL type id. Both
 * writers compute the exact size first and then fill the buffer with absolute puts, so the buffer
 * stays at position 0 and fromGeoBuffer copies all of it. Z is written whenever the dimension is
 * not 2; M and ID values are not written.
 */
package com.gartalix.spatial.shape;

import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.AGeomEncoder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomEncoder;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Registered as the encoder for the shape spatial type; it has no instance fields, so the shared
 * ENCODER can be reused.
 */
@AGeomEncoder(type = Constants.SPATIAL_TYPE.shape)
public class ShapeEncoder implements GeomEncoder<byte[]> {

    public static final ShapeEncoder ENCODER = new ShapeEncoder();

    /**
     * Builds the record in the given byte order; any geometry type other than point, line or
     * polygon throws.
     */
    public ByteBuffer byteBufferFromGeoBuffer(GeoBuffer geoBuffer, ByteOrder byteOrder) {

        if (geoBuffer == null) {
            //空，返回一个NULL shape
            return getEmptyShape();
        }
        Constants.GEO_TYPE geotype = geoBuffer.getGeoType();
        ByteBuffer shapeBuffer;
        switch (geotype) {
            case POINT:
                shapeBuffer = processPoint(geoBuffer, byteOrder);
                break;
            case LINESTRING:
                shapeBuffer = processMultiPath(geoBuffer, byteOrder);
                break;
            case POLYGON:
                shapeBuffer = processMultiPath(geoBuffer, byteOrder);
                break;
            case MULTILINESTRING:
                shapeBuffer = processMultiPath(geoBuffer, byteOrder);
                break;
            case MULTIPOLYGON:
                shapeBuffer = processMultiPath(geoBuffer, byteOrder);
                break;
            default:
                throw new RuntimeException("不支持的几何类型：" + geotype.name());
        }


        return shapeBuffer;
    }

    private ByteBuffer allocate(int size, ByteOrder byteOrder) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(byteOrder);
        return buffer;
    }

    /**
     * Writes a polyline or polygon record: header and box, part offsets, all x/y pairs, then for Z
     * the z range and z values, in the layout ShapeDecoder reads.
     */
    private ByteBuffer processMultiPath(GeoBuffer geoBuffer, ByteOrder byteOrder) {


        int dimension = geoBuffer.getDimension();
        // Any dimension other than 2 is written as a Z record.
        boolean bExportZ = geoBuffer.getDimension() != 2;
        boolean bExportM = false;
        boolean bExportID = false;

        boolean bPolygon = false;
        boolean bHasCurves = false;
        if (geoBuffer.getGeoType() == Constants.GEO_TYPE.LINESTRING || geoBuffer.getGeoType() == Constants.GEO_TYPE.MULTILINESTRING) {
            bPolygon = false;
        } else if (geoBuffer.getGeoType() == Constants.GEO_TYPE.POLYGON || geoBuffer.getGeoType() == Constants.GEO_TYPE.MULTIPOLYGON) {
            bPolygon = true;
        } else {
            throw new RuntimeException("不是LINESTRING或者是POLYGON类型");
        }

        int partCount = geoBuffer.getPartSize();
        int pointCount = geoBuffer.getCoordinateCount();
        // An open ring is written with its first point repeated, so it counts one point more.
        int[] closingPoints = new int[partCount];
        // Only polygon rings can get a closing point; for lines closingPoints stays 0. For
        // example, an open 4-point ring adds 1, and a ring whose last point equals its first adds
        // 0.
        for (int ipart = 0; bPolygon && ipart < partCount; ipart++) {
            DoubleBuilder ring = geoBuffer.getPart(ipart).getDoubleBuilder();
            closingPoints[ipart] = ring.get(0) == ring.get(ring.size() - dimension) && ring.get(1) == ring.get(ring.size() - dimension + 1) ? 0 : 1;
            pointCount += closingPoints[ipart];
        }

        // 44 bytes are 4 for the type, 32 for the box, and 4 each for the part and point counts;
        // each part then takes 4 and each point 16. One open 4-point 2D ring gives pointCount 5
        // and size 44+4+80=128, and with Z it gives 128+16+40=184.
        int size = 44 + partCount * 4 + pointCount * 2 * 8;
        if (bExportZ) {
            size += 16 + pointCount * 8;  // zmin, zmax, and the z's
        }
        if (bExportM) {
            size += 16 + pointCount * 8;  // mmin, mmax, and the m's
        }

        if (bExportID) {  // ID attribute
            size += pointCount * 4;
        }
        ByteBuffer shapeBuffer = allocate(size, byteOrder);
        ShapeType shapeType;
        if (bExportZ) {
            if (bPolygon) {
                shapeType = ShapeType.POLYGONZ;
            } else {
                shapeType = ShapeType.POLYLINEZ;
            }
        } else {
            if (bPolygon) {
                shapeType = ShapeType.POLYGON;
            } else {
                shapeType = ShapeType.POLYLINE;
            }
        }

        // Absolute puts leave the buffer position at 0, so the caller can read the whole record.
        int offset = 0;
        shapeBuffer.putInt(offset, shapeType.id);
        offset += 4;

        //here write min max x y
        double[] bbox = geoBuffer.getBBOX();
        shapeBuffer.putDouble(offset, bbox[0]);
        offset += 8;
        shapeBuffer.putDouble(offset, bbox[1]);
        offset += 8;
        shapeBuffer.putDouble(offset, bbox[2]);
        offset += 8;
        shapeBuffer.putDouble(offset, bbox[3]);
        offset += 8;

        //head ok

        //part num
        shapeBuffer.putInt(offset, partCount);
        offset += 4;
        //point num

        shapeBuffer.putInt(offset, pointCount);
        offset += 4;
        int pointIndexDelta = 0;
        int partOffset = 0;
        // Each start offset counts the closing points added to earlier rings; rings of 4 open and
        // 5 closed coordinates get offsets 0 and 5.
        for (int ipart = 0; ipart < partCount; ipart++) {
            int istart = partOffset + pointIndexDelta;

            shapeBuffer.putInt(offset, istart);
            offset += 4;

            partOffset += geoBuffer.getPart(ipart).getCoordinateCount();
            pointIndexDelta += closingPoints[ipart];


        }
        DoubleBuilder[] writtenBuilders = new DoubleBuilder[partCount];
        // With no points there are no coordinates to write, and only the header, counts and
        // offsets are filled.
        if (pointCount > 0) {
            for (int ipart = 0; ipart < partCount; ipart++) {

                GeoPart geoPart = geoBuffer.getPart(ipart);
                DoubleBuilder doubleBuilder = geoPart.getDoubleBuilder();


                if (bPolygon) {

                    // Outside rings are written clockwise and inside rings counterclockwise; a
                    // ring whose orientation disagrees with its type is reversed.
                    GeoPart.RING_TYPE ringType = geoPart.getRingType();
                    boolean isCCW = GeoBuffer.isCCW(doubleBuilder, dimension);
                    if (isCCW) {
                        if (ringType == GeoPart.RING_TYPE.outside) {
                            doubleBuilder = GeoBuffer.reverseCoordinates(doubleBuilder, dimension);
                        }
                    } else {
                        if (ringType == GeoPart.RING_TYPE.inside) {
                            doubleBuilder = GeoBuffer.reverseCoordinates(doubleBuilder, dimension);
                        }
                    }
                }
                // Keeps the possibly reversed builder so the z values are written in the same
                // point order as x and y.
                writtenBuilders[ipart] = doubleBuilder;
                for (int i = 0; i < doubleBuilder.size() / dimension; i++) {
                    double x = doubleBuilder.get(i * dimension);
                    double y = doubleBuilder.get(i * dimension + 1);

                    shapeBuffer.putDouble(offset, x);
                    offset += 8;
                    shapeBuffer.putDouble(offset, y);
                    offset += 8;

                }

                // Writes the closing x/y counted in closingPoints when the ring is open.
                if (bPolygon) {
                    double xBegin = doubleBuilder.get(0);
                    double yBegin = doubleBuilder.get(1);

                    double xEnd = doubleBuilder.get(doubleBuilder.size() - geoBuffer.getDimension());
                    double yEnd = doubleBuilder.get(doubleBuilder.size() - geoBuffer.getDimension() + 1);
                    if (!(xBegin == xEnd && yBegin == yEnd)) {
                        shapeBuffer.putDouble(offset, xBegin);
                        offset += 8;
                        shapeBuffer.putDouble(offset, yBegin);
                        offset += 8;
                    }
                }
            }
        }

        //if bExportZ then m and id must be false
        if (bExportZ) {
            // The header range covers the whole geometry, from GeoBuffer.zInterval.
            double[] zInterval = geoBuffer.zInterval();
            shapeBuffer.putDouble(offset, zInterval[0]);
            offset += 8;
            shapeBuffer.putDouble(offset, zInterval[1]);
            offset += 8;
            if (pointCount > 0) {
                for (int ipart = 0; ipart < partCount; ipart++) {
                    DoubleBuilder doubleBuilder = writtenBuilders[ipart];
                    for (int i = 0; i < doubleBuilder.size() / dimension; i++) {
                        double z = doubleBuilder.get(i * dimension + 2);
                        shapeBuffer.putDouble(offset, z);
                        offset += 8;
                    }
                    // An open ring's closing point takes the first point's z, matching the x/y
                    // written above.
                    if (bPolygon) {
                        double xBegin = doubleBuilder.get(0);
                        double yBegin = doubleBuilder.get(1);

                        double xEnd = doubleBuilder.get(doubleBuilder.size() - dimension);
                        double yEnd = doubleBuilder.get(doubleBuilder.size() - dimension + 1);
                        if (!(xBegin == xEnd && yBegin == yEnd)) {
                            double z = doubleBuilder.get(2);
                            shapeBuffer.putDouble(offset, z);
                            offset += 8;
                        }
                    }
                }
            }
        }


        return shapeBuffer;
    }

    /**
     * 20 bytes are 4 for the type and 16 for x and y; a Z point adds 8.
     */
    private ByteBuffer processPoint(GeoBuffer geoBuffer, ByteOrder byteOrder) {
        boolean bExportZ = geoBuffer.getDimension() != 2;
        boolean bExportM = false;
        boolean bExportID = false;

        int size = 20;      //type(4) + 16
        if (bExportZ) {
            size += 8 + 0 * 8;
        }
        if (bExportM) {
            size += 8 + 0 * 8;
        }
        if (bExportID) {
            size += 4 + 0 * 4;
        }

        ByteBuffer shapeBuffer = allocate(size, byteOrder);
        ShapeType shapeType;
        if (bExportZ) {
            shapeType = ShapeType.POINTZ;
        } else {

            shapeType = ShapeType.POINT;
        }

        int offset = 0;
        shapeBuffer.putInt(offset, shapeType.id);
        offset += 4;

        //here write x y
        shapeBuffer.putDouble(offset, geoBuffer.getX());
        offset += 8;
        shapeBuffer.putDouble(offset, geoBuffer.getY());
        offset += 8;
        if (bExportZ) {
            shapeBuffer.putDouble(offset, geoBuffer.getZ());
            offset += 8;
        }

        return shapeBuffer;
    }


    /**
     * A 4-byte record holding only the NULL type id.
     */
    ByteBuffer getEmptyShape() {
        ByteBuffer shapeBuffer = ByteBuffer.allocate(4);
        shapeBuffer.putInt(0, ShapeType.NULL.id);
        return shapeBuffer;
    }

    /**
     * Maps single and multi types to the same 2D shape type, since one shapefile type covers both.
     */
    public static ShapeType is(Constants.GEO_TYPE geoType) {
        switch (geoType) {
            case POINT:
                return ShapeType.POINT;
            case LINESTRING:
                return ShapeType.POLYLINE;
            case POLYGON:
                return ShapeType.POLYGON;
            case MULTILINESTRING:
                return ShapeType.POLYLINE;
            case MULTIPOLYGON:
                return ShapeType.POLYGON;
            case MULTIPOINT:
                return ShapeType.MULTIPOINT;
            default:
                throw new RuntimeException("不支持的几何类型：" + geoType.name());
        }
    }


    /**
     * Encodes little-endian; the buffer position is 0, so len is the whole record.
     */
    @Override
    public byte[] fromGeoBuffer(GeoBuffer geoBuffer) {
        ByteBuffer byteBuffer = byteBufferFromGeoBuffer(geoBuffer, ByteOrder.LITTLE_ENDIAN);
        int len = byteBuffer.limit() - byteBuffer.position();
        byte[] bytes = new byte[len];
        byteBuffer.get(bytes);
        return bytes;
    }

    /**
     * Same as the one-argument form but with the caller's byte order.
     */
    @Override
    public byte[] fromGeoBuffer(GeoBuffer geoBuffer, boolean includeSrid, ByteOrder byteOrder) {
        ByteBuffer byteBuffer = byteBufferFromGeoBuffer(geoBuffer, byteOrder);
        int len = byteBuffer.limit() - byteBuffer.position();
        byte[] bytes = new byte[len];
        byteBuffer.get(bytes);
        return bytes;
    }


}
