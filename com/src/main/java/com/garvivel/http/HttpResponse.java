/*
 * Abstraction over an HTTP response: status, message, headers by key, body stream and success
 * flag.
 */
package com.garvivel.http;

import java.io.InputStream;

public interface HttpResponse {
    int getStatusCode();

    String getMessage();

    String getHeader(String key);

    InputStream getBody();

    boolean isSuccessful();
}
