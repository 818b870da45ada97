package unnamed;

import java.io.Serializable;

public final class SuccessResult implements Serializable {
    
    public final Serializable value;
    
    public SuccessResult(Serializable value) {
        this.value = value;
    }
    
    @Override
    public final boolean equals(Object other) {
        // Calls value.equals directly, so value must not be null here.
        return other instanceof SuccessResult && this.value.equals(((SuccessResult) other).value);
    }
    
    @Override
    public final int hashCode() {
        return value.hashCode();
    }
    
    @Override
    public final String toString() {
        // A wrapped FailureResult prints as itself, not as Success(...).
        if (value instanceof FailureResult) {
            return value.toString();
        }
        return "Success(" + value + ")";
    }
    
    /**
     * Gives the exception only for a FailureResult. Any other value, including null, gives null.
     */
    public static final Throwable exceptionOrNull(Object result) {
        if (result instanceof FailureResult) {
            return ((FailureResult) result).exception;
        }
        return null;
    }
}
