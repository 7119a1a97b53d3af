package com.solsalin.christmasgreetingcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;

/** Shared steps of tests-b: drawer items chosen as a tap does, the looper run, the next started intent. */
final class Nav {
    /**
     * This performs the item as a tap on the drawer menu would, then idles so whatever it starts
     * is recorded.
     */
    static void select(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void idle() {
        // This runs posted work and anything due within 200 ms of main-looper time; longer delays
        // stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The config host's stand-in on 127.0.0.1:8766, except that its promotions list is empty. */
    static void serveWithoutPromotions() {
        try {
            // The port is fixed, so a second create in the same JVM throws, and that is caught
            // below.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8766), 0);
            server.createContext("/", SimpleFileServer.createFileHandler(Path.of("stubs/cdn").toAbsolutePath()));
            // This more specific context answers this path instead of the file handler.
            server.createContext("/CustomAdsData.json", exchange -> {
                byte[] body = "[]".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        } catch (IOException alreadyServed) {
            // served by an earlier test of this run
        }
        // These properties are set on every call, even when an earlier test started the server.
        System.setProperty("config.url", "http://127.0.0.1:8766/");
        System.setProperty("java.vm.name", "Dalvik");
    }
}
