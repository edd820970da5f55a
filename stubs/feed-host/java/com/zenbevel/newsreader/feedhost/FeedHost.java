/*
 * Stand-in for the newspaper feed's static file host, which can't be reached from here: Jetty's
 * resource handler serves a folder on 127.0.0.1 with ETags, answering If-None-Match with 304.
 * Its sample feed is in stubs/feed-host/data.
 */
package com.zenbevel.newsreader.feedhost;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

import java.net.InetSocketAddress;
import java.nio.file.Path;

public final class FeedHost implements AutoCloseable {

    /** The port the sample feed's URLs name. */
    public static final int SAMPLE_PORT = 8765;

    private final Server mServer;

    private FeedHost(Path folder, int port) throws Exception {
        mServer = new Server(new InetSocketAddress("127.0.0.1", port));
        ResourceHandler handler = new ResourceHandler();
        handler.setBaseResource(ResourceFactory.of(mServer).newResource(folder));
        handler.setEtags(true);
        handler.setDirAllowed(false);
        mServer.setHandler(handler);
        mServer.start();
    }

    /** Serves the sample feed at http://127.0.0.1:8765/. */
    public static FeedHost startSample() throws Exception {
        return new FeedHost(Path.of("stubs/feed-host/data").toAbsolutePath(), SAMPLE_PORT);
    }

    public static String sampleBaseUrl() {
        return "http://127.0.0.1:" + SAMPLE_PORT + "/";
    }

    @Override
    public void close() throws Exception {
        mServer.stop();
    }
}
