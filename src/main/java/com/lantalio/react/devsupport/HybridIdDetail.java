/*
 * Holds one hybridId's debug settings as read-only values: with no setters or constructor
 * arguments, ReactSharedPreferenceUtil fills the private fields straight from the stored JSON, and
 * callers only read them. A field missing from that JSON keeps its default of null, 0 or false.
 */
package com.lantalio.react.devsupport;

/**
 * The debug settings of one hybridId, stored as JSON by ReactSharedPreferenceUtil.
 */
public class HybridIdDetail {
    private String hybridId;
    private InitEnvironment curModule;
    private String host;
    private int port;
    private boolean debugMode;
    private boolean debugInChrome;
    private boolean debugFrame;
    private String betaBranch;

    public String getHybridId() {
        return hybridId;
    }

    public InitEnvironment getCurModule() {
        return curModule;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isDebugInChrome() {
        return debugInChrome;
    }

    public boolean isDebugFrame() {
        return debugFrame;
    }

    public String getBetaBranch() {
        return betaBranch;
    }
}
