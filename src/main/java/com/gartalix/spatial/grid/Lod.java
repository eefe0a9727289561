/*
 * A custom tile level paired with its resolution; CustomGrid sorts a list of these and maps each
 * level number to its entry.
 */
package com.gartalix.spatial.grid;

/**
 * 自定义瓦片级别
 */
public class Lod {

    /**
     * 瓦片级别
     */
    int level;

    /**
     * 级别映射分辨率
     */
    double resolution;

    public Lod(int level,double resolution){
        this.level = level;
        this.resolution = resolution;
    }

    public int getLevel() {
        return level;
    }

    public double getResolution() {
        return resolution;
    }
}
