/*
 * Runs PlayService and DownloadRwlService against an HTTP server on loopback that answers each
 * path with the path's own bytes and counts the requests per path. Previews pass through the
 * application's caching proxy, so the counts show whether a ring was fetched again or served from
 * the cache directory. The download test checks the saved row, the toast and the main list.
 * PlayService keeps its player and current ring in static fields, which are reset before each
 * test.
 */
package com.lanrerix.ring.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.lanrerix.ring.MyApplication;
import com.lanrerix.ring.R;
import com.lanrerix.ring.RingTestBase;
import com.lanrerix.ring.activity.MainActivity;
import com.lanrerix.ring.bombtable.RingList;
import com.lanrerix.ring.model.RingItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J13 and J14: previewing and downloading online rings, from a server on loopback.
 */
public class OnlineRingServicesTest extends RingTestBase {
    private HttpServer server;
    private final Map<String, Integer> requests = new HashMap<>();
    private List<ShadowMediaPlayer> players;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The handler runs on server threads while the test reads the counts, so both
                // sides lock the map.
                synchronized (requests) {
                    requests.put(path, requests.containsKey(path) ? requests.get(path) + 1 : 1);
                }
                byte[] body = path.substring(1).getBytes("UTF-8");
                // A path beginning with /dead answers 404, so that ring can never be fetched.
                // Every other path answers 200, with the path minus its slash as the body.
                exchange.sendResponseHeaders(path.startsWith("/dead") ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // a new process has no player yet
        ReflectionHelpers.setStaticField(PlayService.class, "mediaPlayer", null);
        ReflectionHelpers.setStaticField(PlayService.class, "currentRingList", null);
        recordPlayback();
        players = recordPlayers();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private int requestsOf(String name) {
        synchronized (requests) {
            return requests.containsKey("/" + name) ? requests.get("/" + name) : 0;
        }
    }

    /**
     * Starts PlayService with the ring as its extra and waits until its worker has handled it.
     */
    private void play(String name, String md5) throws InterruptedException {
        RingList ring = new RingList();
        ring.setRingName(name);
        ring.setRingUrl(url(name));
        ring.setMd5(md5);
        PlayService service = Robolectric.buildService(PlayService.class,
                new Intent(app, PlayService.class).putExtra("curRingList", ring)).create().startCommand(0, 1).get();
        // The service stops itself once its worker is done. The wait is capped at 100 polls of 20
        // ms, two seconds in all, after which the main looper is idled so posted work such as
        // toasts runs.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewPlaysThroughTheCacheAndTheSameRingAgainStops() throws InterruptedException {
        play("wave.mp3", "m1");
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        String local = MyApplication.getProxy(app).getProxyUrl(url("wave.mp3"));
        // The player gets the proxy's local file, not the remote url, and that file lies under the
        // app's cache directory after a single request.
        assertEquals(DataSource.toDataSource(local), player.getDataSource());
        assertEquals(1, requestsOf("wave.mp3"));
        assertTrue(new File(local).exists());
        assertTrue(local.startsWith(app.getCacheDir().getPath()));

        play("wave.mp3", "m1");
        // Playing the ring that is already playing stops the player instead of restarting it,
        // leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        play("bird.mp3", "m2");
        play("wave.mp3", "m1");
        // With another ring played in between, the same ring plays again on a new player, still
        // from the cache, so wave.mp3 was requested only once.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertEquals(1, requestsOf("wave.mp3"));
    }

    @Test
    public void aRingThatCantBeFetchedShowsTheToast() throws InterruptedException {
        // The 404 leaves no cached file. The player's data source is made to fail on it, so the
        // service shows its toast.
        String local = MyApplication.getProxy(app).getProxyUrl(url("dead.mp3"));
        assertFalse(new File(local).exists());
        // the host's MediaPlayer fails on a missing file
        ShadowMediaPlayer.addException(DataSource.toDataSource(local), new IOException("no file"));
        play("dead.mp3", "m3");
        assertEquals("当前文件已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proxyKeepsAtMostTwentyFilesDroppingTheLeastRecent() throws InterruptedException {
        // Fetches 21 files, ring0 to ring20, 5 ms apart so each has its own access time.
        for (int i = 0; i <= 20; i++) {
            MyApplication.getProxy(app).getProxyUrl(url("ring" + i + ".mp3"));
            Thread.sleep(5);
        }
        File cache = new File(MyApplication.getProxy(app).getProxyUrl(url("ring20.mp3"))).getParentFile();
        // The cache holds twenty files, so the least recent one, ring0, is dropped. ring1 is still
        // cached and is not requested again, while ring0 is fetched a second time.
        assertEquals(20, cache.listFiles().length);
        MyApplication.getProxy(app).getProxyUrl(url("ring1.mp3"));
        assertEquals(1, requestsOf("ring1.mp3"));
        MyApplication.getProxy(app).getProxyUrl(url("ring0.mp3"));
        assertEquals(2, requestsOf("ring0.mp3"));
    }

    @Test
    public void downloadSavesTheRingToMediaStoreAndTheList() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the first row inserted into the audio media table. The metadata below gives it a
        // 185000 ms duration, which is stored as the ring length.
        Uri expected = Uri.parse("content://media/external/audio/media/1");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, expected),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");

        Robolectric.buildService(DownloadRwlService.class, new Intent(app, DownloadRwlService.class)
                .putExtra("url", url("song")).putExtra("versionName", "新歌")).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms for the saved row. It then waits 100 ms more and idles
        // the main looper so the toast and list update posted after the save are delivered.
        for (int i = 0; i < 100 && repository.getRingsByType(1).isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        RingItem ring = repository.getRingsByType(1).get(0);
        assertEquals("新歌", ring.getTitle());
        assertEquals(expected.toString(), ring.getUri());
        assertEquals("185000", ring.getLength());
        // MD5 of the served bytes "song"
        assertEquals("683eb609607a439b0561dcbb4c8329e8", ring.getFilepath());
        assertEquals("已下载到列表", ShadowToast.getTextOfLatestToast());
        // The activity built before the download must show the new ring, so the save has to reach
        // the running list.
        assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getCount());
    }
}
