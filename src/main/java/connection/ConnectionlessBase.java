package connection;

/** Opaque base of connectionless clients. */
public abstract class ConnectionlessBase {
}
