/*
 * Serves image requests for the image pipeline from local sources instead of the network. A URL
 * that starts with one of three asset prefixes is mapped to a bundled asset named after its last
 * path segment. If the URL has no such prefix, or the asset can't be opened, the hybrid resource
 * manager is asked for a cached response. On success the stream goes to the callback and true is
 * returned; if parsing fails, onFailure is called and false returned; otherwise false is returned
 * without touching the callback.
 */
package com.lantalio.react.init.listener;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.react.devsupport.log.Timber;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.imagecache.ImageLoader;
import com.lantalio.react.init.QGlobalEnv;

import java.io.InputStream;

public class QImageNetworkFetcher implements ImageLoader.LoadFetcher {

    private static final String FRAME_PICTURE_URL = "http://s.static.example/rn_assets/";
    private static final String FRAME_PICTURE_URL_SS = "http://ss.static.example/rn_assets/";
    private static final String FRAME_PICTURE_URL_HTTPS_SS = "https://ss.static.example/rn_assets/";

    private static final String PIC_PATH = "pub_react_pic/";

    private static final String QUNAR_ZZ_DOMAIN_s     = "s.static.example";
    private static final String QUNAR_ZZ_DOMAIN_ss    = "ss.static.example";
    private static final String QUNAR_RCT_DOMAIN = "rn.app.example";

    @Override
    public boolean onFetchUri(String url, NetworkFetcher.Callback callBack) {
        Uri uri = null;
        Exception ex = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            Timber.e(e);
            ex = e;
        }
        // A null uri here means parsing threw, so ex holds the cause handed to onFailure.
        if (uri == null) {
            callBack.onFailure(ex);
            return false;
        }

        String picUrl = uri.toString();
        if (picUrl.startsWith(FRAME_PICTURE_URL) ||
                picUrl.startsWith(FRAME_PICTURE_URL_SS) ||
                picUrl.startsWith(FRAME_PICTURE_URL_HTTPS_SS)) {
            Timber.d("fresco->fetch->assets: %s", picUrl);
            try {
                // Takes everything after the last slash as the file name, so query strings or
                // fragments stay part of it.
                int index = picUrl.lastIndexOf("/");
                String lastFileName = picUrl.substring(index + 1);
                AssetManager assetManager =
                        QGlobalEnv.getInstance().getContext().getAssets();

                String realPicName = PIC_PATH + "pub_react_" + lastFileName;
                InputStream inputStream = assetManager.open(realPicName);

                if (inputStream != null) {
                    // The reported size comes from a file descriptor; any exception from open or
                    // openFd drops to the hybrid lookup below.
                    AssetFileDescriptor descriptor = assetManager.openFd(realPicName);
                    int fileSize = (int) descriptor.getLength();
                    descriptor.close();
                    callBack.onResponse(inputStream, fileSize);
                    return true;
                }
            } catch (Exception ioe) {
                Timber.e(ioe);
            }

        }

        try {
            WebResourceResponse resourceResponse = HybridManager.getInstance()
                    .getResByUrl(uri.toString());
            if (resourceResponse != null) {
                Timber.d("fresco->fetch:qp: %s", picUrl);
                // The length of the hybrid response is unknown, so -1 is passed as its size.
                callBack.onResponse(resourceResponse.getData(), -1);
                return true;
            }
        } catch (Exception ex1) {
            Timber.e(ex1);
        }

        // Neither source had the image, and the callback is left uncalled.
        return false;
    }
}
