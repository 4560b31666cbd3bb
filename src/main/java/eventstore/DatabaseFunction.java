package eventstore;

/** Works on a database. */
public interface DatabaseFunction {
    Object applyToDatabase(Object db);
}
