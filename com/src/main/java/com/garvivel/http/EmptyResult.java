/*
 * Result with neither body nor error, so it counts as success and toString prints No Content.
 */
package com.garvivel.http;

final class EmptyResult extends ApiResult {

    public EmptyResult(int statusCode) {
        super(statusCode);
    }

    @Override
    public final String getBody() {
        return null;
    }

    @Override
    public final ApiError getError() {
        return null;
    }
}
