// Stand-in for Play services' measurement flag factory (not served here): a flag gives its loaded value, else its default.
package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

public final class i1_2 {
    public static final i1_2 a = new i1_2();

    public Supplier<Object> g(int id, long defaultValue, String name) {
        return () -> {
            String value = g1_2.values.get(name);
            return value == null ? defaultValue : Long.parseLong(value.trim());
        };
    }
}
