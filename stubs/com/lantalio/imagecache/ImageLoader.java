// Stand-in for the app platform's image loader (imagecache module): keeps the enrolled fetchers and
// hands a url to the first whose pattern matches it.
package com.lantalio.imagecache;

import android.content.Context;

import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ImageLoader {
    private static ImageLoader sInstance;
    private final Map<String, LoadFetcher> mFetchers = new LinkedHashMap<>();

    public interface LoadFetcher {
        boolean onFetchUri(String url, NetworkFetcher.Callback callback);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void enrolledLoadFetcher(String regex, LoadFetcher fetcher) {
        mFetchers.put(regex, fetcher);
    }

    /** False when no enrolled pattern matches the url, or its fetcher delivers nothing. */
    public boolean fetch(String url, NetworkFetcher.Callback callback) {
        for (Map.Entry<String, LoadFetcher> entry : mFetchers.entrySet()) {
            if (Pattern.matches(entry.getKey(), url)) {
                return entry.getValue().onFetchUri(url, callback);
            }
        }
        return false;
    }
}
