// Stand-in for the Agora RTM SDK's ErrorInfo: why a request failed.
package io.agora.rtm;

public class ErrorInfo {
    private final RtmConstants.RtmErrorCode errorCode;
    private final String errorReason;
    private final String operation;

    public ErrorInfo(RtmConstants.RtmErrorCode errorCode, String errorReason, String operation) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
        this.operation = operation;
    }

    /**
     * The only getter here; the SDK also offers the reason and operation.
     */
    public RtmConstants.RtmErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo {errorCode: " + errorCode + ", reason: " + errorReason + ", operation: " + operation + "}";
    }
}
