/*
 * Part of the local API server stand-in: a job's failure, whose message is the error text sent in
 * the "error" header (a key of the client's error_messages.properties).
 */
package standin;

final class JobException extends Exception {

    JobException(final String error) {
        super(error);
    }
}
