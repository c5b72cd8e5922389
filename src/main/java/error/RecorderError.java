/*
 * A checked exception carrying the message the controller passes on and the platform cause.
 */
package error;

/**
 * A failure of the recording engine (prepare, start or stop), with the platform's cause.
 */
public class RecorderError extends Exception {

    public RecorderError(String message, Throwable cause) {
        super(message, cause);
    }
}
