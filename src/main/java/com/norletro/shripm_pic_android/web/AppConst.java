/*
 * Defines one string constant, a URL scheme prefix, for web code.
 */
package com.norletro.shripm_pic_android.web;

public class AppConst {

    public static final String PREFIX = "shrimppic://";
}
