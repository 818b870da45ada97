/*
 * Gson-mapped wrapper around a response's "body" JSON field. Equality, hashing and the string form
 * all depend on that single field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;


public final class AppCommentsResponse {
    
    /**
     * Gson sets this reflectively from the "body" key; it remains null when the key is absent.
     */
    @SerializedName("body")
    private AppCommentsBody body;
    
    public final AppCommentsBody getBody() {
        return body;
    }
    
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppCommentsResponse)) return false;
        
        AppCommentsResponse that = (AppCommentsResponse) o;
        if (!Objects.equals(body, that.body)) return false;
        
        return true;
    }
    
    @Override
    public final int hashCode() {
        return java.util.Objects.hashCode(body);
    }
    
    @Override
    public final String toString() {
        return "AppCommentsResponse(body=" + body + ")";
    }
}
