/*
 * Process-wide tuning switches, each a public static mutable field with a default value; the class
 * holds no logic, so each setting's effect lies wholly in the code that reads it.
 */
package com.gartalix.commons.conf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalTileSettings
{
    private static Logger logger = LoggerFactory.getLogger(GlobalTileSettings.class);

    /** 如果启用该值, 则会根据每张切片的最坏情况（空间上最大MBR）来判定混合渲染中是否和矢量相交 再根据是否相交来判定是否执行切片 */
    public static boolean bAccurateIntersect = false;

    /**
     * 如果启用 则会对于混合渲染中,对于每张切片，在不在设置中，将每一张切片之内的矢量进行裁剪, 则会导致矢量执行裁剪操作， 这样渲染下来图像最细致，但是在12级之前会减慢渲染速度,
     * 在极低的等级则会大大增加内存需求(如0级)
     */
    public static boolean bAccurateCut = false;

    /**
     * Boxed Boolean, unlike the primitive flags, so it may hold null; a condition that unboxes a
     * null value throws NullPointerException.
     */
    public static Boolean ENABLE_MONGO_SHARDING = false;
    /**
     * 仅对斑块比较大的情况下设置
     * 减缓在低层级的梯形内存计算所需要的内存（此时需要切片的数量过多）
     * 该值即代表 在目标层基础上， 会在低n级内计算该图层的最大范围
     * 比如目标为10级, 如果这个值为2， 说明从10一直到10-2+1=9, 对应的代表的级数分别是10,7,5
     * 然后将9级的级数视作接下来整个渲染的目标基础上去计算 所以该值越大, 无用的计算内存消耗越大,但越能保证安全。 相反越能快速。 默认为0
     */
    public static int CUT_LEVEL_SPAN = 0;
    public static boolean USE_MONGOTILE_ACCELERATE = true;
    public static int UTFGRID_SYNC_TIMEOUT_MILLIS = 0;
    public static boolean ENABLE_UTFTASK_RETRY = true;
    public static boolean SHOW_ERROR_DATA = false;

    /**
     * Starting values only; nothing in this class checks ranges or that MGPOOL_MIN stays at or
     * below MGPOOL_MAX.
     */
    public static int MGPOOL_MAX = -1;
    public static int MGPOOL_MIN = -1;

    public static int MGPOOL_IDLE_TIMEOUT_MS = -1;

    public static int MG_SCROLL_PAGESIZE =  0;
    public static boolean MG_WRITECONCERN_DEFAULT = false;
    public static int PG_FETCH_PAGESIZE = 0;

    /**
     * 禁用GISservice渲染java代码 multithread渲染
     */
    public static Boolean DISABLE_INGRID_MULTITHREAD = false;

}
