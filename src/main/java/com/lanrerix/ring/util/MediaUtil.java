/*
 * Media helpers that several screens share: one static MediaPlayer for ring previews, the fixed
 * stream and ringtone types, a brand check, an MD5 of a file's content as hex, and an audio length
 * read from its metadata. The player field is the only shared state. Each playRing call releases
 * and replaces it, so previews from any caller never overlap.
 */
package com.lanrerix.ring.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaUtil {
    /**
     * Kept across calls so the next preview can release it; it stays set after release until
     * playRing replaces it.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Previews a ring on the given stream. A playing preview is stopped first, so two never
     * overlap; a ring that fails to play is only logged.
     */
    public static void playRing(Context context, String uri, int streamType) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // The stream type must be set before prepare to take effect, so this order matters.
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            mediaPlayer.setLooping(false);
            // prepare is synchronous, so a slow source blocks the calling thread until it is ready
            // or throws.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rings are previewed on the ring stream, at the ringer's volume.
     */
    public static int getStreamType() {
        return AudioManager.STREAM_RING;
    }

    /**
     * The ringtone type of the second SIM card. Stock Android keeps one ringtone for every SIM, so
     * it is the ringtone type itself.
     */
    public static int getRingtoneType() {
        return RingtoneManager.TYPE_RINGTONE;
    }

    /**
     * True for the brands whose own auto-start settings page AutoStartDialogFragment can open.
     */
    public static boolean isSpecialBrand() {
        // Lowercased so any casing matches; honor matches by prefix, while the other brands need
        // the exact name.
        String brand = Build.BRAND.toLowerCase();
        return brand.equals("redmi") || brand.equals("mi") || brand.equals("xiaomi")
                || brand.equals("huawei") || brand.startsWith("honor") || brand.equals("vivo")
                || brand.equals("zte") || brand.equals("oppo") || brand.equals("samsung");
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff widens the signed byte to 0..255, so -1 prints as ff, and %02x pads 10 to
            // 0a; a 16-byte MD5 gives 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The MD5 of the file's content as hex, or null when it can't be read.
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The file is read in 4 KB chunks, so its size doesn't bound memory; an empty file
            // gives the MD5 of no bytes.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            return bytesToHex(md5.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The audio's length in milliseconds, as the "length" column holds it; "0" when it can't be
     * read.
     */
    public static String getAudioDurationFromUri(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A source without a duration key gives "0", the same as a read failure, so callers
            // can't tell the two apart.
            return duration == null ? "0" : duration;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "0";
        } finally {
            // Release runs on both paths, and its own IOException is only logged, so it can't
            // replace the value already returned.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
