package com.ralvavan.framework.utils.net.exceptions;

/**
 * Thrown when a server answers with a status other than 200.
 */
public class HttpException extends Exception {

    public HttpException(int code) {
        super("HTTP error " + code);
    }
}
