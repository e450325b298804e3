package connection;

/** The client an API call is made through. */
public class ApiMethod {
}
