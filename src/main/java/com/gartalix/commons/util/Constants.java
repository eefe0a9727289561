/*
 * Holds string constants: a dictionary type code, table and column names, log labels and numeric
 * log codes, user, visibility and apply flags, a guest label, and run-mode names. Every value is a
 * String, numeric codes included.
 */
package com.gartalix.commons.util;

public class Constants {

	//字典数据类型 
	public static final String DICTIONARY_BUSINESS="1"; //主题业务
	
	
	//T_RESMETA_1_1_ 中的名字 字段
	public static final String T_RESMETA_NAME_EXCEPTNUM = "TBCMS_RESMETA_";
	public static final String T_RESMETA_ALIAS = "TNAME";
	public static final String T_RESMETA_PK = "F_METADATAID";
	
	//通用查询条件之全部
	public static final String NOSELECT = "-1";
	
	
	//日志查询 显示错误 或  正常登录
	public static final String LOG_SUCCESS = "正常信息";
	public static final String LOG_ERROR = "异常信息";
	public static final String LOG_NORMAL_LOGIN = "登录系统";
	public static final String LOG_NORMAL_REG_USER = "注册用户";
	public static final String LOG_APPDATA = "申请数据";
	public static final String LOG_SEEDATA = "浏览数据";
	//注册申请系统的ID
	public static final String LOG_NORMAL_REG_APPLY_SYS = "3";
	public static final String LOG_NORMAL_REG_SERVICE = "6";
	//申请服务的ID
	public static final String LOG_NORMAL_APPLY_SERVICE = "7";
	//申请用户授权
	public static final String LOG_NORMAL_USER_AUTH = "8";
	
	
	//登录失败
	public static final String LOG_ERROR_LOGIN = "5";
	public static final String LOG_ERROR_REG_USER = "4";
	//注册实用系统失败
	public static final String LOG_ERROR_REG_APPLY_SYS = "12";
	
	public static final String LOG_ERROR_REG_SERVICE = "9";
	public static final String LOG_ERROR_APPLY_SERVICE = "10";
	//取消用户授权
	public static final String LOG_ERROR_USER_AUTH = "11";
	
	
	
	//用户类型 1为单位 2为个人
		public static final String USER_UNIT = "1";
		public static final String USER_PERSONAL = "2";
		
	//可见标志 1为可见 0为不可见
		public static final String VISIBLE_NO = "0";
		public static final String VISIBLE_YES = "1";
		
	//可申请标志 1为可申请 0为不可申请
		public static final String ISAPPLY_NO = "0";
		public static final String ISAPPLY_YES = "1";
		//未登录的都默认可访问
		public static final String ISAPPLY_YES_NO = "-1";
	
	
	
	//游客
	public static final String youke  = "游客";
	
	//收藏表表明  主键
	public static final String  T_FAVORITE_PK = "F_ID";
	
	
	//测试是否发布环境
	public static final String DEBUG="debug";
	public static final String RUN="run";
}
