/*
 * Planar geometry helpers that work on raw double coordinates, with polygons passed as flat x,y
 * arrays. polyWithin combines the two main routines: it rejects containment as soon as any edge of
 * one ring meets an edge of the other through LINEINTERSECTS, and otherwise decides with
 * pointInPolygon on a single vertex of the inner ring. The other methods stand alone: Euclidean
 * length, bbox overlap, and an axis-aligned rectangle test. All methods are static and keep no
 * state, and every comparison uses exact floating equality with no tolerance.
 */
package com.gartalix.spatial.tool;

public class SimpleGISTool {

    /**
     * 计算两条线段的交点.
     *
     * @param line1StartX line1StartX
     * @param line1StartY line1StartY
     * @param line1EndX   line1EndX
     * @param line1EndY   line1EndY
     * @param line2StartX line2StartX
     * @param line2StartY line2StartY
     * @param line2EndX   line2EndX
     * @param line2EndY   line2EndY
     * @return 交点坐标（xy），无交点时返回null
     */
    public static double[] LINEINTERSECTS(double line1StartX, double line1StartY,
                                          double line1EndX, double line1EndY,
                                          double line2StartX, double line2StartY,
                                          double line2EndX, double line2EndY) {

        // Segments that share an exact endpoint return that vertex here, before any parallel test,
        // so touching collinear segments still report the shared point.
        if ((line1StartX == line2StartX && line1StartY == line2StartY) || (line1StartX == line2EndX && line1StartY == line2EndY)) {
            return new double[]{line1StartX, line1StartY};
        } else if ((line1EndX == line2StartX && line1EndY == line2StartY) || (line1EndX == line2EndX && line1EndY == line2EndY)) {
            return new double[]{line1EndX, line1EndY};
        }
        // res still holds the MAX_VALUE sentinels when the denominator is zero, so parallel or
        // collinear segments with no shared endpoint return null.
        double[] res = new double[]{Double.MAX_VALUE, Double.MAX_VALUE};
        // Cross product of the two direction vectors; it is zero exactly when the segments are
        // parallel or collinear.
        double denominator = (line2EndY - line2StartY) * (line1EndX - line1StartX) - (line2EndX - line2StartX) * (line1EndY - line1StartY);
        if (denominator == 0) {
            if (res[0] == Double.MAX_VALUE || res[1] == Double.MAX_VALUE) {
                return null;
            }
            return res;
        }
        double a = line1StartY - line2StartY;
        double b = line1StartX - line2StartX;
        double numerator1 = ((line2EndX - line2StartX) * a - (line2EndY - line2StartY) * b);
        double numerator2 = ((line1EndX - line1StartX) * a - (line1EndY - line1StartY) * b);
        // Worked example: (0,0)-(2,2) against (0,2)-(2,0) gives denominator -8 and both numerators
        // -4, so a = b = 0.5 and the result is (1,1).
        a = numerator1 / denominator;
        b = numerator2 / denominator;
        // 交点须同时落在两条线段上
        if (!(a >= 0 && a <= 1 && b >= 0 && b <= 1)) {
            return null;
        }
        res[0] = line1StartX + (a * (line1EndX - line1StartX));
        res[1] = line1StartY + (a * (line1EndY - line1StartY));
        return res;
    }

    /**
     * 判断点(px,py)是否在多边形poly包含的范围内<br>
     * 使用射线法计算（从点做一条辅助线，计算与多边形的线相交的次数，奇数在内，偶数在外）.<br>
     *
     * @param px   待计算点的x坐标
     * @param py   待计算点的y坐标
     * @param poly 多边形的点xy连续坐标（二维，每个元素为一个环）
     * @return 点与多边形顶点重合或在多边形的边上时返回true<br>
     * 其他情况，如果点在多边形内，返回true，否则false
     */
    public static boolean pointInPolygon(double px, double py, double[][] poly) {
        // One flag is shared by all rings, so crossings are counted even-odd across rings; a point
        // inside a second ring that lies within the first flips back to outside, which makes inner
        // rings act as holes.
        boolean inside = false;
        for (int polyIndex = 0; polyIndex < poly.length; polyIndex++) {
            double[] subpoly = poly[polyIndex];
            // Rings need no repeated closing vertex, because j starts at the last vertex and the
            // closing edge from the last vertex to the first is tested first.
            int length = subpoly.length / 2;

            int j = length - 1;
            for (int i = 0; i < length; j = i++) {
                double sx = subpoly[2 * i];
                double sy = subpoly[2 * i + 1];
                double tx = subpoly[2 * j];
                double ty = subpoly[2 * j + 1];
                // 点与多边形顶点重合
                if ((sx == px && sy == py) || (tx == px && ty == py)) {
                    return true;
                }
                // 点在水平边上：水平边不与射线相交，下面的判断看不到它
                if (sy == py && ty == py && (sx - px) * (tx - px) < 0) {
                    return true;
                }
                // 判断线段两端点是否在射线两侧
                // sx,sy ---- tx,ty

                if (sy < py && ty >= py || sy >= py && ty < py) {
                    // 线段上与射线 y=y0 交点的 x 坐标

                    double x = sx + (py - sy) * (tx - sx) / (ty - sy);
                    // 点在多边形的边上
                    if (x == px) {
                        return true;
                    }
                    // 射线穿过多边形的边界
                    if (x > px) {
                        // The ray runs toward positive x, so only crossings to the right of the
                        // point toggle the flag.
                        inside = !inside;
                    }
                }

            }
        }
        // With an empty array, or no crossings to the right, this stays false.
        return inside;
    }

