package com.lantalio.react.devsupport;

/**
 * Where a hybridId's bundles come from: the packager (DEV), the beta server (BETA), the release
 * server (RELEASE), or, outside native debug, the online packages (ONLINE).
 */
public enum InitEnvironment {
    DEV,
    BETA,
    RELEASE,
    ONLINE
}
