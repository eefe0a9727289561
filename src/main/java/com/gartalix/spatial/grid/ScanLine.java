/*
 * Finds, for each requested level, the set of tiles a polygon covers by means of a scanline fill.
 * calculate takes rings as flat x,y arrays, which create can build from a JTS Geometry, and
 * converts each ring to whole cells of that level's resolution. It then walks every cell row
 * between the lowest and highest row, collects where the ring edges cross that row, sorts the
 * crossings and fills between each enter/exit pair. The results are "x_y" tile keys stored per
 * level in holder, which getExtents returns. Each calculate call replaces the sets for all levels.
 */
package com.gartalix.spatial.grid;

import com.gartalix.spatial.tool.SimpleGISTool;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扫描线算法算过覆盖格网 便于实现裁剪算法
 *
 */
public class ScanLine {

    Logger logger = LoggerFactory.getLogger(ScanLine.class);
    private ExecutorService executor;
    private Integer[] levels;

    /**
     * Sentinel that marks minY and maxY as not yet set in polyRingCover.
     */
    private static int INT_EMTPY = -999999999;
    /**
     * Maps each level to its tile keys. createHashMap puts an empty set per level, so getExtents
     * has an entry for each level before calculate runs.
     */
    private HashMap<Integer, Set<String>> holder = new HashMap<>();

    public HashMap<Integer, Set<String>> getExtents() {
        return holder;
    }

    private ArrayList<double[][]> features = new ArrayList<>();

    private Grid grid;

    /**
     * The levels array is kept by reference and read again on every calculate call.
     */
    public ScanLine(Integer threads, Integer[] levels, Grid grid) {
        this.grid = grid;
        this.levels = levels;
        this.createHashMap();
    }

    private void createHashMap() {
        for (int i = 0; i < levels.length; i++) {
            holder.put(levels[i], new HashSet<>());
        }
    }

    public void close() {

    }


    /**
     * 计算Polygon在各级别覆盖的格网
     *
     * @param points
     */
    public void calculate(double[][] points) {
        // Each level's set is replaced rather than merged, so a second call with another polygon
        // discards the previous result.
        for (int i = 0; i < levels.length; i++) {
            holder.put(levels[i], calculateForEachLevel(points,levels[i]));
        }
    }

    private Set calculateForEachLevel(double[][] points, Integer level) {
        return polyRingCover(points, level); //扫描线算法
    }

    /**
     * Polygon扫描算法实现
     */

