/*
 * A grid defined by a caller-given list of levels and resolutions. The constructor sets the bounds
 * from an origin and an optional end point, then indexes the levels by number so getResolution can
 * answer per level. beginLevel and maxLevel come from the lowest and highest level in the list.
 */
package com.gartalix.spatial.grid;

import com.gartalix.spatial.Point;
import com.gartalix.spatial.grid.impl.AbstractGrid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomGrid extends AbstractGrid {

    Point originPoint;
    Map<Integer,Lod> levels = new HashMap<>();

    /**
     * @param unit 单位:经纬度或米或像素
     * @param originPoint 起点
     */
    public CustomGrid(int base, Constants.GRID_UNIT unit , List<Lod> lods, Point originPoint,Point endPoint){
        this.unit = unit;
        this.base = base;
        this.originPoint = originPoint;
        // Pixel grids take the origin as the min corner, cast to int, and the end as the max
        // corner; other units take the origin as the top-left corner, so the end supplies maxX and
        // minY.
        if(unit == Constants.GRID_UNIT.pixel){
            minX = (int)originPoint.x;
            minY = (int)originPoint.y;
            if(endPoint != null){
                maxX = endPoint.x;
                maxY = endPoint.y;
            }
        }else{
           minX = originPoint.x;
           maxY = originPoint.y;
           if(endPoint != null){
               maxX = endPoint.x;
               minY = endPoint.y;
           }
        }

        _init(lods);
    }

    private void _init(List<Lod> lods) {
        // Sorts the caller's own list in place. An empty list fails at get(0), and a repeated
        // level keeps the later entry in the map.
        lods.sort((o1,o2)->o1.getLevel()-o2.getLevel());
        beginLevel = lods.get(0).getLevel();
        maxLevel = lods.get(lods.size()-1).getLevel();
        lods.stream().forEach(lod -> levels.put(lod.getLevel(),lod));
    }

    @Override
    public Double getResolution(int level) {
        Lod lod = levels.get(level);
        if(lod == null){
            return null;
        }
        return lod.getResolution();
    }
}
