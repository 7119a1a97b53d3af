package app.runtime;

/**
 * A runtime part handed to a ServiceConnection; ServiceConnectionFactory only casts to it.
 */
public interface RuntimeComponent {
}
