/*
 * Decodes one shapefile geometry record (little-endian bytes that start with the shape type id)
 * into a GeoBuffer. toGeoBuffer reads the type id, and for polyline and polygon records also the
 * bounding box. process then sends the record to a point, multiline or multipolygon reader based
 * on the mapped GEO_TYPE. The multipart readers share one layout: part count, point count, part
 * start offsets checked by readPartOffsets, all x/y pairs, then for Z types a z range and one z
 * per point. Each part is first built with z set to 0.0, and a second pass over the same parts
 * fills in the real z values.
 */
package com.gartalix.spatial.shape;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.commons.util.FileUtil;
import com.gartalix.spatial.AGeomDecoder;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeomDecoder;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

/**
 * Registered as the decoder for the shape spatial type; it has no instance fields, so the shared
 * DECODER can be reused for every call.
 */
@AGeomDecoder(type = Constants.SPATIAL_TYPE.shape)
public class ShapeDecoder implements GeomDecoder<byte[]> {

    public final static ShapeDecoder DECODER = new ShapeDecoder();

    /**
     * Tests point, line, polygon, then multipoint in that order. Line and polygon records always
     * map to the multi form, even with one part, and any other shape type throws.
     */
    public static Constants.GEO_TYPE is(ShapeType type) {
        if (type.isPointType()) {
            return Constants.GEO_TYPE.POINT;
        } else if (type.isLineType()) {
            return Constants.GEO_TYPE.MULTILINESTRING;
        } else if (type.isPolygonType()) {
            return Constants.GEO_TYPE.MULTIPOLYGON;
        } else if (type.isMultiPointType()) {
            return Constants.GEO_TYPE.MULTIPOINT;
        }
        throw new RuntimeException("未知的数据类型" + type.toString());
    }

    @Override
    public GeoBuffer toGeoBuffer(byte[] bytes) throws IOException {
        // ByteBuffer.wrap does not copy, so the array itself backs the buffer that is read below.
        return toGeoBuffer(ByteBuffer.wrap(bytes));
    }


    public GeoBuffer toGeoBuffer(ByteBuffer buffer) throws IOException {
        // Sets little-endian order on the caller's buffer itself, which also fixes the order of
        // the DoubleBuffer views made from it later.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ShapeType recordType = ShapeType.forID(buffer.getInt());

        // NaN means no box: point records carry none, so the GeoBuffer's box stays NaN for them.
        double minX = Double.NaN;
        double minY = Double.NaN;
        double maxX = Double.NaN;
        double maxY = Double.NaN;

        // Polyline and polygon records hold xmin, ymin, xmax, ymax right after the type id.
        if (recordType.isLineType() || recordType.isPolygonType()) {
            minX = buffer.getDouble();
            minY = buffer.getDouble();
            maxX = buffer.getDouble();
            maxY = buffer.getDouble();
        }

        Constants.GEO_TYPE geoType = is(recordType);
        // Z types give three ordinates per coordinate; M values are not kept, so hasM is passed as
        // false below.
        int inputDimension = recordType.isHasZ() ? 3 : 2;
        GeoBuffer geo = new GeoBuffer(geoType, 0, inputDimension);


        geo = process(geoType, buffer, geo, recordType.isHasZ(), false);
        // The record's own box, read at the head, is applied once all parts have been added.
        geo.setBBOX(minX, minY, maxX, maxY);
        return geo;
    }

    /**
     * Only POINT, MULTILINESTRING and MULTIPOLYGON have readers; MULTIPOINT, which is() can
     * return, reaches the default branch and throws. trimToSize runs only after every part is in.
     */
    protected GeoBuffer process(Constants.GEO_TYPE geoType, ByteBuffer buffer, GeoBuffer geo, boolean hasZ, boolean hasM) throws IOException {
        switch (geoType) {
            case POINT: {
                processPoint(buffer, geo, hasZ, hasM);
                break;
            }
            case MULTILINESTRING:
                processMultiLine(buffer, geo, hasZ, hasM);
                break;
            case MULTIPOLYGON:
                processMultiPolygon(buffer, geo, hasZ, hasM);
                break;
            default:
                throw new RuntimeException("不支持的几何类型：" + geoType.name());
        }

        geo.trimToSize();
        return geo;
    }


