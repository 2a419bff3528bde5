package com.tencent.tmselfupdatesdk.util;

/**
 * A class or method that Reflect could not reach, or that threw.
 */
public class ReflectException extends RuntimeException {
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
