// Stand-in for the app platform's package installer (hy module). A .qp package is a zip whose
// entries are named by url without scheme and query ("host/path"); an optional entry extra.json holds
// its extra. The hybrid id and version come from the file name <id>_android_<version>_<time>.qp, and
// the .qpmd5 file holds the package's md5 in hex. The update server is not reached: a request is
// only logged.
package com.lantalio.hy.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.model.HybridInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HyResInitializer {
    private static final String TAG = "HyResInitializer";
    private static final String EXTRA_ENTRY = "extra.json";
    private static HyResInitializer sInstance;

    public static synchronized HyResInitializer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HyResInitializer();
        }
        return sInstance;
    }

    /** Registers the package with HybridManager; a missing file or an md5 mismatch registers nothing. */
    public void regiestNewModuleFromAssert(AssetManager assets, String qp, String qpmd5) {
        try {
            byte[] data = readAsset(assets, qp);
            String expectedMd5 = new String(readAsset(assets, qpmd5), StandardCharsets.UTF_8).trim();
            if (!expectedMd5.equalsIgnoreCase(md5(data))) {
                Log.e(TAG, "md5 mismatch, not registered: " + qp);
                return;
            }
            String name = qp.substring(0, qp.length() - ".qp".length());
            int split = name.lastIndexOf("_android_");
            String[] versionAndTime = name.substring(split + "_android_".length()).split("_");
            HybridInfo info = new HybridInfo(name.substring(0, split), Integer.parseInt(versionAndTime[0]));

            Map<String, byte[]> entries = new HashMap<>();
            JSONObject extra = null;
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    byte[] content = readAll(zip);
                    if (EXTRA_ENTRY.equals(entry.getName())) {
                        extra = JSON.parseObject(new String(content, StandardCharsets.UTF_8));
                    } else {
                        entries.put(entry.getName(), content);
                    }
                }
            }
            HybridManager.getInstance().register(new HybridManager.Package(info, entries, extra));
            Log.i(TAG, "registered " + info);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "not registered: " + qp, e);
        }
    }

    public void sendSingleUpdateRequest(HybridInfo hybridInfo) {
        Log.i(TAG, "update request " + hybridInfo);
    }

    private static byte[] readAsset(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
