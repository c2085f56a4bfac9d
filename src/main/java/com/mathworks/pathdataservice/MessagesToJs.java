/*
 * Identifiers PathDataService puts into each outgoing message so the client can tell replies
 * apart; one id can cover several cases, for example CWD_FAULT is sent both for rejected paths and
 * for failed folder changes.
 */
package com.mathworks.pathdataservice;

/**
 * List of messages that can be sent to js
 */
enum MessagesToJs {

    PATH_ENTRIES("listPathEntries"),
    ACCESSIBLE_ROOTS("listRootFolderResponse"),
    CWD_FAULT("notifyCWDFault"),
    CWD_NOT_CHANGED("cwdNotChanged"),
    CWD_CHANGE("notifyCWDChange"),
    CWD_RESPONSE("cwdResponse"),
    CWD_METADATA("folderMetaDataFromJava"),
    GET_CD_ANYWHERE_FLAG("getCdAnywhereFlagResponse");
 
    private final String messageId;

    private MessagesToJs(String messageId){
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
