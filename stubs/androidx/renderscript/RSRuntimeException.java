package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript.RSRuntimeException, the base of RenderScript's errors.
 */
public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(String message) {
        super(message);
    }
}
