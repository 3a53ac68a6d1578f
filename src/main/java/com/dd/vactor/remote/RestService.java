/*
 * Base address that implementing services prefix to each endpoint path.
 */
package com.dd.vactor.remote;

public interface RestService {

    /**
     * Default rest server
     */
    public final static String REST_SERVER = "http://api.voiceroom.example/";

}
