/*
 * Holds the address of an image to decode; it is set once in the constructor and only read
 * afterwards.
 */
package com.garlavik.framework.image.universalimageloader.core.decode;

/**
 * 图片解码需要的信息：要解码的图片地址
 */
public class ImageDecodingInfo {

    private final String imageUri;

    public ImageDecodingInfo(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getImageUri() {
        return imageUri;
    }
}
