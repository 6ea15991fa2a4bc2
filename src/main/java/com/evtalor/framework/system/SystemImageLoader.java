package com.evtalor.framework.system;

/**
 * 图片加载系统,与ImageLoader相同
 */
public class SystemImageLoader extends ImageLoader {
}
