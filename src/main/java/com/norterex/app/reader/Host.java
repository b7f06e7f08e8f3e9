/*
 * Holds three public static, non-final values that any code can reassign.
 */
package com.norterex.app.reader;

public class Host {
    public static float DEFAULT_SCALE = 1.0f;
    public static int H = 784;
    public static int W = 563;
}
