/*
 * Tests the quadtree grids and how they are found. GridManager looks grids up by annotated name or
 * by unit, base and type, and caches configured copies. PackageUtil discovers the annotated grid
 * classes, including from a jar loaded by a separate class loader. Other tests trace tile keys,
 * bounding-box covers, polygon ring covers through a private method, the fitting begin level, and
 * the geometry and children a GridExtent produces.
 */
package com.gartalix.spatial.grid;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.commons.util.PackageUtil;
import com.gartalix.spatial.grid.extent.Extent;
import com.gartalix.spatial.grid.extent.GridExtent;
import com.gartalix.spatial.grid.extent.impl.ExtentImpl;
import com.gartalix.spatial.grid.impl.GridName;
import com.gartalix.spatial.grid.impl.QuadtreeImpl;
import com.gartalix.spatial.grid.impl.quadtreegrid.EsriDegree256;
import com.gartalix.spatial.grid.impl.quadtreegrid.EsriDegree512;
import com.gartalix.spatial.grid.impl.quadtreegrid.EsriDegrees256;
import com.gartalix.spatial.grid.impl.quadtreegrid.EsriDegrees512;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

class QuadtreeGridTest {

    static final String PKG = "com.gartalix.spatial.grid.impl.quadtreegrid";
    // tdt and esri in degree(s) and meter(s) at base 256 and 512, and the two gvtile grids
    static final int GRIDS = 18;

    @Test
    void managerFindsEveryGridByNameAndByUnitBaseType() throws Exception {
        // Each class found by the annotation scan must be exactly the class that GridManager
        // returns for its name.
        Set<Class<?>> grids = PackageUtil.findClassAnnotation(PKG, GridName.class);
        assertEquals(GRIDS, grids.size());
        for (Class<?> grid : grids)
            assertSame(grid, GridManager.getQuadtreeGrid(grid.getAnnotation(GridName.class).name()).getClass());
        // Every type and base combination must have a meter grid named type_meter_base, such as
        // tdt_meter_base256.
        for (Constants.GRID_TYPE type : Constants.GRID_TYPE.values())
            for (Constants.GRID_BASE base : Constants.GRID_BASE.values())
                assertEquals(type + "_meter_" + base, GridManager.getQuadtreeGrid(Constants.GRID_UNIT.meter, base, type).getClass()
                        .getAnnotation(GridName.class).name());
        assertThrows(RuntimeException.class, () -> GridManager.getQuadtreeGrid("no_such_grid"));
        // No tdt grid exists in pixel units, so the lookup by unit, base and type throws as well.
        assertThrows(RuntimeException.class,
                () -> GridManager.getQuadtreeGrid(Constants.GRID_UNIT.pixel, Constants.GRID_BASE.base256, Constants.GRID_TYPE.tdt));
    }

    @Test
    void configuredCopyIsCachedPerKeyAndLeavesThePrototype() {
        QuadtreeGrid proto = GridManager.getQuadtreeGrid("gvtile_meter_base512");
        // An origin with resolutions gives a configured copy; the same arguments return the cached
        // instance, while origin x 0 below gives another grid whose minX is 0.
        QuadtreeGrid copy = GridManager.getQuadtreeGrid("gvtile_meter_base512", new int[] { 1000, 2000 }, new double[] { 8, 4, 2 });
        assertSame(copy, GridManager.getQuadtreeGrid("gvtile_meter_base512", new int[] { 1000, 2000 }, new double[] { 8, 4, 2 }));
        assertEquals(0, GridManager.getQuadtreeGrid("gvtile_meter_base512", new int[] { 0, 2000 }, new double[] { 8, 4, 2 }).getMinX());
        // The level-1 resolution is the second value given, 4.
        assertEquals(4.0, copy.getResolution(1));
        // one level-0 tile of 512 * 8 m hangs from the origin (1000, 2000)
        assertEquals("1000.0,-2096.0,5096.0,2000.0", copy.getBBox());
        // At level 1 the tiles are 512 * 4 = 2048 m: x 3100 to 3200 is column (3100 - 1000) / 2048
        // = 1, and y 1000 and -1000 fall in rows 0 and 1 below 2000.
        assertEquals(Arrays.asList("1_1_0", "1_1_1"), keys(copy.getGridExtentsByBBox(1, 3100, -1000, 3200, 1000)));
        // The prototype keeps its own box, so making the configured copy did not change it.
        assertEquals("0.0,0.0,4.6E7,9900000.0", proto.getBBox());
    }

    static List<String> keys(List<GridExtent> extents) {
        return extents.stream().map(GridExtent::getKey).collect(Collectors.toList());
    }

