package guard;

/** A section of work run as one. */
public interface GuardedSection {
    Object execute();
}
