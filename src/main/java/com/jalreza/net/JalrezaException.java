/*
 * Checked exception that can carry an integer status code besides the usual message and cause.
 * statusCode stays -1 unless it is set by a constructor that takes it or by setStatusCode.
 */
package com.jalreza.net;

/**
 * <p/>
 * Note: We need to supply a <code>serialVersionUID</code> because we implement <code>Serializable</code>
 */
public class JalrezaException extends Exception {
    private static final long serialVersionUID = 475022994858770424L;

    private int statusCode = -1;
	/**
	 * Starts at -1, and no constructor or method changes it.
	 */
	private int msgId = -1;

    public JalrezaException() {
        super();
    }

    public JalrezaException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    /**
     * A caller passing an Exception gets this overload rather than the Throwable one, because it
     * is the more specific type; both hand the cause to Exception the same way.
     */
    public JalrezaException(Exception cause) {
        super(cause);
    }

    public JalrezaException(String msg) {
        super(msg);
    }

    public JalrezaException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public JalrezaException(String msg, Exception cause) {
        super(msg, cause);
    }

    public JalrezaException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public JalrezaException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public JalrezaException(Throwable throwable) {
        super(throwable);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