    private Set<String> polyRingCover(final double[][] points, int level) {
        // Vertices become whole resolution units from the grid origin, with y counted downward
        // from maxY (up from minY in pixel grids).
        double[][] newPoly = simplify(points, level);
        double minX = 0;
        // getResolution returns a Double, so a level the grid has no resolution for throws
        // NullPointerException on unboxing here.
        double resolution = grid.getResolution(level);
        double minY = INT_EMTPY;
        double maxY = INT_EMTPY;


        // Finds the lowest and highest cell row over all rings; rows are then scanned from minY to
        // maxY inclusive, one cell at a time.
        for (int pathIndex = 0; pathIndex < newPoly.length; pathIndex++) {
            double[] subPoints = newPoly[pathIndex];
            for (int i = 0; i < subPoints.length / 2; i++) {
                double y = subPoints[i * 2 + 1];
                if (minY == INT_EMTPY) {
                    minY = y;
                }
                if (maxY == INT_EMTPY) {
                    maxY = y;
                }
                if (y >= maxY) {
                    maxY = y;
                }
                if (y < minY) {
                    minY = y;
                }
            }
        }


        // The scan row spans the full grid width in cells, so every crossing inside the grid lies
        // between 0 and maxX; a width of 360 at resolution 0.5 gives 720.
        final double maxX = (int) ((grid.getMaxX() - grid.getMinX()) / resolution);

        HashSet scanXY = new HashSet<>();

        for (double scanlineY = minY; scanlineY <= maxY; scanlineY += 1) {
            double[][] scanline = new double[][]{
                    {minX, scanlineY},
                    {maxX, scanlineY}
            };
            // Converts a cell row to a tile row by dividing by base and truncating; with base 256,
            // row 600 lands in tile row 2. Crossing x values are divided the same way below.
            final int tileY = (int) (scanlineY / grid.getBase());
            ArrayList<Double> scanlineXDoubleArray = new ArrayList<>();
            for (int pathIndex = 0; pathIndex < newPoly.length; pathIndex++) {
                double[] subPoints = newPoly[pathIndex];
                // A ring reduced to a single cell adds its x once, and only on its own row.
                if (subPoints.length <= 2) {
                    double x = (int) (subPoints[0] / grid.getBase());
                    double y = (int) (subPoints[1]);
                    if (y == scanlineY) {
                        scanlineXDoubleArray.add(x);
                    }
                } else {
                    segments:
                    for (int i = 0; i < subPoints.length / 2 - 1; i++) {

                        double point1x = subPoints[i * 2];
                        double point1y = subPoints[i * 2 + 1];
                        double point2x = subPoints[i * 2 + 2];
                        double point2y = subPoints[i * 2 + 3];

                        // Both ends lie strictly above or strictly below the row, so the edge
                        // cannot meet it.
                        if ((point1y < scanlineY && point2y < scanlineY) || (point1y > scanlineY && point2y > scanlineY)) {
                            continue;

                        }
                        // A closed ring's first vertex on the row is counted as the end of its last
                        // edge, so here it counts again only as a peak or valley.
                        if (i == 0 && point1y == scanlineY && point2y != scanlineY
                                && subPoints[subPoints.length - 2] == point1x && subPoints[subPoints.length - 1] == point1y
                                && subPoints[subPoints.length - 3] != scanlineY
                                && (scanlineY - subPoints[subPoints.length - 3] > 0) != (scanlineY - point2y > 0)) {
                            continue;
                        }
                        //增加关于两个端点相交的处理（就找去掉所有的重复点，只保留起点和终点）
                        if (point2y == scanlineY) {
                            double x = (int) (point2x / grid.getBase());
                            scanlineXDoubleArray.add(x);

                            double pointNext1x, pointNext1y, pointNext2x, pointNext2y;

                            //如果点相邻且共线，跳过
                            do {
                                i++;
                                // The run of on-row edges has reached the ring's last segment, so
                                // the rest of the ring is left to the closing-edge step.
                                if (i == (subPoints.length / 2 - 1)) {
                                    continue segments;
                                }
                                pointNext1x = subPoints[i * 2];
                                pointNext1y = subPoints[i * 2 + 1];
                                pointNext2x = 0;

                                try{
                                    pointNext2x = subPoints[i * 2 + 2];
                                }//如果不相交，超出界限则非法
                                catch (Exception e){
                                    logger.warn("扫描线异常",e);
                                }
                                pointNext2y = subPoints[i * 2 + 3];

                            } while (pointNext1y == pointNext2y && pointNext2y == scanlineY);

                            // If the edges before and after the run lie on the same side of the
                            // row, the run is a peak or a valley. The run's end x is then added,
                            // so this pair fills from the run's start to its end and the
                            // enter/exit pairing stays even. If the edges lie on opposite sides,
                            // only the start x counts as one crossing. After continue, the for
                            // loop's i++ also skips the edge that leaves the run, because its
                            // start on the row was already counted.
                            boolean point1Side = (scanlineY - point1y) > 0;
                            boolean nextSide = (scanlineY - pointNext2y) > 0;
                            if (point1Side == nextSide) {
                                double xNext = (int) (pointNext1x / grid.getBase());

                                scanlineXDoubleArray.add(xNext);
                            }
                            continue;
                        }

                        //判断扫描线与边的交点
                        double[] intersection = SimpleGISTool.LINEINTERSECTS(
                                scanline[0][0], scanline[0][1],
                                scanline[1][0], scanline[1][1],
                                point1x, point1y,
                                point2x, point2y
                        );


                        //如果两条直线相交
                        if (intersection != null) {
                            // A null result from LINEINTERSECTS adds nothing; the crossing x,
                            // already in cells, is divided by base and truncated like the vertex x
                            // values.
                            double x = (int) (intersection[0] / grid.getBase());
                            scanlineXDoubleArray.add(x);
                        }

                    }

                    //最后收尾相交的部分
                    double point1x = subPoints[subPoints.length - 2];
                    // The closing edge runs from the last vertex back to the first, so a ring
                    // whose last point differs from its first is still closed. When both ends lie
                    // on the same side of the row, continue moves on to the next ring.
                    double point1y = subPoints[subPoints.length - 1];
                    double point2x = subPoints[0];
                    double point2y = subPoints[1];
                    if ((point1y < scanlineY && point2y < scanlineY) || (point1y > scanlineY && point2y > scanlineY)) {
                        continue;
                    }

                    double[] intersection = SimpleGISTool.LINEINTERSECTS(
                            scanline[0][0], scanline[0][1],
                            scanline[1][0], scanline[1][1],
                            point1x, point1y,
                            point2x, point2y
                    );

                    if (intersection != null) {
                        double x = (int) (intersection[0] / grid.getBase());
                        scanlineXDoubleArray.add(x);
                    }
                }
            }

            // Sorted ascending, so the crossings pair up as enter and then exit from left to
            // right.
            Collections.sort(scanlineXDoubleArray, new Comparator<Double>() {
                public int compare(Double o1, Double o2) {
                    return o1.compareTo(o2);
                }
            });

            for (int intersectionsIndex = 0; intersectionsIndex < scanlineXDoubleArray.size(); intersectionsIndex++) {
                // An even index enters and the next index exits, and every tile from enter to exit
                // inclusive is added; a trailing unpaired crossing fills only its own tile.
                // Example: crossings 3, 7, 9 and 12 on tile row 5 add 3_5 to 7_5 and 9_5 to 12_5.
                if (intersectionsIndex % 2 == 0) {
                    double intersectionXEnter = scanlineXDoubleArray.get(intersectionsIndex);
                    double intersectionXExit = intersectionXEnter;
                    if (intersectionsIndex < (scanlineXDoubleArray.size() - 1)) {
                        intersectionXExit = scanlineXDoubleArray.get(intersectionsIndex + 1);
                    }
                    int exitX = (int) (intersectionXExit);
                    int enterX = (int) intersectionXEnter;

                    for (int _x = enterX; _x <= exitX; _x++) {
                        // Several cell rows share one tile row, so the set collapses keys that
                        // repeat across those rows.
                        String key = _x + "_" + tileY;
                        scanXY.add(key);
                    }
                }
            }
        }
        return scanXY;
    }

