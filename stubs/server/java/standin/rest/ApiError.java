// Stand-in for the app's REST server (see RestStandIn): a business error answered in the envelope.
package standin.rest;

/** A refused call: answered with HTTP 200 and {"code": code, "message": message}. */
class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Any business refusal. */
    static final int FAILED = 1;
    /** Unknown or logged-out token; the app maps it to an invalid login. */
    static final int INVALID_LOGIN = 16;

    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    static ApiError fail(String message) {
        return new ApiError(FAILED, message);
    }
}
