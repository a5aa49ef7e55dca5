/*
 * Stand-in for AndRatingBar (per.wsj.library, com.github.wsj1024:AndRatingBar is not served here):
 * a row of stars showing a rating. It is the platform RatingBar; the lists only set the rating
 * with setRating(float).
 */
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AndRatingBar extends RatingBar {

    public AndRatingBar(Context context) {
        super(context);
    }

    /**
     * AndRatingBar's star colour, drawable and spacing attributes are ignored.
     */
    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
