/*
 * Serializable value holder for one share request (target code, title, text, image URL, image
 * quality and topic), filled through setters and read back through getters, with no validation
 * anywhere.
 */
package com.normezo.watch.companion.share.model;

import java.io.Serializable;

public class ShareContent implements Serializable {
    private int target;
    private String title;
    private String content;
    private String bitmapUrl;
    /**
     * Starts at 100, and setImageQuality stores any int unchecked, so negative or very large
     * values pass straight through.
     */
    private int imageQuality = 100;
    private String topic;

    /**获取分享图片的Url，可能为null。*/
    public String getBitmapUrl() {
        return bitmapUrl;
    }

    public String getContent() {
        return content;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public int getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Builds a semicolon-separated debug string from target, title, content and bitmapUrl only; a
     * null field is appended as the text null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("target: ").append(target);
        sb.append("; ");
        sb.append("title: ").append(title);
        sb.append("; ");
        sb.append("content: ").append(content);
        sb.append("; ");
        sb.append("bitmapUrl: ").append(bitmapUrl);
        return sb.toString();
    }

    public void setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageQuality(int quality) {
        this.imageQuality = quality;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopic(){
        return topic;
    }
    public void setTopic(String topic){
        this.topic = topic;
    }
}
