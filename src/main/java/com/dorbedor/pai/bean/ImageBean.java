package com.dorbedor.pai.bean;

/**
 * 图片：文件路径、Android Q 及以上使用的 uri
 */
public class ImageBean {
    public String path;
    public String uri;
}
