/*
 * Static helpers that read raw data out of the app: asset text, manifest meta-data through
 * PluginFactory, and a channel marker held in the names of the APK's zip entries. getAssetConfigs
 * and getLogicChannel catch IO errors and return null or "" instead of throwing.
 */
package com.ck.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ck.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKTools {

    /**
     * The text of an asset file, null when it is missing.
     */
    public static String getAssetConfigs(Context context, String assetsFile) {
        try {
            InputStream in = context.getAssets().open(assetsFile);
            // The inner try closes the stream even when reading fails, and the outer catch then
            // turns either error into null.
            try {
                return readText(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e("CKSDK", "no asset " + assetsFile);
            return null;
        }
    }

    /**
     * The whole stream as UTF-8 text.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream; writing only n bytes keeps stale buffer contents from
        // a short read out of the result.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * An application meta-data value as a string, null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = PluginFactory.getInstance().getMetaData(context);
        // A missing Bundle, a missing key and a null value all give null; a non-string value comes
        // back through toString, e.g. the integer 5 as "5".
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        return metaData.get(key).toString();
    }

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only counts as empty, e.g. "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    /**
     * The logic channel that packaging marks with an entry META-INF/&lt;prefix&gt;&lt;number&gt; in
     * the APK, "" when there is none.
     */
    public static String getLogicChannel(Application application, String prefix) {
        String start = "META-INF/" + prefix;
        try {
            ZipFile apk = new ZipFile(application.getApplicationInfo().sourceDir);
            try {
                Enumeration<? extends ZipEntry> entries = apk.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // Entries are scanned in zip order and the first match wins; e.g. prefix "ch_"
                    // with entry META-INF/ch_1001 gives "1001".
                    if (name.startsWith(start)) {
                        return name.substring(start.length());
                    }
                }
            } finally {
                // Closed in finally so the early return from inside the loop still releases the
                // file.
                apk.close();
            }
        } catch (IOException e) {
            LogUtil.e("CKSDK", "fail to read apk: " + e.getMessage());
        }
        return "";
    }
}
