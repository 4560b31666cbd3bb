package collection;

import java.util.HashMap;

/** A map keyed by string. */
public class KeyedMap extends HashMap<String, Object> {
}
