package backend;

/**
 * Part of the stand-in backend: a refused request, answered with errCode and errMsg.
 * Codes follow the app's util.ErrorInfo (100 phone registered, 101 wrong code, ...).
 */
public class Refusal extends Exception {

    public final int code;

    public Refusal(int code, String message) {
        super(message);
        this.code = code;
    }
}
