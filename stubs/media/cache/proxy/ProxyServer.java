/*
 * Stand-in for the caching proxy for audio URLs, a library that is not served by a registry here.
 * It caches for real: getProxyUrl(url) fetches the remote file once into the app's cache folder
 * and hands back the local file's path for MediaPlayer to play. At most `limit` files are kept;
 * the least recently played go first. A URL that can't be fetched leaves no file, so its path
 * fails to play.
 */
package media.cache.proxy;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class ProxyServer {
    private final File cacheDir;
    private final int limit;

    private ProxyServer(File cacheDir, int limit) {
        this.cacheDir = cacheDir;
        this.limit = limit;
    }

    public static class Builder {
        private final File cacheDir;
        private int limit = 10;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "audio-cache");
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public ProxyServer build() {
            return new ProxyServer(cacheDir, limit);
        }
    }

    /**
     * Returns the local path of url's cached copy, fetching it first when it is not cached yet.
     */
    public synchronized String getProxyUrl(String url) {
        File file = new File(cacheDir, name(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        } else if (fetch(url, file)) {
            trim();
        }
        return file.getAbsolutePath();
    }

    private boolean fetch(String url, File file) {
        File part = new File(file.getPath() + ".part");
        cacheDir.mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            } finally {
                connection.disconnect();
            }
            return part.renameTo(file);
        } catch (IOException e) {
            Log.w("ProxyServer", "can't fetch " + url, e);
            part.delete();
            return false;
        }
    }

    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null || files.length <= limit) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        for (int i = 0; i < files.length - limit; i++) {
            files[i].delete();
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
