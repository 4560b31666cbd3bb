/*
 * Holds the one factory that builds this component's instance from a container.
 */
package components;

/** Describes one component. */
public final class ComponentSpec {
    public final InstanceFactory factory;

    public ComponentSpec(InstanceFactory factory) {
        this.factory = factory;
    }
}
