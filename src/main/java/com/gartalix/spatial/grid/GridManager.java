/*
 * Holds a registry of QuadtreeGrid instances, filled once when the class loads: every class in the
 * impl.quadtreegrid package that carries @GridName is instantiated and stored under its annotation
 * name. Lookups by enum build that name as type_unit_base, and a missing name throws
 * RuntimeException. A request with a custom origin and resolutions gets a separate instance of the
 * same class. That instance is configured and cached in the same map under a key that also encodes
 * the origin and resolutions, so repeated requests return one shared instance.
 */
package com.gartalix.spatial.grid;

import com.gartalix.commons.util.PackageUtil;
import com.gartalix.spatial.grid.impl.GridName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取格网实例工厂
 */
public class GridManager {



    // Synchronized on itself, the lock the puts hold, so reads on other threads see no half-done put.
    private static Map<String, QuadtreeGrid> QUADTREE_MAP = Collections.synchronizedMap(new HashMap<>());
    private static String SCAN_PACKAGE = "com.gartalix.spatial.grid.impl.quadtreegrid";

    static {
        //做类扫描工作
        Set<Class<?>> gridClassSet = null;
        try {
            // Each found class needs a no-arg constructor for newInstance and must implement
            // QuadtreeGrid for the cast; two classes with the same name leave the later one in the
            // map.
            gridClassSet = PackageUtil.findClassAnnotation(SCAN_PACKAGE, GridName.class);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        gridClassSet.forEach(gridClass -> {
            try {
                GridName gridName = gridClass.getAnnotation(GridName.class);
                String name = gridName.name();
                QuadtreeGrid grid = (QuadtreeGrid) (gridClass.newInstance());
                QUADTREE_MAP.put(name, grid);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    public static QuadtreeGrid getQuadtreeGrid(Constants.GRID_UNIT unit, Constants.GRID_BASE base, Constants.GRID_TYPE type) {
        // For example tdt, meter, base256 gives "tdt_meter_base256", which must equal the
        // @GridName name of some scanned class.
        String gridBeanName = type.name() + "_" + unit.name() + "_" + base.name();
        QuadtreeGrid grid = QUADTREE_MAP.get(gridBeanName);
        if (grid == null) {
            throw new RuntimeException("没有找到格网为" + gridBeanName);
        }
        return grid;
    }
    public static QuadtreeGrid getQuadtreeGrid(Constants.GRID_UNIT unit, Constants.GRID_BASE base, Constants.GRID_TYPE type,int[] origin, double[] resolutions) {
        String gridBeanName = type.name() + "_" + unit.name() + "_" + base.name();
        // If either array is missing, this returns the registered grid and ignores the other
        // array.
        if(origin == null || resolutions == null){
            QuadtreeGrid grid = QUADTREE_MAP.get(gridBeanName);
            if (grid == null) {
                throw new RuntimeException("没有找到格网为" + gridBeanName);
            }
            return grid;
        }else{
            return getQuadtreeGrid(gridBeanName,origin,resolutions);
        }
    }

    public static QuadtreeGrid getQuadtreeGrid(String gridBeanName) {
        QuadtreeGrid grid = QUADTREE_MAP.get(gridBeanName);
        if (grid == null) {
            throw new RuntimeException("没有找到格网为" + gridBeanName);
        }
        return grid;
    }

    public static QuadtreeGrid getQuadtreeGrid(String gridBeanName,int[] origin, double[] resolutions) {

        // 如果原点信息和分辨率都为空
        if(origin == null && resolutions == null){
            return getQuadtreeGrid(gridBeanName);
        }

        int minX = origin[0];
        int maxY = origin[1];
        //计算每个原点和分辨率构成KEY
        String key = getGridKey(gridBeanName, origin, resolutions);
        // 先在当前缓存中查找
        QuadtreeGrid grid = QUADTREE_MAP.get(key);
        if(grid == null){
            QuadtreeGrid gridBean = QUADTREE_MAP.get(gridBeanName);
            if (gridBean == null) {
                throw new RuntimeException("没有找到格网为" + gridBeanName);
            }
            try {
                // A fresh instance of the registered grid's class, so the shared base grid keeps
                // its default origin and resolutions.
                grid = gridBean.getClass().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            grid.setMinX(minX);
            grid.setMaxY(maxY);
            // After the origin, since GVTileMeter512 derives its other bounds from it here.
            grid.setResolutions(resolutions);
            synchronized (QUADTREE_MAP){
                QUADTREE_MAP.put(key,grid);
            }
        }

        return grid;

    }

    /**
     * Example: "esri_meter_base512" with origin {-100, 200} and resolutions {2.0, 1.0} gives
     * "esri_meter_base512_-100_200_2.0,1.0". Equal origins and resolutions give the same key, and
     * so the same cached grid.
     */
    public static String getGridKey(String gridBeanName,int[] origin, double[] resolutions) {
        int minX = origin[0];
        int maxY = origin[1];
        StringBuilder keyBuilder = new StringBuilder(gridBeanName);
        keyBuilder.append("_");
        keyBuilder.append(minX);
        keyBuilder.append("_");
        keyBuilder.append(maxY);
        keyBuilder.append("_");
        keyBuilder.append(StringUtils.join(resolutions,','));
        return keyBuilder.toString();
    }

    public static void main(String[] args) {
        // Prints the WKT of the level 3 extent at r 3, c 0 of the esri degree base512 grid.
        QuadtreeGrid grid = getQuadtreeGrid(Constants.GRID_UNIT.degree, Constants.GRID_BASE.base512, Constants.GRID_TYPE.esri);
        System.out.print(grid.getExtent(3, 3, 0).getWkt());
    }
}
