package components;

/** The component runtime that hands instances to a factory. */
public interface InstanceContainer {
    Object get(Class<?> type);
}
