/*
 * Request names a client sends in the "request" field on the service channel; PathDataService's
 * subscriber matches them with getId, and toString gives the same string.
 */
package com.mathworks.pathdataservice;

enum MessagesFromJs {

    START_SERVER_SIDE("startServerSide"),
    GET_CWD("getCwd"),
    SET_CWD("setCwd"),
    GET_PATH_ENTRIES("listPathEntries"),
    GET_ACCESSISBLE_ROOTS("getAccessibleRoots"),
    GET_CD_ANYWHERE_FLAG("getCdAnywhereFlag"),
    GET_METADATA("getMetadata");

    private final String messageId;

    private MessagesFromJs(String messageId){
        this.messageId = messageId;
    }

    String getId(){
        return messageId;
    }
    
    @Override
    public String toString(){
        return messageId;
    }

}
