/*
 * Success result holding the response text as given; getError is always null, so isSuccess is
 * always true.
 */
package com.garvivel.http;

final class BodyResult extends ApiResult {
    private final String body;

    public BodyResult(int statusCode, String body) {
        super(statusCode);
        this.body = body;
    }

    @Override
    public final String getBody() {
        return this.body;
    }

    @Override
    public final ApiError getError() {
        return null;
    }
}
