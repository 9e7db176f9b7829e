/*
 * Releases an HttpURLConnection: it closes the input stream, or the error stream if getting the
 * input stream throws, then disconnects. Exceptions from either stream are swallowed, and a null
 * connection does nothing.
 */
package com.garvivel.http;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionCloser {
    private ConnectionCloser() {}

    public static final void closeQuietly(ConnectionCloser closer, HttpURLConnection connection) {
        if(connection != null) {
            try {
                // HttpURLConnection throws here for error status codes, which sends control to the
                // error stream branch.
                InputStream stream = connection.getInputStream();
                if(stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // Fall back to the error stream when the input stream can't be read
                try {
                    InputStream errorStream = connection.getErrorStream();
                    if(errorStream != null) {
                        errorStream.close();
                    }
                } catch (Exception ignored) {
                }
            }

            // Runs whether or not a stream was closed.
            connection.disconnect();
        }
    }

    public ConnectionCloser(byte marker) {
        this();
    }
}
