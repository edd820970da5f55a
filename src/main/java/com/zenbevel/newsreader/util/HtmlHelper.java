package com.zenbevel.newsreader.util;

import android.content.Context;

/**
 * Builds the HTML that the page WebViews show. Images are absolute paths or file: URLs, loaded
 * with the assets folder as base URL.
 */
public final class HtmlHelper {

    private static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<style>body{margin:0;background:#FFFFFF;}img{display:block;width:100%;}</style>"
            + "</head><body>";
    private static final String TAIL = "</body></html>";

    private HtmlHelper() {
    }

    public static String getLoadingPageHtml() {
        return HEAD + "<p style=\"font-family:sans-serif;text-align:center;padding-top:40%;color:#212121;\">"
                + "Cargando la página…</p>" + TAIL;
    }

    /**
     * One page image, with {@code margin} pixels around it.
     */
    public static String getNewsPaperPageHtml(String image, int margin) {
        return getNewsPaperMosaicPageHtml(null, new String[] { image }, null, margin);
    }

    /**
     * The page images one under the other, with {@code margin} pixels around them. A null image
     * is replaced by {@code fallback}, or left out when that is null too.
     */
    public static String getNewsPaperMosaicPageHtml(Context context, String[] images, String fallback, int margin) {
        StringBuilder html = new StringBuilder(HEAD);
        html.append("<div style=\"margin:").append(margin).append("px;\">");
        for (String image : images) {
            String src = image != null ? image : fallback;
            if (src != null) {
                html.append("<img src=\"").append(src).append("\">");
            }
        }
        html.append("</div>").append(TAIL);
        return html.toString();
    }
}
