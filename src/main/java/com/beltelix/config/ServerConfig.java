package com.beltelix.config;

import java.net.URL;

/**
 * Base URL that Decoder resolves relative paths against. No server of this package is known, so
 * it stays null and Decoder takes paths as absolute URLs.
 */
public final class ServerConfig {

    public static URL serverUrl;
}
