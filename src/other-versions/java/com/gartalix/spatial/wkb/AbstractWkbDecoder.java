/*
 * Decodes a WKB byte array into a GeoBuffer. _toGeoBuffer reads the byte-order flag and the type
 * code, takes the Z, M and SRID flags from that code, and reads the SRID if there is one. It then
 * maps the base type through is(), creates the GeoBuffer, and process sends the stream to one
 * reader per geometry type. The multi-part readers re-read a byte order and a type header for
 * every part, skip that part's SRID, and then reuse the point, line and polygon reading logic.
 * Lines and rings pass through readPointArray, which stores x and y in a DoubleBuilder, tracks a
 * bounding box, and steps past Z and M values. All readers share one ByteOrderDataInStream, so
 * every read must follow the WKB byte layout exactly, or every later value is misread.
 */
package com.gartalix.spatial.wkb;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;
import com.gartalix.spatial.ByteOrderDataInStream;
import com.gartalix.spatial.Constants;
import com.gartalix.spatial.GeometryInfo;
import com.gartalix.spatial.geofeature.GeoBuffer;
import com.gartalix.spatial.geofeature.GeoPart;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.locationtech.jts.io.ByteOrderValues;

/**
 * WKB 解码的基类，将 WKB 读取为 GeoBuffer
 */
public abstract class AbstractWkbDecoder {
    /**
     * These match the base WKB geometry type numbers; is() turns them into GEO_TYPE values, and
     * any code outside 1 to 7, UNKNOWN included, throws there.
     */
    public final static int UNKNOWN = 0;
    public final static int POINT = 1;
    public final static int LINESTRING = 2;
    public final static int POLYGON = 3;
    public final static int MULTIPOINT = 4;
    public final static int MULTILINESTRING = 5;
    public final static int MULTIPOLYGON = 6;
    public final static int COLLECTION = 7;


    /**
     * The top byte is shifted without a 0xFF mask, so its sign gives the sign of the result: a top
     * byte of 0x80 or above yields a negative SRID.
     */
    int getSRID(ByteOrderDataInStream dis)
            throws IOException {
        // 按小端顺序拼装4个字节
        byte[] sridByte = dis.readByte4();
        // Always assembled little-endian, whatever the stream's order. For the bytes E6 10 00 00,
        // the result is 0x10E6 = 4326.
        return (sridByte[3] << 24)
                | ((sridByte[2] & 0xFF) << 16)
                | ((sridByte[1] & 0xFF) << 8)
                | (sridByte[0] & 0xFF);
    }

    /**
     * The wrapped stream has no byte order chosen yet; setByteOrder must run before any multi-byte
     * read.
     */
    ByteOrderDataInStream getStruct(ByteArrayInputStream instream) {
        return new ByteOrderDataInStream(instream);
    }

    /**
     * byteOrder Big Endian（存储高字节优先）：高字节保存字的低地址——数的高位，
     * 字的低字节保存在相邻的高地址
     * little ：低字节优先
     */
    void setByteOrder(ByteOrderDataInStream dis) throws IOException {
        // Any byte other than 1, including 0, selects big-endian.
        byte byteOrderWKB = dis.readByte();
        // WKB 中 1 表示小端
        int byteOrder = byteOrderWKB == 0x01 ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
        dis.setOrder(byteOrder);
    }

    /**
     * 读取几何类型及 Z、M 标志
     */
    GeometryInfo buildGeometryTypeAndZM(ByteOrderDataInStream dis)
            throws IOException {
        // Reads the type code in the byte order already set on the stream, so setByteOrder has to
        // come first.
        int typeInt = dis.readInt();
        GeometryInfo info = new GeometryInfo();

        // 取后两位
        info.geometryType = typeInt & 0xFF;
        // Z and M come only from the two high flag bits here; thousands-style type codes set
        // neither flag.
        info.hasZ = (typeInt & 0x80000000) != 0;
        info.hasM = (typeInt & 0x40000000) != 0;
        return info;
    }

    /**
     * 检查输入流是否合法
     */
    void check(ByteArrayInputStream instream) throws Exception {
        // The null test comes first so that available() is never called on a null stream.
        if (null == instream || instream.available() <= 0) {
            throw new Exception("流不能为空");
        }
    }

    int getSize(ByteArrayInputStream instream) {
        // This is the count of bytes not yet read, not the total length.
        return instream.available();
    }

