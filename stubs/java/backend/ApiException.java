// Stand-in for the app's backend, written for local runs and tests.
package backend;

/** An error answer: status 1 = plain error (message shown), 2 = forced offline, 3 = maintenance. */
public class ApiException extends Exception {
    private final int status;

    public ApiException(String message) {
        this(1, message);
    }

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
