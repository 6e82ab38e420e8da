/*
 * Gives the app a static logging facade. Each method takes a tag and a message, and optionally a
 * Throwable, and passes them unchanged to the CtUtilityLogger method of the same name, so every
 * level goes through one library logger.
 */
package com.fennolor.apps.xficonnect;

import com.fennolor.lib.utility.CtUtilityLogger;

/**
 * The class is final and has only static members. Nothing here formats, filters or buffers, so
 * level filtering and the output target are left to CtUtilityLogger.
 */
public final class Log {

    static public void i(String tag, String msg) {
        CtUtilityLogger.i(tag, msg) ;
    }
    
    static public void d(String tag, String msg) {
        CtUtilityLogger.d(tag, msg) ;
    }
    
    static public void e(String tag, String msg) {
        CtUtilityLogger.e(tag, msg) ;
    }
    
    static public void w(String tag, String msg) {
        CtUtilityLogger.w(tag, msg) ;
    }
    
    static public void wtf(String tag, String msg) {
        CtUtilityLogger.wtf(tag, msg) ;
    }
    
    static public void v(String tag, String msg) {
        CtUtilityLogger.v(tag, msg) ;
    }
    
    /**
     * The three-argument overloads forward the Throwable as well, so its stack trace reaches the
     * logger instead of being folded into the message string.
     */
    static public void v(String tag, String msg, Throwable tr) {
        CtUtilityLogger.v(tag, msg, tr) ;
    }
    
    static public void d(String tag, String msg, Throwable tr) {
        CtUtilityLogger.d(tag, msg, tr) ;
    }
    
    static public void i(String tag, String msg, Throwable tr) {
        CtUtilityLogger.i(tag, msg, tr) ;
    }
    
    static public void w(String tag, String msg, Throwable tr) {
        CtUtilityLogger.w(tag, msg, tr) ;
    }
    
    static public void e(String tag, String msg, Throwable tr) {
        CtUtilityLogger.e(tag, msg, tr) ;
    }
    
    static public void wtf(String tag, String msg, Throwable tr) {
        CtUtilityLogger.wtf(tag, msg, tr) ;
    }
}
