/*
 * Holds a ratings response read by Gson, with each field bound to a JSON key through its
 * SerializedName annotation. The values are read-only through getters. equals, hashCode and
 * toString cover all three fields, so two bodies with the same content compare equal.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;


public final class AppRatingResponseBody {
    @SerializedName("ratings")
    private RatingCounts ratings;
    @SerializedName("averageUserRating")
    private float averageUserRating;
    @SerializedName("totalRatings")
    private int totalRatings;

    public final float getAverageUserRating() {
        return this.averageUserRating;
    }

    public final RatingCounts getRatings() {
        return this.ratings;
    }

    public final int getTotalRatings() {
        return this.totalRatings;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppRatingResponseBody)) {
            return false;
        }
        AppRatingResponseBody other = (AppRatingResponseBody) obj;
        // Float.compare is used instead of == so that two NaN averages count as equal and 0.0
        // differs from -0.0, which keeps equals consistent with Float.hashCode in hashCode.
        if (Objects.equals(this.ratings, other.ratings) && Float.compare(this.averageUserRating, other.averageUserRating) == 0 && this.totalRatings == other.totalRatings) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return (Float.hashCode(this.averageUserRating) + java.util.Objects.hashCode(this.ratings) * 31) * 31 + this.totalRatings;
    }

    public final String toString() {
        RatingCounts ratings = this.ratings;
        float average = this.averageUserRating;
        int total = this.totalRatings;
        return "AppRatingResponseBody(ratings=" + ratings + ", averageUserRating=" + average + ", totalRatings=" + total + ")";
    }
}
