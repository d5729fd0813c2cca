package com.ralledor.framework.report;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import platform.PlatformRestServer;

/** Starts the platform REST stand-in on a free port and points the REST client at it. */
public final class PlatformRest {

    private PlatformRest() {
    }

    public static HttpServer start() throws IOException {
        HttpServer server = PlatformRestServer.start(0, new File("src/test/resources/platform-rest-data.json"));
        System.setProperty("report.rest.base.url", "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /** Points the REST client at a local port nothing listens on. */
    public static void unreachable() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("report.rest.base.url", "http://localhost:" + socket.getLocalPort());
        }
    }
}
