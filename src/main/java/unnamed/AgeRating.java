/*
 * Holds a rating code and a title that Gson fills through the serialized names, with value
 * equality and hashing over both fields, either of which may be null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;


public final class AgeRating {

    @SerializedName("pegi")
    private String pegi;

    @SerializedName("title")
    private String title;

    public final String getPegi() {
        return pegi;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AgeRating)) return false;
        AgeRating rhs = (AgeRating) other;
        if (!Objects.equals(this.pegi, rhs.pegi)) return false;
        if (!Objects.equals(this.title, rhs.title)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null field hashes as 0, so two instances with both fields null hash to 0 and compare
        // equal.
        int result = pegi == null ? 0 : pegi.hashCode();
        result = result * 31 + (title == null ? 0 : title.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "AptoideAge(pegi=" + pegi + ", title=" + title + ")";
    }
}
