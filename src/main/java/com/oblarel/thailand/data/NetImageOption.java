/*
 * Pairs an image URL with an HTML page URL, read from html_url and image_url.
 */
package com.oblarel.thailand.data;

import com.alibaba.fastjson.annotation.JSONField;

public class NetImageOption {
    @JSONField(name = "html_url")
    public String htmlUrl;
    @JSONField(name = "image_url")
    public String imageUrl;
}
