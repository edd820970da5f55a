package com.zenbevel.newsreader.dto;

/**
 * One newspaper page: the URLs of the images it is drawn from, usually one.
 */
public class PageInfo {

    private String[] images;

    public String[] getImages() {
        return images;
    }
}
