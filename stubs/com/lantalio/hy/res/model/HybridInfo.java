// Stand-in for the app platform's package record (hy module): one package's hybrid id and version.
package com.lantalio.hy.res.model;

public class HybridInfo {
    public String hybridId;
    public int version;

    public HybridInfo(String hybridId, int version) {
        this.hybridId = hybridId;
        this.version = version;
    }

    @Override
    public String toString() {
        return hybridId + " v" + version;
    }
}