    /**
     * Reads numParts start offsets and checks them against the counts before any coordinates are
     * read; the offsets are then used only to work out each part's length.
     */
    private int[] readPartOffsets(ByteBuffer buffer, int numParts, int numPoints) {
        // Bounding numParts by remaining/4 makes an oversized count fail before the array is
        // allocated.
        if (numParts < 0 || numParts > buffer.remaining() / 4) {
            throw new RuntimeException("部件数量无效：" + numParts);
        }
        int[] partOffsets = new int[numParts];
        for (int i = 0; i < numParts; i++) {
            partOffsets[i] = buffer.getInt();
        }
        // Each point needs at least 16 bytes for x and y, so a count above remaining/16 cannot fit
        // in the record.
        if (numPoints < 0 || numPoints > buffer.remaining() / 16) {
            throw new RuntimeException("坐标点数量无效：" + numPoints);
        }
        int previous = 0;
        // Offsets must not decrease and must not exceed numPoints; for example numPoints 5 with
        // offsets [0, 3] gives parts of 3 and 2 points.
        for (int i = 0; i < numParts; i++) {
            if (partOffsets[i] < previous || partOffsets[i] > numPoints) {
                throw new RuntimeException("部件偏移无效：" + partOffsets[i]);
            }
            previous = partOffsets[i];
        }
        return partOffsets;
    }

    /**
     * Reads a polygon record into one ring part per record part, closing open rings and tagging
     * each ring inside or outside by its orientation.
     */
    private void processMultiPolygon(ByteBuffer buffer, GeoBuffer geo, boolean hasZ, boolean hasM) {
        int numParts = buffer.getInt();
        int numPoints = buffer.getInt();
        int[] partOffsets = readPartOffsets(buffer, numParts, numPoints);
        int start = 0;
        int length = 0;
        int dimension = hasZ ? 3 : 2;

        // The view starts at the current byte position, just past the offsets, and keeps its own
        // position; reading doubles through it does not move the ByteBuffer.
        DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
        // Parts are stored back to back, so reading them in order consumes the x/y block; offsets
        // only give lengths, not seek positions.
        for (int part = 0; part < numParts; part++) {
            start = partOffsets[part];
            int finish;
            if (part == numParts - 1)
                finish = numPoints;
            else
                finish = partOffsets[part + 1];
            length = finish - start;
            double[] xy = new double[length * 2];
            doubleBuffer.get(xy);
            // Each part's bounds start from its first point; a part with zero points fails here on
            // xy[0].
            double minX = xy[0];
            double minY = xy[1];
            double maxX = xy[0];
            double maxY = xy[1];
            // The extra slot in the capacity is for the closing point that may be appended.
            DoubleBuilder doubleBuilder = BuilderCreator.createDouble((length + 1) * dimension);
            for (int i = 0; i < length; i++) {
                double x = xy[i * 2];
                double y = xy[i * 2 + 1];
                if (x > maxX) {
                    maxX = x;
                }
                if (x < minX) {
                    minX = x;
                }
                if (y > maxY) {
                    maxY = y;
                }
                if (y < minY) {
                    minY = y;
                }
                doubleBuilder.append(x);
                doubleBuilder.append(y);
                // Placeholder z, overwritten in the Z pass below.
                if (hasZ)
                    doubleBuilder.append(0.0);
            }
            // In 2D an open ring is closed now by repeating its first point, e.g.
            // (0,0),(1,0),(1,1) gains (0,0) and becomes 4 points. In 3D closing waits until the z
            // values are known, so that z takes part in the comparison.
            if (dimension == 2) {
                boolean isclose = false;
                if (doubleBuilder.get(0) == doubleBuilder.get((length - 1) * dimension) &&
                        doubleBuilder.get(1) == doubleBuilder.get((length - 1) * dimension + 1)
                ) {
                    isclose = true;
                }
                if (!isclose) {
                    doubleBuilder.append(doubleBuilder.get(0));
                    doubleBuilder.append(doubleBuilder.get(1));
                }
            }

            // The orientation is tested on the closed ring.
            GeoPart.RING_TYPE ringType = getRingType(doubleBuilder, dimension);
            geo.addPolygonPart(doubleBuilder, minX, minY, maxX, maxY, ringType);
        }


        // The Z block follows all x/y pairs: zmin, zmax, then one z per point in part order.
        if (hasZ) {
            // Skips the record's zmin and zmax; each part's z range is computed from its own
            // values instead. The view is already at the end of the x/y block because every part
            // was read.
            doubleBuffer.position(doubleBuffer.position() + 2);
            for (int part = 0; part < numParts; part++) {
                start = partOffsets[part];
                // Relies on getData and getPart returning parts by the index they were added with,
                // which is record order.
                DoubleBuilder doubleBuilder = geo.getData(part);
                double minZ = Double.NaN;
                double maxZ = Double.NaN;
                GeoPart geoPart = geo.getPart(part);

                //计算z方向的范围
                int finish;
                if (part == numParts - 1)
                    finish = numPoints;
                else
                    finish = partOffsets[part + 1];
                length = finish - start;
                double[] z = new double[length];
                doubleBuffer.get(z);
                for (int i = 0; i < length; i++) {
                    double value = z[i];
                    // Slot i*3+2 holds the z of point i in the x,y,z layout.
                    doubleBuilder.set(i * 3 + 2, value);
                    // A NaN minZ means no value has been seen yet, so the first z sets both ends
                    // of the range.
                    if (Double.isNaN(minZ)) {
                        maxZ = value;
                        minZ = value;
                        continue;
                    } else {
                        if (value < minZ) {
                            minZ = value;
                        }
                        if (value > maxZ) {
                            maxZ = value;
                        }
                    }
                }
                geoPart.setZInterval(minZ, maxZ);
                boolean isclose = false;
                // Compares x, y and z of the first and last points; any difference appends a copy
                // of the first point.
                if (doubleBuilder.get(0) == doubleBuilder.get((length - 1) * dimension) &&
                        doubleBuilder.get(1) == doubleBuilder.get((length - 1) * dimension + 1) &&
                        doubleBuilder.get(2) == doubleBuilder.get((length - 1) * dimension + 2)
                ) {
                    isclose = true;
                }
                if (!isclose) {
                    doubleBuilder.append(doubleBuilder.get(0));
                    doubleBuilder.append(doubleBuilder.get(1));
                    doubleBuilder.append(doubleBuilder.get(2));
                }

            }
        }
        // Called only after all parts and z values are in place.
        geo.tryMultiToSingle();
    }


