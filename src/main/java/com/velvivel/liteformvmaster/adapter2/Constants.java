/*
 * Holds one shared, mutable static string used as a default tag.
 */
package com.velvivel.liteformvmaster.adapter2;

public class Constants {

    public static String defaultTag = "c";

}
