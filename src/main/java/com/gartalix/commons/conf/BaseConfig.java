/*
 * Static, process-wide settings: a fixed cluster key constant plus mutable version and
 * cluster-hash fields any code may reassign.
 */
package com.gartalix.commons.conf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseConfig
{
    private static Logger logger = LoggerFactory.getLogger(BaseConfig.class);

    public static final String CLUSTER_KEY = "vtile_cluster";
    /** 版本 */
    public static String VERSION = "3.5.10";
 
    public static String CLUSTER_HASH = "";
}
