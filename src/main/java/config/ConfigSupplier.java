/*
 * Supplies the realtime upload interval as an untyped Object.
 */
package config;

public interface ConfigSupplier {
    Object getRealtimeUploadInterval();
}
