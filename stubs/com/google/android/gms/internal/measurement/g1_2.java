// Stand-in for Play services' shared measurement flag holder (not served here): loads the flag values from Java system properties.
package com.google.android.gms.internal.measurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class g1_2 {
    public static final g1_2 m = new g1_2();
    static final Map<String, String> values = new ConcurrentHashMap<>();

    public Object get() {
        values.clear();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("measurement.")) {
                values.put(name, System.getProperty(name));
            }
        }
        return values;
    }
}
