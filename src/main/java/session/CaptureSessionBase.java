package session;

/** The base of a capture session. */
public class CaptureSessionBase {
}
