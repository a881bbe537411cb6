package tv.caldalin.android.lime.mobile.exeptions;

/**
 * A request succeeded but brought back nothing.
 */
public class EmptyResultException extends Exception {

    public EmptyResultException() {
        super("Empty result");
    }
}