    /**
     * The encoder reverses rings whose orientation does not match their type, so a ring tagged
     * here keeps its type when written back.
     */
    protected GeoPart.RING_TYPE getRingType(DoubleBuilder doubleBuilder, int dimension) {
        //逆时针的环视为内环
        if (GeoBuffer.isCCW(doubleBuilder, dimension)) {
            return GeoPart.RING_TYPE.inside;
        } else {
            return GeoPart.RING_TYPE.outside;
        }
    }

    /**
     * Reads a polyline record like the polygon reader but without closing; a part of a single
     * point is stored as two equal points, so every stored line part has at least two coordinates.
     */
    private void processMultiLine(ByteBuffer buffer, GeoBuffer geo, boolean hasZ, boolean hasM) {
        int numParts = buffer.getInt();
        int numPoints = buffer.getInt();
        int[] partOffsets = readPartOffsets(buffer, numParts, numPoints);
        int start = 0;
        int length = 0;
        boolean clonePoint = false;
        DoubleBuffer doubleBuffer = buffer.asDoubleBuffer();
        int dimension = hasZ ? 3 : 2;
        for (int part = 0; part < numParts; part++) {
            start = partOffsets[part];
            int finish;
            if (part == numParts - 1)
                finish = numPoints;
            else
                finish = partOffsets[part + 1];
            length = finish - start;
            //一个点，变成两个相同点
            int xyLength = length;
            if (length == 1) {
                length = 2;
                clonePoint = true;
            } else {
                clonePoint = false;
            }
            double[] xy = new double[xyLength * 2];
            doubleBuffer.get(xy);
            double minX = xy[0];
            double minY = xy[1];
            double maxX = xy[0];
            double maxY = xy[1];
            // The extra slot in the capacity is for the copied point.
            DoubleBuilder doubleBuilder = BuilderCreator.createDouble((xyLength + 1) * dimension);
            for (int i = 0; i < xyLength; i++) {
                double x = xy[i * 2];
                double y = xy[i * 2 + 1];
                if (x > maxX) {
                    maxX = x;
                }
                if (x < minX) {
                    minX = x;
                }
                if (y > maxY) {
                    maxY = y;
                }
                if (y < minY) {
                    minY = y;
                }
                doubleBuilder.append(x);
                doubleBuilder.append(y);
                if (hasZ)
                    doubleBuilder.append(0.0);
            }
            if (clonePoint) {
                doubleBuilder.append(doubleBuilder.get(0));
                doubleBuilder.append(doubleBuilder.get(1));
                // Placeholder z for the copied point, set from the first point's z in the Z pass.
                if (hasZ)
                    doubleBuilder.append(0.0);
            }
            geo.addLinePart(doubleBuilder, minX, minY, maxX, maxY);
        }


        if (hasZ) {
            // Skips the record's zmin and zmax, as in the polygon reader.
            doubleBuffer.position(doubleBuffer.position() + 2);
            for (int part = 0; part < numParts; part++) {
                start = partOffsets[part];
                double minZ = Double.NaN;
                double maxZ = Double.NaN;
                GeoPart geoPart = geo.getPart(part);
                DoubleBuilder doubleBuilder = geo.getData(part);

                //计算z方向的范围
                int finish;
                if (part == numParts - 1)
                    finish = numPoints;
                else
                    finish = partOffsets[part + 1];
                length = finish - start;
                // Only the record's count of z values is read, but length grows to 2 for a copied
                // point so that the loop sets z on both stored points.
                if (length == 1) {
                    length = 2;
                    clonePoint = true;
                } else {
                    clonePoint = false;
                }
                double[] z = new double[length];
                // The record holds one Z per point it holds; the copied point takes the same Z.
                doubleBuffer.get(z, 0, finish - start);
                if (clonePoint) z[1] = z[0];
                for (int i = 0; i < length; i++) {
                    double value = z[i];
                    doubleBuilder.set(i * 3 + 2, value);
                    if (Double.isNaN(minZ)) {
                        maxZ = value;
                        minZ = value;
                        continue;
                    } else {
                        if (value < minZ) {
                            minZ = value;
                        }
                        if (value > maxZ) {
                            maxZ = value;
                        }
                    }
                }
                // Each part gets the range of its own z values, copied point included.
                geoPart.setZInterval(minZ, maxZ);
            }
        }
        geo.tryMultiToSingle();
    }

