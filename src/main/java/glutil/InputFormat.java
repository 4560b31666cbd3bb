package glutil;

/** Format of the GL input. */
public enum InputFormat {
    DEFAULT,
    YUV
}
