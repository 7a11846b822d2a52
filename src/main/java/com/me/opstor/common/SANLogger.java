/*
 * Wraps a java.util.logging Logger looked up by name and offers one method per level. Every call
 * goes through logp with the logger's name as the source class and no source method, except the
 * three-argument throwing, which takes both from its caller.
 */
package com.me.opstor.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The project's logger, on java.util.logging.
 */
public class SANLogger {

    private Logger logger = null;

    public SANLogger(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String msg) {
        logger.logp(Level.INFO, logger.getName(), null, msg);
    }

    public void fine(String msg) {
        logger.logp(Level.FINE, logger.getName(), null, msg);
    }

    public void finest(String msg) {
        logger.logp(Level.FINEST, logger.getName(), null, msg);
    }

    public void warning(String msg) {
        logger.logp(Level.WARNING, logger.getName(), null, msg);
    }

    public void throwing(Throwable thrown) {
        // The throwable's text becomes the message and the throwable is attached to the record, so
        // a handler can print its stack trace.
        logger.logp(Level.WARNING, logger.getName(), null, String.valueOf(thrown), thrown);
    }

    public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
        logger.logp(Level.WARNING, sourceClass, sourceMethod, String.valueOf(thrown), thrown);
    }
}
