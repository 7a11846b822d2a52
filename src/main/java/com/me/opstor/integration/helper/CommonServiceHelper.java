package com.me.opstor.integration.helper;

/**
 * Answers questions about a device MO that several plug-ins ask.
 */
public interface CommonServiceHelper {

    /**
     * The model id of the named device MO: its type.
     */
    String getModelIdFromMoName(String moName) throws Exception;
}
