package com.garvivel.http;

public abstract class ApiResult {
    public static final ApiResultParser EMPTY = new ApiResultParser((byte) 0);

    private final int statusCode;

    protected ApiResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Success means there is no error object; the status code plays no part.
     */
    public final boolean isSuccess() {
        return this.getError() == null;
    }

    public abstract String getBody();

    public abstract ApiError getError();

    @Override
    public String toString() {
        ApiResult result = this;
        // A null body prints No Content before the error is even checked.
        if(result.getBody() != null) {
            if (this.isSuccess()) {
                return "Ok";
            }
            ApiError error = result.getError();
            return "Error: " + (error == null ? null : error.getMessage());
        } else {
            return "No Content";
        }
    }
}