    /**
     * Reads x and y, then z only for Z types; otherwise z stays NaN. When hasM is set, the M value
     * is read and dropped so the position stays correct.
     */
    private void processPoint(ByteBuffer buffer, GeoBuffer geo, boolean hasZ, boolean hasM) {
        double x = buffer.getDouble();
        double y = buffer.getDouble();
        double z = Double.NaN;

        if (hasZ) {
            z = buffer.getDouble();
        }
        if (hasM) {
            buffer.getDouble();
        }
        geo.addPoint(x, y, z);

    }


    /**
     * Round trip: decodes a record file, encodes the result, decodes those bytes again so a
     * malformed encoding would throw, then writes the encoded bytes to a file.
     */
    public static void main(String[] args) throws IOException {
        byte[] data = FileUtil.File2byte("c://tmp//shape");
        GeoBuffer buffer = ShapeDecoder.DECODER.toGeoBuffer(ByteBuffer.wrap(data));

        ShapeEncoder shapeEncoder = new ShapeEncoder();
        byte[] bytes = shapeEncoder.fromGeoBuffer(buffer);
        ShapeDecoder.DECODER.toGeoBuffer(ByteBuffer.wrap(bytes));

        FileUtil.byte2File(bytes, "c://tmp//shape1");

    }


}
