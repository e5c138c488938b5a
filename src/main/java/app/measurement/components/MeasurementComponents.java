/*
 * Supplies the realtime upload interval setting through one shared instance, and rebuilds a
 * registrar's components so that each named one gets a new factory. Components without a name pass
 * through unchanged, and the output list keeps the registrar's order.
 */
package app.measurement.components;

import config.ConfigSupplier;

import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.firebase.components.ComponentRegistrar;

import component.Component;

import interceptor.ComponentInterceptor;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementComponents implements ConfigSupplier {
    public static final MeasurementComponents INSTANCE = new MeasurementComponents();

    @Override
    public Object getRealtimeUploadInterval() {
        g1_2.m.get();
        return i1_2.a.g(33, 10000L, "measurement.upload.realtime_upload_interval").get();
    }

    // Rebuilds every named component so that its factory goes through an interceptor.
    public List wrapComponents(ComponentRegistrar componentRegistrar) {
        ArrayList wrapped = new ArrayList();
        for (Component component : componentRegistrar.getComponents()) {
            String name = component.name;
            // A null name skips the rebuild, so that component keeps its original factory.
            if (name != null) {
                ComponentInterceptor componentInterceptor = new ComponentInterceptor(7, name, component);
                // The new component copies every other field, so only the factory differs.
                component = new Component(name, component.providedInterfaces, component.dependencies, component.instantiation, component.type, componentInterceptor, component.publishedEvents);
            }
            // Exactly one entry is added per input component.
            wrapped.add(component);
        }
        return wrapped;
    }
}
