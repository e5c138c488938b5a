/*
 * Builds a component's instance from the container passed in.
 */
package component;

public interface ComponentFactory {
    Object create(Object container);
}
