/*
 * Tells whether the JVM runs on Windows by a case-insensitive search for "windows" in os.name,
 * treating a missing property as not Windows; main prints os.name.
 */
package com.gartalix.commons.util;

public class OsUtil {
    public static boolean isWindows(){
        String os = System.getProperties().getProperty("os.name");
        if(os == null)
        {
            return false;
        }

        if(os.toLowerCase().indexOf("windows") != -1)
        {
            return true;
        }
        return false;
    }


    public static void main(String [] args){
        String os = System.getProperties().getProperty("os.name");
        System.out.println(os);
    }
}
