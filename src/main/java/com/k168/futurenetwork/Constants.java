package com.k168.futurenetwork;

/**
 * 类 <code>Constants</code> 包含程序中为多个实体所使用的公用常量。
 */
public class Constants {

    /***
     * 微信开放平台申请到的APPID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
