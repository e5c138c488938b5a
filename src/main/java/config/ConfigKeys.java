package config;

import java.util.List;

/** Names of the flags a ConfigSupplier supplies. */
public final class ConfigKeys {
    public static final List<String> all = List.of("measurement.upload.realtime_upload_interval");
}
