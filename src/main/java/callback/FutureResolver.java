package callback;

/** Takes the completer of a new future and returns a label for it. */
public interface FutureResolver {
    Object attachCompleter(Completer completer);
}
