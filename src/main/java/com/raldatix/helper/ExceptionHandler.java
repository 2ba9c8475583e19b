package com.raldatix.helper;

/**
 * Holds static helpers only; nothing in this class constructs or throws it.
 */
public class ExceptionHandler extends Exception {

    /**
     * Prints the java exception stack trace.
     * @param e is instance of an exception.
     */
    public static void printStackTrace(Exception e) {
        // A null exception is ignored without output.
        if(e != null) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an array of stack trace elements representing the stack trace of this {@code Throwable}.
     */
    @Override
    public StackTraceElement[] getStackTrace() {
        return super.getStackTrace();
    }
}
