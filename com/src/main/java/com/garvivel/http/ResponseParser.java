/*
 * Turns an HttpResponse into a result; parse returns Object, not T.
 */
package com.garvivel.http;

public interface ResponseParser<T> {
    Object parse(HttpResponse response);
}
