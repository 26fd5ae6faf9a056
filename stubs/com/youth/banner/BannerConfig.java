/*
 * Stand-in for Banner 1.4's com.youth.banner.BannerConfig: the indicator style and gravity values.
 */
package com.youth.banner;

public class BannerConfig {

    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;
}
