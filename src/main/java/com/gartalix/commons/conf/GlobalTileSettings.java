/*
 * Holds process-wide settings as public static fields that any code can read or reassign at
 * runtime. They cover tile intersection and cutting, MongoDB pooling, sharding and paging,
 * PostgreSQL fetch size, query timeouts, UTFGrid requests and thread counts. The values written
 * here are only the starting values in effect until other code assigns them.
 */
package com.gartalix.commons.conf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalTileSettings {
    private static Logger logger = LoggerFactory.getLogger(GlobalTileSettings.class);
    
    /**
     * 启用更加准确的空间相交运算以获取更加精确的瓦片数据.
     */
    public static boolean bAccurateIntersect = false;
    /**
     * 用于更加精准的对空间进行几何切割
     */
    public static boolean bAccurateCut = false;
	/**
	 * 启用MongoDB的分片功能
	 */
	public static Boolean ENABLE_MONGO_SHARDING = false;
	/**
	 * 切割要素时，每间隔几个瓦片层级进行一次几何切割运算
	 */
	public static int CUT_LEVEL_SPAN = 0;
	/**
	 * 启用MongoTile对Mongo进行的加速功能
	 */
	public static boolean USE_MONGOTILE_ACCELERATE = true;
	/**
	 * UTFGrid同步请求的超时毫秒
	 */
	public static int UTFGRID_SYNC_TIMEOUT_MILLIS = 0;
	/**
	 * 启用UTFTASK重试功能
	 */
	public static boolean ENABLE_UTFTASK_RETRY = true;
	/**
	 * 显示错误数据（数据裂缝）
	 */
	public static boolean SHOW_ERROR_DATA = false;

	/**
	 * The pool bounds and idle timeout start at -1, and paging, timeout and thread values below
	 * start at 0; what those values mean is decided by the code that reads them.
	 */
	public static int MGPOOL_MAX = -1;
    public static int MGPOOL_MIN = -1;
    public static int MGPOOL_IDLE_TIMEOUT_MS = -1;

    public static int MG_SCROLL_PAGESIZE = 0;
    public static boolean MG_WRITECONCERN_DEFAULT = false;
    public static int PG_FETCH_PAGESIZE = 0;
    public static int DB_QUERY_TIMEOUT_SECONDS = 0;
    public static Boolean DISABLE_INGRID_MULTITHREAD = false;
    public static Integer RTT_THREAD_COUNT = 0;
    
    /**
     * 索引表冻结超时时间（毫秒）
     */
    public static int RTT_FROZEN_TIMEOUT_MS = -1;

    
}
