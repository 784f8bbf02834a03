/*
 * Data model that Gson fills from JSON with image picker settings: watermark, allowed selection
 * box sizes, allowed aspect ratios and an image size limit. The SerializedName annotations map the
 * JSON's snake_case keys onto the camelCase fields.
 */
package com.dravirix.neirushop.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ImagePickerData {

    /**
     * Has no SerializedName, so Gson matches it to the JSON key "watermark" by field name.
     */
    private String watermark;
    /**
     * Sizes and the limit are kept as strings, exactly as the JSON gives them, not parsed to
     * numbers.
     */
    @SerializedName("image_max_size")
    private String maxSize;         //可以选择的图片框最大值
    @SerializedName("image_min_size")
    private String minSize;         //可以选择的图片框最小值
    @SerializedName("allowed_ratios")
    private ArrayList<String> aspectRatios;         //可以选择的图片比例
    @SerializedName("image_size_limit")
    private String restrictImageSize;       //图片大小限制

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getRestrictImageSize() {
        return restrictImageSize;
    }

    public void setRestrictImageSize(String restrictImageSize) {
        this.restrictImageSize = restrictImageSize;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    public String getMinSize() {
        return minSize;
    }

    public void setMinSize(String minSize) {
        this.minSize = minSize;
    }

    /**
     * Hands back the stored list itself, so changes made through it show in this object.
     */
    public ArrayList<String> getAspectRatios() {
        return aspectRatios;
    }

    public void setAspectRatios(ArrayList<String> aspectRatios) {
        this.aspectRatios = aspectRatios;
    }

    @Override
    public String toString() {
        return "ImagePickerData{" +
                "watermark='" + watermark + '\'' +
                ", restrictImageSize='" + restrictImageSize + '\'' +
                ", maxSize='" + maxSize + '\'' +
                ", minSize='" + minSize + '\'' +
                ", aspectRatios=" + aspectRatios +
                '}';
    }
}
