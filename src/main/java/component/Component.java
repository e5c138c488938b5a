/*
 * Fixes at construction a component's name, provided interfaces, dependencies, published event
 * types, two int codes and its factory; only the factory carries behaviour.
 */
package component;

import java.util.Set;

/** A registered component: what it provides, what it needs, and the factory that builds it. */
public final class Component {
    public final String name;
    public final Set<Class<?>> providedInterfaces, publishedEvents;
    public final Set<Object> dependencies;
    /**
     * instantiation and type are not interpreted in this class.
     */
    public final int instantiation, type;
    public final ComponentFactory factory;

    /**
     * The constructor takes publishedEvents last, after factory.
     */
    public Component(String name, Set<Class<?>> providedInterfaces, Set<Object> dependencies, int instantiation, int type,
                     ComponentFactory factory, Set<Class<?>> publishedEvents) {
        this.name = name;
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.instantiation = instantiation;
        this.type = type;
        this.factory = factory;
        this.publishedEvents = publishedEvents;
    }
}
