/*
 * Tests ImageLoader's fetch, which answers a URL only from cached packages or bundled assets and
 * reports through a NetworkFetcher callback. It also tests UELogUtil, whose records are written as
 * star-separated lines to UELog's file in the app's files directory. Received keeps the body and
 * the reported length so the assertions can compare them.
 */
package com.lantalio.react;

import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.lantalio.imagecache.ImageLoader;
import com.lantalio.react.utils.UELogUtil;
import com.lantalio.tools.log.UELog;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImageAndLogTest extends HostTestBase {

    private static class Received implements NetworkFetcher.Callback {
        String body;
        int length;

        @Override
        public void onResponse(InputStream response, int responseLength) {
            body = new Scanner(response, "ISO-8859-1").useDelimiter("\\A").next();
            length = responseLength;
        }

        @Override
        public void onFailure(Throwable throwable) {
        }

        @Override
        public void onCancellation() {
        }
    }

    @Test
    public void enrolledFetcherServesCachedUrlsOnly() {
        ImageLoader loader = ImageLoader.getInstance(app());
        Received cached = new Received();
        // fetch returns true when it can serve the URL; the body is the cached package's script.
        assertTrue(loader.fetch("https://rn.travelapp.example/packages/bnbrn_android/index.bundle", cached));
        assertEquals("require(\"bnbrn/index\");\n", cached.body);
        // A URL under a cached package that names a file the package lacks is refused.
        assertFalse(loader.fetch("https://rn.travelapp.example/packages/bnbrn_android/missing.png", new Received()));
        Received asset = new Received();
        assertTrue(loader.fetch("http://s.static.example/rn_assets/icons/logo.png", asset));
        assertTrue(asset.body.startsWith("\u0089PNG"));
        // The reported length matches the bytes actually read.
        assertEquals(asset.body.length(), asset.length);
        // After the reset, a second fetch must leave no CloseGuard errors, meaning every stream it
        // opened was closed.
        ShadowCloseGuard.reset();
        loader.fetch("http://s.static.example/rn_assets/icons/logo.png", new Received());
        assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void logRecordsAreWrittenThroughUELog() throws Exception {
        UELogUtil.sendFileStatusToUELog("FrameLoad", "platform.android.min.js");
        UELogUtil.sendFileStatusToUELog("FrameLoad", "missing.js");
        UELogUtil.sendExceptionToUELog("Crash", "boom");
        String[] lines = new String(Files.readAllBytes(new File(app().getFilesDir(), UELog.FILE_NAME).toPath()),
                StandardCharsets.UTF_8).split("\n");
        // Three calls produce exactly three lines.
        assertEquals(3, lines.length);
        // Each line carries vid, uid, log version and tag; for a file that exists it ends with a
        // number and true.
        assertTrue(lines[0], lines[0].contains("*80011*uid-1*v1.7.1*FrameLoad*") && lines[0].endsWith("*32*true"));
        // For a missing file the record holds false and the exception class.
        assertTrue(lines[1], lines[1].contains("*false*java.io.FileNotFoundException"));
        assertTrue(lines[2], lines[2].endsWith("*Crash*boom"));
    }
}
