package com.garvivel.http;

import com.garvivel.util.LoggerProvider;

import kotlin.jvm.JvmField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WebserviceLogger {
    /**
     * Exposed as a plain static field, named LoggerProvider.prefix followed by webservice.
     */
    @JvmField
    public static final Logger logger = LoggerFactory.getLogger(LoggerProvider.prefix + "webservice");
}