    @Test
    void tdtDegree256Tiles() {
        QuadtreeGrid grid = GridManager.getQuadtreeGrid(Constants.GRID_UNIT.degree, Constants.GRID_BASE.base256, Constants.GRID_TYPE.tdt);
        // level 1 tiles span 180 degrees, so level 3 tiles span 45: (116.4, 39.9) lies in column 6, row 1
        GridExtent tile = grid.getPointToTile(116.4, 39.9, 3);
        assertEquals("3_6_1", tile.getKey());
        assertEquals("6_1_3", grid.getPointToTileString(116.4, 39.9, 3));
        // Looking up the key gives an equal extent, while a key with only two fields is rejected.
        assertEquals(tile, grid.getGridExtentByKey("3_6_1"));
        assertThrows(RuntimeException.class, () -> grid.getGridExtentByKey("3_6"));
        // Box x 100 to 150 spans columns (100 + 180) / 45 = 6 and 7, and box y 50 to 10 spans rows
        // 0 and 1; keys come row by row.
        assertEquals(Arrays.asList("3_6_0", "3_7_0", "3_6_1", "3_7_1"), keys(grid.getGridExtentsByBBox(3, 100, 10, 150, 50)));
        // the whole world is the two level-1 tiles
        assertEquals(Arrays.asList("1_0_0", "1_1_0"), keys(grid.getGridExtentsByBBox(1, -180, -90, 180, 90)));
        // a 50-degree box still fits one 90-degree tile of level 2, not one of level 3
        assertEquals(2, grid.getFitableBeginLevel(new double[] { 100, 10, 150, 50 }));
        // A box whose min x is above its max x gives -1.
        assertEquals(-1, grid.getFitableBeginLevel(new double[] { 150, 10, 100, 50 }));
        assertEquals("cgcs2000Degree", grid.getProj().getName());
        assertEquals("webMerc", GridManager.getQuadtreeGrid("tdt_meter_base256").getProj().getName());
    }

    @Test
    void esriGridsTakeTheOriginAndResolutionsTheyAreBuiltWith() {
        // Two levels: level 0 at 1 degree per pixel and level 1 at 0.5.
        double[] res = { 1, 0.5 };
        for (QuadtreeGrid grid : new QuadtreeGrid[] { new EsriDegree256(-200, 100, res), new EsriDegrees256(-200, 100, res),
                new EsriDegree512(-200, 100, res), new EsriDegrees512(-200, 100, res) }) {
            // level 1 tiles are base * 0.5 degrees wide, hanging from (-200, 100)
            double side = grid.getBaseTileSize() * 0.5;
            // For base 256 the side is 128, so tile (1, 0) spans x -72 to 56 and y -28 to 100.
            assertArrayEquals(new double[] { -200 + side, 100 - side, -200 + 2 * side, 100 }, grid.getGridExtent(1, 1, 0).bbox());
        }
    }

    @Test
    void polygonCoverCountsAVertexOnTheScanlineOnceAndSortsManyCrossings() throws Exception {
        QuadtreeGrid grid = GridManager.getQuadtreeGrid("tdt_degree_base256");
        // polyRingCover is private, so it is reached by reflection; it takes rings as coordinate
        // arrays plus a level, and its result is read by tiles as column-row pairs packed into
        // longs.
        Method cover = QuadtreeImpl.class.getDeclaredMethod("polyRingCover", double[][].class, int.class);
        cover.setAccessible(true);
        // a U whose left side bends at (-2 30); 45-degree tiles: the gap between the arms (column 5)
        // is covered only in row 3, by the base
        Geometry u = new WKTReader().read("POLYGON((0 -80, 110 -80, 110 80, 100 80, 100 -70, 10 -70, 10 80, 0 80, -2 30, 0 -80))");
        // At 45 degrees, column 3 (-45 to 0) is reached only by the bend at x -2, column 4 holds
        // the left arm and column 6 the right arm.
        assertEquals(new TreeSet<>(Arrays.asList("3_0", "3_1", "3_2", "3_3", "4_0", "4_1", "4_2", "4_3", "5_3", "6_0", "6_1", "6_2", "6_3")),
                tiles(cover.invoke(grid, QuadtreeImpl.create(u), 3)));
        // a meander whose 32 vertical edges cross each row between 10 and -10 degrees in these
        // 90-degree columns, many of them equal
        int[] columns = { 1, 2, 1, 1, 2, 1, 0, 0, 0, 2, 1, 0, 1, 2, 2, 2, 0, 0, 1, 1, 2, 1, 2, 1, 0, 1, 2, 2, 0, 1, 2, 1 };
        // Each vertical edge adds two points, (x, y) and (x, -y), as 4 doubles; y alternates
        // between 10 and -10, so the edges run down and up in turn, joined by horizontal steps.
        double[] ring = new double[columns.length * 4];
        for (int i = 0; i < columns.length; i++) {
            // Column 0, 1 or 2 maps to x -135, -45 or 45, the middle of each 90-degree column at
            // level 2.
            double x = -135 + 90 * columns[i], y = i % 2 == 0 ? 10 : -10;
            System.arraycopy(new double[] { x, y, x, -y }, 0, ring, i * 4, 4);
        }
        // The meander spans y -10 to 10, so it reaches rows 0 and 1 in each of the three columns.
        assertEquals(new TreeSet<>(Arrays.asList("0_0", "0_1", "1_0", "1_1", "2_0", "2_1")), tiles(cover.invoke(grid, new double[][] { ring }, 2)));
    }