    /**
     * 从WKB读取为GeoBuffer对象
     */
    protected GeoBuffer _toGeoBuffer(byte[] bytes) throws Exception {

        // Reading starts at byte 0 of the array, and the first byte is taken as the byte-order
        // flag.
        ByteArrayInputStream instream = new ByteArrayInputStream(bytes);
        ByteOrderDataInStream dis = new ByteOrderDataInStream(instream);
        byte byteOrderWKB = dis.readByte();
        int byteOrder = byteOrderWKB == 0x01 ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
        dis.setOrder(byteOrder);

        // Read with the byte order just set. Example: 0x80000003 gives type 3 with Z from the flag
        // bit; 1003 gives 1003 % 1000 = 3 with Z from the thousands digit.
        int typeInt = dis.readInt();
        GeometryInfo info = new GeometryInfo();
        // 去掉千位上的 Z/M 标记，得到基本类型
        info.geometryType = (typeInt & 0xFFFF) % 1000;
        // Z、M 可由高位标志或类型码的千位（1:Z 2:M 3:ZM）给出
        info.hasZ = ((typeInt & 0x80000000) != 0)
                || ((typeInt & 0xFFFF) / 1000 == 1)
                || ((typeInt & 0xFFFF) / 1000 == 3);
        info.hasM = ((typeInt & 0x40000000) != 0)
                || ((typeInt & 0xFFFF) / 1000 == 2)
                || ((typeInt & 0xFFFF) / 1000 == 3);

        // 是否含有srid
        boolean haveSrid = (typeInt & 0x20000000) != 0;
        // The SRID stays 0 unless the SRID flag is set. When present, it sits between the type
        // code and the coordinates.
        int srid = 0;
        if (haveSrid) {
            srid = dis.readInt();
        }

        // Unsupported type codes throw here, before the GeoBuffer is created.
        Constants.GEO_TYPE geoType = is(info.geometryType);
        // 只输出二维坐标
        int inputDimension = 2;

        // The buffer is created with the SRID and a dimension of 2 before any coordinates are
        // read; the readers then append parts to it.
        GeoBuffer geo = new GeoBuffer(geoType, srid, inputDimension);
        return process(geoType, dis, geo, info);
    }

    /**
     * Every reader appends to the same geo, so one call fills the whole buffer and returns it.
     */
    protected GeoBuffer process(Constants.GEO_TYPE geoType, ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        // COLLECTION maps to a type in is() but still throws here.
        switch (geoType) {
            case POINT:
                processPoint(dis,geo, info);
                break;
            case LINESTRING:
                processLineString(dis,geo, info);
                break;
            case POLYGON:
                processPolygon(dis,geo, info);
                break;
            case MULTIPOINT:
                processMultiPoint(dis, geo, info);
                break;
            case MULTILINESTRING:
                processMultiLine(dis, geo, info);
                break;
            case MULTIPOLYGON:
                processMultiPolygon(dis, geo, info);
                break;
            default:
                throw new RuntimeException("不支持的几何类型："+geoType.name());
        }
        return geo;
    }


    public Constants.GEO_TYPE is(int type) {
        switch (type) {
            case POINT:
                return Constants.GEO_TYPE.POINT;
            case LINESTRING:
                return Constants.GEO_TYPE.LINESTRING;
            case POLYGON:
                return Constants.GEO_TYPE.POLYGON;
            case MULTIPOINT:
                return Constants.GEO_TYPE.MULTIPOINT;
            case MULTILINESTRING:
                return Constants.GEO_TYPE.MULTILINESTRING;
            case MULTIPOLYGON:
                return Constants.GEO_TYPE.MULTIPOLYGON;
            case COLLECTION:
                return Constants.GEO_TYPE.COLLECTION;
            default:
                String detailMsg = "";
                // Code 10 gets an extra hint for curve-polygon data.
                if(10==type){
                    detailMsg="，建议检查几何字段类型 SELECT distinct st_geometrytype(shape) from xxx ，查看是否含有不支持的曲面数据（CurvePolygon）";
                }
                throw new RuntimeException("不支持的WKB几何类型" + type+detailMsg);
        }
    }


    /**
     * Each part's type code is used only for its SRID flag; the outer info's Z and M flags still
     * set how many doubles each point has.
     */
    private void processMultiPolygon(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        //几何部件数量
        int nParts = dis.readInt();
        //每个部件重新设置字节序
        for (int i = 0; i < nParts; i++) {
            // setOrder changes the shared stream for everything read after it, including the
            // following parts.
            byte byteOrderWKB = dis.readByte();
            int byteOrder = byteOrderWKB == 0x01 ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
            dis.setOrder(byteOrder);

            int typeInt = dis.readInt();
            // 是否含有srid
            boolean haveSrid = (typeInt & 0x20000000) != 0;
            // 跳过srid
            if (haveSrid) {
                dis.readInt();
            }
            //Z与M在内部已经做了过滤
            processPolygon(dis, geo, info);
        }
    }

