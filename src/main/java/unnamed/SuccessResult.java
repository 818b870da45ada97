/*
 * Serializable success wrapper around a value, with equality and hashing based on that value.
 * exceptionOrNull accepts any result object and returns an exception only for a FailureResult.
 */
package unnamed;

import java.io.Serializable;

public final class SuccessResult implements Serializable {
    
    public final Serializable value;
    
    public SuccessResult(Serializable value) {
        this.value = value;
    }
    
    @Override
    public final boolean equals(Object other) {
        // A null value equals only another null value.
        return other instanceof SuccessResult && java.util.Objects.equals(this.value, ((SuccessResult) other).value);
    }
    
    @Override
    public final int hashCode() {
        return java.util.Objects.hashCode(value);
    }
    
    @Override
    public final String toString() {
        // A FailureResult stored as the value prints as that failure instead of "Success(...)".
        if (value instanceof FailureResult) {
            return value.toString();
        }
        return "Success(" + value + ")";
    }
    
    public static final Throwable exceptionOrNull(Object result) {
        // Any other input, including null and a SuccessResult, yields null.
        if (result instanceof FailureResult) {
            return ((FailureResult) result).exception;
        }
        return null;
    }
}