    /**
     * 计算一个多边形（polyIn）是否被另一个多边形(polyOut)包含.
     *
     * @param polyOut 外面的多边形. polygon的支持只有外圈，无内圈,无孔,即：polygon内不支持有其他面要素.右手法则：当走在一条面要素的边线上时，你的左手所在的区域就是要素的范围.
     * @param polyIn  里面的多边形. polygon的支持只有外圈，无内圈,无孔,即：polygon内不支持有其他面要素.右手法则：当走在一条面要素的边线上时，你的左手所在的区域就是要素的范围.
     * @return True: 被包含<br/>
     * False: 未被包含.
     */
    public static boolean polyWithin(double[] polyOut, double[] polyIn) {
        // Both inputs are single rings stored as flat x,y arrays with no repeated closing vertex;
        // the else branches below wrap the last vertex back to the first.
        int lengthOut = polyOut.length / 2;
        int lengthIn = polyIn.length / 2;

        //两个多边形的相交计算
        for (int i = 0; i < lengthOut; i++) {
            double aX;
            double aY;
            double bX;
            double bY;
            if (i != (lengthOut - 1)) {
                aX = polyOut[i * 2];
                aY = polyOut[i * 2 + 1];
                bX = polyOut[i * 2 + 2];
                bY = polyOut[i * 2 + 3];
            } else {//如果是最后一个点，则边的坐标为最后一点和第一点
                aX = polyOut[i * 2];
                aY = polyOut[i * 2 + 1];
                bX = polyOut[0];
                bY = polyOut[1];
            }
            for (int j = 0; j < lengthIn; j++) {
                double cX;
                double cY;
                double dX;
                double dY;
                if (j != (lengthIn - 1)) {
                    cX = polyIn[j * 2];
                    cY = polyIn[j * 2 + 1];
                    dX = polyIn[j * 2 + 2];
                    dY = polyIn[j * 2 + 3];
                } else {//如果是最后一个点，则边的坐标为最后一点和第一点
                    cX = polyIn[j * 2];
                    cY = polyIn[j * 2 + 1];
                    dX = polyIn[0];
                    dY = polyIn[1];
                }
                // Any contact counts, including a shared vertex, so a polyIn that touches
                // polyOut's boundary is reported as not contained.
                double[] intersectPoint = LINEINTERSECTS(aX, aY, bX, bY, cX, cY, dX, dY);
                if (intersectPoint != null) {
                    return false;
                }
            }
        }
        //两个多边形的边不相交时，判断polyIn的第一个点是否在polyOut内部，以此决定是否被包含.
        double firstX = polyIn[0];
        double firstY = polyIn[1];
        // Once no edges meet, polyIn's boundary lies wholly inside or wholly outside polyOut, so
        // testing one vertex settles it.
        boolean insideOfPoly = pointInPolygon(firstX, firstY, new double[][]{polyOut});
        if (insideOfPoly) {
            return true;
        }
        return false;
    }

    /**
     * Get Length by Coordinate<br>
     *
     * @param x0 起点x坐标.
     * @param y0 起点y坐标.
     * @param x1 终点x坐标.
     * @param y1 终点y坐标.
     * @return 两点之间的距离.
     */
    public static double length(double x0, double y0, double x1, double y1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        // StrictMath.sqrt gives bit-identical results on every platform.
        return StrictMath.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * 计算两个bbox的相交bbox.
     *
     * @param bbox1 bbox1.
     * @param bbox2 bbox2.
     * @return 相交bbox. 无交集时，返回的结果也是bbox格式的（语义未处理）.
     */
    public static double[] bboxIntersect(double[] bbox1, double[] bbox2) {
        // Boxes are laid out as [minX, minY, maxX, maxY]; the overlap takes the larger minimum and
        // the smaller maximum on each axis, e.g. [0,0,4,4] with [2,1,6,3] gives [2,1,4,3].
        double geoLeftX;
        if (bbox1[0] < bbox2[0]) {
            geoLeftX = bbox2[0];
        } else {
            geoLeftX = bbox1[0];
        }
        double geoBottomY;
        if (bbox1[1] < bbox2[1]) {
            geoBottomY = bbox2[1];
        } else {
            geoBottomY = bbox1[1];
        }
        double geoRightX;
        if (bbox1[2] > bbox2[2]) {
            geoRightX = bbox2[2];
        } else {
            geoRightX = bbox1[2];
        }
        double geoTopY;
        if (bbox1[3] > bbox2[3]) {
            geoTopY = bbox2[3];
        } else {
            geoTopY = bbox1[3];
        }
        // Disjoint boxes come back inverted, e.g. [0,0,1,1] with [2,2,3,3] gives [2,2,1,1], so
        // callers must check min <= max themselves.
        return new double[]{geoLeftX, geoBottomY, geoRightX, geoTopY};
    }

    /**
     * 是否是Rectangle.
     *
     * @param leftTop     左上.
     * @param rightTop    右上.
     * @param rightBottom 右下.
     * @param leftBottom  左下.
     * @return True or False.
     */
    public static boolean isRectangle(double[] leftTop, double[] rightTop, double[] rightBottom, double[] leftBottom) {
        // Each corner is an [x, y] pair; only axis-aligned shapes pass, because shared sides need
        // exactly equal x or y, and nothing checks that the corners are distinct or ordered.
        if (leftTop[0] != leftBottom[0]) {
            return false;
        }
        if (leftTop[1] != rightTop[1]) {
            return false;
        }
        if (rightTop[0] != rightBottom[0]) {
            return false;
        }
        if (rightBottom[1] != leftBottom[1]) {
            return false;
        }
        return true;
    }

}