    /**
     * Packs low into bits 0 to 31 and high into bits 32 to 63; the mask on low keeps a negative
     * int from filling the high half with ones.
     */
    private static long twoInt2Long(int low, int high) {
        return (long)low & 0xffffffffL
                | (  (long)high << 32 ) & 0xffffffff00000000L ;
    }

    /**
     * Reverses twoInt2Long: ret[0] takes the low 32 bits and ret[1] the high 32 bits.
     */
    public static int[] long2Ints(long val){
        int[] ret = new int[2];
        ret[0] = (int)(0xffffffffL&val);
        ret[1] = (int)((0xffffffff00000000L & val)>>32);
        return ret;
    }


    /**
     * Converts each ring to cell units: x = (int)((x - minX) / resolution) and y = (int)((maxY -
     * y) / resolution), or (int)((y - minY) / resolution) in pixel grids, whose rows count up from
     * minY. A vertex in the same cell as the one before is dropped. With minX -180 and
     * resolution 0.5, x -179.3 gives 1. The cast truncates toward zero.
     */
    private double[][] simplify(double[][] points, int level) {
        double[][] newPoly = new double[points.length][];
        double resolution = grid.getResolution(level);

        for (int index = 0; index < newPoly.length; index++) {
            double[] doubleArr = points[index];
            // The pair {-1, -1} marks that no vertex of this ring has been kept yet.
            double[] parent = new double[]{-1, -1};
            DoubleBuffer buffer = DoubleBuffer.allocate(doubleArr.length);

            for (int i = 0; i < doubleArr.length / 2; i++) {
                double x = doubleArr[i * 2];
                double y = doubleArr[i * 2 + 1];
                double _x = (int) ((x - grid.getMinX()) / resolution);
                double _y = (int) ((grid.getUnit() == Constants.GRID_UNIT.pixel ? y - grid.getMinY() : grid.getMaxY() - y) / resolution);
                if (parent[0] == -1 && parent[1] == -1) {
                    parent[0] = _x;
                    parent[1] = _y;
                    buffer.put(_x);
                    buffer.put(_y);
                } else if (parent[0] != _x || parent[1] != _y) {
                    parent[0] = _x;
                    parent[1] = _y;
                    buffer.put(_x);
                    buffer.put(_y);
                }
            }
            // The buffer was sized to the input length as an upper bound; flip sets the limit to
            // the number of values actually kept, which sizes the result.
            buffer.flip();
            double[] newCoordinates = new double[buffer.limit()];

            buffer.get(newCoordinates, 0, newCoordinates.length);
            newPoly[index] = newCoordinates;
        }


        return newPoly;
    }

    /**
     * Builds one flat x,y array per part from getNumGeometries, holding in order every coordinate
     * that the part's getCoordinates returns; a single polygon gives one array.
     */
    public static double[][] create(Geometry geom) throws Exception {

        int length = geom.getNumGeometries();
        double[][] darr = new double[length][];
        for (int i = 0; i < length; i++) {
            Geometry sub = geom.getGeometryN(i);

            Coordinate[] cc = sub.getCoordinates();
            int cclength = cc.length;
            double[] subArr = new double[cclength * 2];
            for (int j = 0; j < cclength; j++) {
                Coordinate c = sub.getCoordinates()[j];
                subArr[j * 2] = c.x;
                subArr[j * 2 + 1] = c.y;
            }
            darr[i] = subArr;
        }

        return darr;
    }

}