    /**
     * Each part becomes its own line part in geo, with its own builder and bounding box.
     */
    private void processMultiLine(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        //几何部件数量
        int nParts = dis.readInt();
        //每个部件重新设置字节序
        for (int i = 0; i < nParts; i++) {
            byte byteOrderWKB = dis.readByte();
            int byteOrder = byteOrderWKB == 0x01 ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
            dis.setOrder(byteOrder);

            int typeInt = dis.readInt();
            // 是否含有srid
            boolean haveSrid = (typeInt & 0x20000000) != 0;
            // 跳过srid
            if (haveSrid) {
                dis.readInt();
            }
            // 多个点
            int count = dis.readInt();
            // The 3-per-point size only pre-sizes the builder; readPointArray still appends two
            // values per point.
            int doubleBufferSize;
            if (info.hasZ) {
                doubleBufferSize = pointBufferSize(count, 3);
            } else {
                doubleBufferSize = pointBufferSize(count, 2);
            }
            DoubleBuilder doubleBuilder = BuilderCreator.createDouble(doubleBufferSize);
            double[] bbox = readPointArray(dis,doubleBuilder, info, count);
            geo.addLinePart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3]);
        }
    }

    /**
     * Each point becomes a separate point entry in geo, read with the outer info's Z and M flags.
     */
    private void processMultiPoint(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        //几何部件数量
        int nParts = dis.readInt();
        //每个部件重新设置字节序
        for (int i = 0; i < nParts; i++) {
            byte byteOrderWKB = dis.readByte();
            int byteOrder = byteOrderWKB == 0x01 ? ByteOrderValues.LITTLE_ENDIAN : ByteOrderValues.BIG_ENDIAN;
            dis.setOrder(byteOrder);

            int typeInt = dis.readInt();
            // 是否含有srid
            boolean haveSrid = (typeInt & 0x20000000) != 0;
            // 跳过srid
            if (haveSrid) {
                dis.readInt();
            }
            //Z与M在内部已经做了过滤
            processPoint(dis, geo, info);
        }
    }

    /**
     * Reads the ring count, then reads each ring as a point count followed by that many points.
     */
    private void processPolygon(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        //外圈与内圈
        int nParts = dis.readInt();
        for (int i = 0; i < nParts; i++) {
            // 多个点
            int count = dis.readInt();
            int doubleBufferSize;
            // readPointArray appends only x and y, so two doubles per point is the exact size.
            doubleBufferSize = pointBufferSize(count, 2);
            DoubleBuilder doubleBuilder = BuilderCreator.createDouble(doubleBufferSize);
            double[] bbox = readPointArray(dis,doubleBuilder, info, count);
            // The first ring is the shell, and every later ring is a hole.
            if(i==0){//外圈
                geo.addPolygonPart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3], GeoPart.RING_TYPE.outside);
            }else{//内圈
                geo.addPolygonPart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3], GeoPart.RING_TYPE.inside);
            }
        }
    }

    /**
     * One point count, then that many points, stored as a single line part.
     */
    private void processLineString(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        // 多个点
        int count = dis.readInt();
        int doubleBufferSize;
        if (info.hasZ) {
            doubleBufferSize = pointBufferSize(count, 3);
        } else {
            doubleBufferSize = pointBufferSize(count, 2);
        }
        DoubleBuilder doubleBuilder = BuilderCreator.createDouble(doubleBufferSize);
        double[] bbox = readPointArray(dis,doubleBuilder, info, count);
        geo.addLinePart(doubleBuilder, bbox[0], bbox[1], bbox[2], bbox[3]);
    }

    /**
     * The read order x, y, Z, M follows the WKB point layout; reading them out of order would
     * misplace every later value in the stream.
     */
    private void processPoint(ByteOrderDataInStream dis, GeoBuffer geo, GeometryInfo info) throws IOException {
        double x = dis.readDouble();
        double y = dis.readDouble();
        double z = Double.NaN;
        if (info.hasZ) {
            z = dis.readDouble();
        }
        // M is read and discarded to move past it. z stays NaN when there is no Z value.
        if (info.hasM) {
            dis.readDouble();
        }
        geo.addPoint(x, y, z);
    }

    /**
     * 根据点数与维度计算坐标缓冲区大小
     */
    private static int pointBufferSize(int count, int dimension) throws IOException {
        // Rejects negative counts from corrupt input, and counts whose product would overflow int.
        // With dimension 3, any count above 715827882 is refused.
        if (count < 0 || count > Integer.MAX_VALUE / dimension) {
            throw new IOException("WKB 点数不合法：" + count);
        }
        return count * dimension;
    }

    /**
     * Returns the box as {minX, minY, maxX, maxY}, the order the callers pass to addLinePart and
     * addPolygonPart.
     */
    private double[] readPointArray(ByteOrderDataInStream dis, DoubleBuilder doubleBuilder, GeometryInfo info, int length) throws IOException {
        double minX = 0.0;
        double minY = 0.0;
        double maxX = 0.0;
        double maxY = 0.0;
        // Example: points (1,5) then (3,2) give minX 1, minY 2, maxX 3, maxY 5.
        for (int i = 0; i < length; i++) {
            double x = dis.readDouble();
            double y = dis.readDouble();
            // The bbox starts from the first point. A zero-length array returns {0, 0, 0, 0}.
            if (i == 0) {
                maxX = x;
                minX = x;
                maxY = y;
                minY = y;
            }
            // These comparisons also run for the first point, where they change nothing.
            if (x > maxX)
                maxX = x;
            if (x < minX)
                minX = x;
            if (y > maxY)
                maxY = y;
            if (y < minY)
                minY = y;
            doubleBuilder.append(x);
            doubleBuilder.append(y);
            // 跳过 Z、M 值
            if (info.hasZ) {
                dis.readDouble();
            }
            if (info.hasM) {
                dis.readDouble();
            }
        }
        // The box comes only from x and y, the same values that were appended to the builder.
        return new double[]{minX, minY, maxX, maxY};
    }


}
