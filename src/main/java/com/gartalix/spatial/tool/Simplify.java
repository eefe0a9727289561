/*
 * Thins polylines stored as flat x,y DoubleBuilder sequences, either by a radial-distance pass or
 * by Douglas-Peucker recursion. Both compare squared distances against sqTolerance, so a caller
 * wanting tolerance 2 passes 4. simplifyDouglasPeucker writes the two endpoints itself and lets
 * simplifyDPStep append the kept interior points between them in order, measuring each point
 * against its chord with getSqSegDist. Each call builds a new DoubleBuilder and only reads from
 * the input.
 */
package com.gartalix.spatial.tool;

import com.gartalix.commons.util.BuilderCreator;
import com.gartalix.commons.util.DoubleBuilder;

/**
 * 第一种方法简单的数将每个点都与所选的容差设置进行比较。如果点彼此非常接近，则将删除它们中的一些。这种方法适用于像标绘路由这样密集的数据，并且通常会删除非常多的点，这可能会减少数据渲染的噪音。
 * 第二种，Douglas-Peucker算法，是一种递归方法，它会经一部分点与连接起始点和终点的直线间的距离与所选容差相比较。如果其在容差以下，则删除其间的所有点。否则向起始点和终点之间的点递归。
 */

public class Simplify {


    /**
     * 两点之间距离的平方.
     *
     * @param px 第一个点的X坐标.
     * @param py 第一个点的Y坐标.
     * @param qx 第二个点的X坐标.
     * @param qy 第二个点的Y坐标.
     * @return 两点之间距离的平方.
     */
    static double getSqDist(double px, double py, double qx, double qy) {
        double dx = px - qx;
        double dy = py - qy;
        return dx * dx + dy * dy;
    }

    /**
     * 径向距离.
     *
     * @param points      点集.
     * @param sqTolerance sqTolerance.
     * @return newPoints
     */
    public static DoubleBuilder simplifyRadialDist(DoubleBuilder points, double sqTolerance) {
        // At least one point is required, since the first point is read and kept unconditionally.
        DoubleBuilder newPoints = BuilderCreator.createDouble();
        double prevPointX = points.get(0);
        double prevPointY = points.get(1);
        newPoints.append(prevPointX).append(prevPointY);
        // -99999 marks that the loop never ran, so a single-point input is not appended a second
        // time after the loop.
        double pointX = -99999;
        double pointY = -99999;
        int len = points.size() / 2;
        // Example with sqTolerance 4 and points (0,0),(1,0),(2,0): (1,0) is within 1 of both
        // neighbours and is dropped; (2,0) is exactly 4 from both (0,0) and the first point, so
        // the loop drops it and the step after the loop appends it, giving (0,0),(2,0).
        for (int i = 1; i < len; i++) {
            pointX = points.get(i * 2);
            pointY = points.get(i * 2 + 1);
            if (getSqDist(pointX, pointY, prevPointX, prevPointY) > sqTolerance) {
                newPoints.append(pointX);
                newPoints.append(pointY);
                prevPointX = pointX;
                prevPointY = pointY;
            } else {
                // A point close to the last kept point is still kept if it is far from the next
                // point; for the final point, "next" is the first point, as if the line were a
                // ring.
                double nextX = -99999;
                double nextY = -99999;
                if (i != len - 1) {
                    nextX = points.get(i * 2 + 2);
                    nextY = points.get(i * 2 + 3);
                } else {
                    nextX = points.get(0);
                    nextY = points.get(1);
                }
                if (getSqDist(pointX, pointY, nextX, nextY) > sqTolerance) {
                    newPoints.append(pointX);
                    newPoints.append(pointY);
                    prevPointX = pointX;
                    prevPointY = pointY;
                }
            }
        }
        // The last input point is appended unless it is the last kept point itself.
        if (prevPointX != pointX || prevPointY != pointY) {
            if (pointX != -99999 || pointY != -99999) {
                newPoints.append(pointX);
                newPoints.append(pointY);
            }
        }
        return newPoints;
    }


    /**
     * 道格拉斯-普克(Douglas-Peucker)算法.
     *
     * @param points      点集.
     * @param sqTolerance sqTolerance.
     * @return simplified
     */
    public static DoubleBuilder simplifyDouglasPeucker(DoubleBuilder points, double sqTolerance) {
        // points = [x0,y0,x1,y1,xn,yn]
        int last = (points.size() / 2) - 1;
        // At least one point is needed; the endpoints are added outside the recursion, so the
        // output runs first point, kept interior points, last point.
        DoubleBuilder simplified = BuilderCreator.createDouble();
        simplified.append(points.get(0)).append(points.get(1));
        simplifyDPStep(points, 0, last, sqTolerance, simplified);
        simplified.append(points.get(last * 2)).append(points.get(last * 2 + 1));
        return simplified;
    }

    /**
     * stepwise simplification.
     */
    static void simplifyDPStep(DoubleBuilder points,
                               int first, int last,
                               double sqTolerance, DoubleBuilder simplified) {
        // Starting the maximum at the tolerance means index is only set by a point strictly
        // farther from the chord than the tolerance.
        double maxSqDist = sqTolerance;
        int index = 0;
        for (int i = first + 1; i < last; i++) {
            double sqDist = getSqSegDist(points.get(i * 2), points.get(i * 2 + 1),
                    points.get(first * 2), points.get(first * 2 + 1)
                    , points.get(last * 2), points.get(last * 2 + 1));
            if (sqDist > maxSqDist) {
                index = i;
                maxSqDist = sqDist;
            }
        }
        if (maxSqDist > sqTolerance) {
            // Recursion runs only when a sub-range has interior points; the left half is appended
            // before index and the right half after it, which keeps the original order.
            if (index - first > 1) {
                simplifyDPStep(points, first, index, sqTolerance, simplified);
            }
            simplified.append(points.get(index * 2));
            simplified.append(points.get(index * 2 + 1));
            if (last - index > 1) {
                simplifyDPStep(points, index, last, sqTolerance, simplified);
            }
        }
    }

    /**
     * Segment distance.
     * 计算点到线段距离的平方
     *
     * @param pX  参考点x坐标.
     * @param pY  参考点y坐标.
     * @param p1X 线段起点x坐标.
     * @param p1Y 线段起点y坐标.
     * @param p2X 线段终点x坐标.
     * @param p2Y 线段终点y坐标.
     * @return double.
     */
    static double getSqSegDist(double pX, double pY,
                               double p1X, double p1Y,
                               double p2X, double p2Y) {
        // t is the point's projection onto the segment as a fraction of its length, clamped to the
        // endpoints; e.g. point (1,1) on segment (0,0)-(2,0) gives t = 0.5, nearest point (1,0)
        // and result 1.
        double x = p1X;
        double y = p1Y;
        double dx = p2X - x;
        double dy = p2Y - y;
        // A zero-length segment skips the projection and returns the squared distance to p1.
        if (dx != 0 || dy != 0) {
            double t = ((pX - x) * dx + (pY - y) * dy) / (dx * dx + dy * dy);
            if (t > 1) {
                x = p2X;
                y = p2Y;
            } else if (t > 0) {
                x += dx * t;
                y += dy * t;
            }
        }
        dx = pX - x;
        dy = pY - y;
        return dx * dx + dy * dy;
    }
}
