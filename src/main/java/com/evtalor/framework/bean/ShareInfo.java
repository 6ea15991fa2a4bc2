/*
 * A plain data holder for one share request: the caller fills the public fields and passes the
 * object to ActivityResultHandler.share, which picks a share component by type.
 */
package com.evtalor.framework.bean;

/**
 * 分享内容
 * type selects the target: 1 weixin, 2 weixin circle, 3 qq, 4 qq zone, 5 weibo; key is that
 * target's app key. Every field is null or 0 until assigned.
 */
public class ShareInfo {
    /** 分享平台 */
    public int type;
    /** 分享平台的应用key */
    public String key;
    public String title;
    /** 分享链接 */
    public String url;
    /** 分享内容 */
    public String content;
    /** 分享摘要 */
    public String summary;
    /** 分享文字 */
    public String text;
    /** 分享图片地址 */
    public String imageUrl;
}
