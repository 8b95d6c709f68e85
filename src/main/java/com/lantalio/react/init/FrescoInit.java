/*
 * Registers a network fetcher with the shared image loader, so that image URLs matching the
 * matchImageUrl regex (http or https on three listed hosts) are fetched through
 * QImageNetworkFetcher.
 */
package com.lantalio.react.init;

import android.content.Context;

import com.lantalio.imagecache.ImageLoader;
import com.lantalio.react.init.listener.QImageNetworkFetcher;

public class FrescoInit{
    public static String matchImageUrl = "^https?://(?:ss\\.static\\.example|s\\.static\\.example|rn\\.travelapp\\.example)/(?:.*)$";

    @SuppressWarnings("all")
    public static void init(Context context) {
        ImageLoader.getInstance(context).enrolledLoadFetcher(matchImageUrl, new QImageNetworkFetcher());
    }
}
