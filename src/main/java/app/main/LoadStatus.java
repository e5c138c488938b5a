/*
 * Load states of the web screen, stored in WebScreenState.loadStatus.
 */
package app.main;

public enum LoadStatus {
    INITIAL,
    LOADING,
    LOADED,
    SWITCHING_DOMAIN,
    NETWORK_ERROR,
    UNKNOWN_ERROR
}
