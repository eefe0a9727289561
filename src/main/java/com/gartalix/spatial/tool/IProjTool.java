package com.gartalix.spatial.tool;

/**
 * 投影工具.
 */
public interface IProjTool {
    /**
     * 根据SRID获取proj4<br>
     * @param sRID 空间参考的ID
     * @return proj4字符串
     */
    public String srid2Proj(int sRID);

    /**
     * 根据wkt获取proj4<br>
     * @param wktToProj wkt字符串
     * @return proj4字符串
     */
    public String wkt2Proj(String wktToProj);
}
