/*
 * UI state reporting a failure together with its reason.
 */
package unnamed;

public final class FailedResult implements UiState {
    public final FailureReason reason;

    public FailedResult(FailureReason failureReason) {
        this.reason = failureReason;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailedResult)) {
            return false;
        }
        // Reasons are compared with ==, so two results are equal only when they hold the same
        // reason object.
        return this.reason == ((FailedResult) obj).reason;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    /**
     * Prints as Failed(reason=...) rather than under the class name.
     */
    public final String toString() {
        return "Failed(reason=" + this.reason + ")";
    }
}
