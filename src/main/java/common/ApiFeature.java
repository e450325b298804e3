package common;

/** A feature a client may offer. */
public class ApiFeature {
}