    static Set<String> tiles(Object columnRowLongs) {
        // Unpacks each long with ScanLine.long2Ints into a sorted set of column_row strings.
        return ((Set<?>) columnRowLongs).stream().map(l -> ScanLine.long2Ints((Long) l))
                .map(xy -> xy[0] + "_" + xy[1]).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void gridExtentBufferDownChildrenKeyWkt() throws Exception {
        // Tile 3_6_1 covers x 90 to 135 and y 0 to 45.
        GridExtent tile = GridManager.getQuadtreeGrid("tdt_degree_base256").getGridExtent(3, 6, 1);
        // 10 % of a 45-degree side
        assertArrayEquals(new double[] { 85.5, -4.5, 139.5, 49.5 }, tile.getExtentByBuffer(10).bbox(), 1e-9);
        // itself, its 4 children and their 16: 21 distinct tiles of levels 3 to 5 inside it
        GridExtent[] down = tile.getDown(2);
        // The first element is the tile instance itself, not a copy.
        assertSame(tile, down[0]);
        assertEquals(21, down.length);
        assertEquals(21, Arrays.stream(down).filter(e -> e.getLevel() <= 5 && inside(e, tile)).map(GridExtent::getKey).distinct().count());
        GridExtent[] children = tile.getChildren();
        assertEquals(4, Arrays.stream(children).filter(e -> e.getLevel() == 4 && inside(e, tile)).map(GridExtent::getKey).distinct().count());
        // toJSON gives only the key.
        assertEquals("3_6_1", tile.toJSON());
        Geometry polygon = new WKTReader().read(tile.getWkt());
        // The WKT polygon is the tile square, 45 by 45 degrees.
        assertEquals(45 * 45, polygon.getArea(), 1e-9);
        assertEquals(new Envelope(90, 135, 0, 45), polygon.getEnvelopeInternal());
        Extent.Extent4Point c = tile.getBBoxCoordinates();
        // The corners are left_top x 90, right_top y 45, right_bottom x 135 and left_bottom y 0.
        assertArrayEquals(new double[] { 90, 45, 135, 0 }, new double[] { c.left_top.x, c.right_top.y, c.right_bottom.x, c.left_bottom.y });
        // getBBOX passed back into ExtentImpl must give the same box.
        assertArrayEquals(tile.bbox(), new ExtentImpl(tile.getBBOX()).bbox());
    }

    static boolean inside(Extent e, Extent t) {
        // True when e lies within t on all four sides, borders included.
        return e.getLeft() >= t.getLeft() && e.getRight() <= t.getRight() && e.getBottom() >= t.getBottom() && e.getTop() <= t.getTop();
    }

    @Test
    void packageUtilFindsGridsInAJar(@TempDir Path dir) throws Exception {
        // The compiled classes are walked as a directory tree below com/gartalix/spatial/grid and
        // copied into a temporary jar.
        Path classes = Paths.get(GridName.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path jar = dir.resolve("grids.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             Stream<Path> files = Files.walk(classes.resolve("com/gartalix/spatial/grid"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                boolean isDir = Files.isDirectory(file);
                // Entry names use forward slashes even where the file system uses backslashes, and
                // directory entries end in a slash.
                out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/') + (isDir ? "/" : "")));
                if (!isDir)
                    Files.copy(file, out);
            }
        }
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        // The parent is the platform loader, so the grid classes cannot come from the test class
        // path and must be loaded from the jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, ClassLoader.getPlatformClassLoader())) {
            // The context loader is switched to the jar loader for the lookups and restored in
            // finally, so later tests see the old one.
            Thread.currentThread().setContextClassLoader(loader);
            // The annotation must be the jar loader's own GridName class, which is a different
            // class from the test's GridName.
            Class<? extends Annotation> gridName = loader.loadClass(GridName.class.getName()).asSubclass(Annotation.class);
            Set<Class<?>> found = PackageUtil.findClassAnnotation(PKG, gridName);
            assertEquals(GRIDS, found.size());
            // Every class found must come from the jar loader.
            found.forEach(c -> assertSame(loader, c.getClassLoader()));
            // Searching by the jar loader's QuadtreeGrid interface must find the same classes.
            assertEquals(found, PackageUtil.findClassByInterface(new String[] { PKG }, loader.loadClass(QuadtreeGrid.class.getName())));
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
    }
}
