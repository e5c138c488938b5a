package interceptor;

import android.os.Trace;

import component.Component;
import component.ComponentFactory;

/** Runs a component's own factory inside a trace section named after the component. */
public final class ComponentInterceptor implements ComponentFactory {
    public final String name;
    public final Component component;

    /**
     * kind is ignored.
     */
    public ComponentInterceptor(int kind, String name, Component component) {
        this.name = name;
        this.component = component;
    }

    @Override
    public Object create(Object container) {
        Trace.beginSection(name);
        try {
            return component.factory.create(container);
        } finally {
            // Runs in finally, so trace sections stay balanced even when the factory throws.
            Trace.endSection();
        }
    }
}
