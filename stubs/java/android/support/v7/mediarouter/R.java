// Stand-in for the R class aapt would generate for the mediarouter-v7 library (not served here).
package android.support.v7.mediarouter;

public final class R {

    public static final class styleable {
        /** minWidth, minHeight, then (index 2) the remote indicator drawable, set with android:drawable in the route button style. */
        public static final int[] MediaRouteButton = {
                android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.drawable
        };
    }
}
