package com.solsalin.christmasgreetingcards;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;

/**
 * Serves stubs/cdn, the config host's stand-in, on this machine (the port its JSON names), the same
 * files `jwebserver -b 127.0.0.1 -p 8765 -d stubs/cdn` serves, and points the app at it through the
 * config.url setting. java.vm.name is set as on a device, so Retrofit delivers its callbacks on the
 * main looper as it does on Android.
 */
final class ConfigHost {
    static final String URL = "http://127.0.0.1:8765/";
    private static HttpServer server;

    static synchronized void start() {
        if (server == null) {
            try {
                server = SimpleFileServer.createFileServer(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765),
                        Path.of("stubs/cdn").toAbsolutePath(), SimpleFileServer.OutputLevel.NONE);
                server.start();
            } catch (UncheckedIOException alreadyServed) {
                // another test sandbox of this run serves it already
            }
        }
        System.setProperty("config.url", URL);
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** Points the app at a port where nothing listens, as when the device is offline. */
    static void unreachable() {
        System.setProperty("config.url", "http://127.0.0.1:9/");
        System.setProperty("java.vm.name", "Dalvik");
    }
}
