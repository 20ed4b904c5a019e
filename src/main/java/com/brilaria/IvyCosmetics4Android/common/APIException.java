/*
 * Checked exception that carries a message plus an integer error code, such as a result code
 * returned by the server.
 */
package com.brilaria.IvyCosmetics4Android.common;

/**
 * APIのエラーです。errorCode にサーバーのresult_codeなどを持ちます
 */
public class APIException extends Exception {

    public int errorCode;

    public APIException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
