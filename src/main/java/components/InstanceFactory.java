package components;

/** Creates a component's instance. */
public interface InstanceFactory {
    Object create(InstanceContainer container);
}
