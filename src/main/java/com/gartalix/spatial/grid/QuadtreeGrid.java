package com.gartalix.spatial.grid;

/**
 * 四叉树瓦片格网
 *
 */
public interface QuadtreeGrid extends Grid {

}
