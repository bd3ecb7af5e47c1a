package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Comparator;

/**
 * Helpers for choosing the next focus target in a direction.
 */
public final class FocusFinderUtils {
    /**
     * Source of item bounds for {@link FocusFinderUtils.NearestComparator}.
     * @param <T> The type of item.
     */
    public interface BoundsProvider<T> {
    }

    /**
     * Current implementation to compare objects: by top, then left (mirrored when reversed),
     * then bottom, then right (mirrored when reversed).
     * @param <T> The type of item.
     */
    public static final class NearestComparator<T> implements Comparator<T> {
        /**
         * Both rects are refilled on every compare, so one instance must not be used from two
         * threads at once.
         */
        public final Rect tempRect = new Rect();
        public final Rect otherRect = new Rect();
        public final boolean reverse;

        // Stuff that doesn't change between multiple usages of the Comparator
        public final BoundsProvider<T> callback;

        public NearestComparator(boolean reverse, @NonNull BoundsProvider<T> callback) {
            this.reverse = reverse;
            this.callback = callback;
        }

        @Override
        public int compare(T object, T object2) {
            ((AccessibilityNodeInfoCompat) object).getBoundsInParent(tempRect);
            ((AccessibilityNodeInfoCompat) object2).getBoundsInParent(otherRect);
            // reverse flips only the left and right tie-breaks; top and bottom order is the same
            // either way. The result is 0 only when all four edges match. For example, with equal
            // tops, lefts 10 and 30 put the 10 first, or the 30 first when reversed.
            if (tempRect.top < otherRect.top) {
                return -1;
            } else if (tempRect.top > otherRect.top) {
                return 1;
            } else if (tempRect.left < otherRect.left) {
                return reverse ? 1 : -1;
            } else if (tempRect.left > otherRect.left) {
                return reverse ? -1 : 1;
            } else if (tempRect.bottom < otherRect.bottom) {
                return -1;
            } else if (tempRect.bottom > otherRect.bottom) {
                return 1;
            } else if (tempRect.right < otherRect.right) {
                return reverse ? 1 : -1;
            } else if (tempRect.right > otherRect.right) {
                return reverse ? -1 : 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Is source a better candidate than dest for a focus search in a particular
     * direction from focusedRect?
     *
     * @param direction the direction (up, down, left, right)
     * @param focusedRect The rect we're searching from
     * @param source The rect we're considering
     * @param dest The alternate rect we're comparing with
     *
     * @return Whether source is a better candidate than dest.
     */
    public static boolean isCandidate(int direction, @NonNull Rect focusedRect, @NonNull Rect source, @NonNull Rect dest) {
        // source must overlap the beam from focusedRect, dest must not
        boolean sourceInBeam = isInDirectionOverlap(direction, focusedRect, source);
        // Returns false early when dest also overlaps the beam or source does not, whatever the
        // distances.
        if (isInDirectionOverlap(direction, focusedRect, dest) || !sourceInBeam) {
            return false;
        }
        // dest not lying in the direction at all loses
        switch (direction) {
            // Each case returns true when dest is not wholly beyond the focused edge in that
            // direction. For example, for FOCUS_UP a dest bottom of 120 below a focused top of 100
            // means source wins.
            case View.FOCUS_LEFT:
                if (focusedRect.left < dest.right) {
                    return true;
                }
                break;
            case View.FOCUS_UP:
                if (focusedRect.top < dest.bottom) {
                    return true;
                }
                break;
            case View.FOCUS_RIGHT:
                if (focusedRect.right > dest.left) {
                    return true;
                }
                break;
            case View.FOCUS_DOWN:
                if (focusedRect.bottom > dest.top) {
                    return true;
                }
                break;
            default:
                Assertions.fail("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return false;
        }
        // Horizontal searches return true here whenever the beam check passed, so only up and down
        // compare distances.
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }
        // For up and down, source wins if it is closer than dest's far edge
        int gap = getGap(direction, focusedRect, source);
        // For FOCUS_UP the limit is focused top minus dest top. For FOCUS_DOWN it is dest bottom
        // minus focused bottom.
        final int farEdge;
        final int focusedEdge;
        switch (direction) {
            case View.FOCUS_LEFT:
                farEdge = focusedRect.left;
                focusedEdge = dest.left;
                break;
            case View.FOCUS_UP:
                farEdge = focusedRect.top;
                focusedEdge = dest.top;
                break;
            case View.FOCUS_RIGHT:
                farEdge = dest.right;
                focusedEdge = focusedRect.right;
                break;
            case View.FOCUS_DOWN:
                farEdge = dest.bottom;
                focusedEdge = focusedRect.bottom;
                break;
            default:
                Assertions.fail("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return false;
        }
        // For example, FOCUS_UP with focused top 100, dest top 20 and source bottom 90 gives a gap
        // of 10, which is under 80, so the result is true. The floor of 1 lets a touching source
        // with gap 0 win.
        return gap < Math.max(1, farEdge - focusedEdge);
    }

    public static boolean isInDirectionOverlap(int direction, @NonNull Rect focusedRect, @NonNull Rect otherRect) {
        switch (direction) {
            case View.FOCUS_RIGHT:
            case View.FOCUS_LEFT:
                // Bounds are inclusive, so rects that only share an edge count as overlapping. For
                // example, an other bottom of 100 against a focused top of 100 is in the beam.
                return otherRect.bottom >= focusedRect.top && otherRect.top <= focusedRect.bottom;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                return otherRect.right >= focusedRect.left && otherRect.left <= focusedRect.right;
        }
        // Any other direction goes to Assertions.fail; if that returns, the result is false.
        Assertions.fail("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        return false;
    }

    /**
     * Whether rect1 lies in the given direction from source.
     */
    public static boolean isFarther(int direction, @NonNull Rect source, @NonNull Rect rect1) {
        switch (direction) {
            case View.FOCUS_RIGHT:
                // rect1 is farther only if both its edges on the axis are past source's. For
                // example, FOCUS_RIGHT with source 0..50 accepts rect1 30..80 but not 30..40.
                return (source.left < rect1.left || source.right <= rect1.left) && source.right < rect1.right;
            case View.FOCUS_LEFT:
                return (source.right > rect1.right || source.left >= rect1.right) && source.left > rect1.left;
            case View.FOCUS_UP:
                return (source.bottom > rect1.bottom || source.top >= rect1.bottom) && source.top > rect1.top;
            case View.FOCUS_DOWN:
                return (source.top < rect1.top || source.bottom <= rect1.top) && source.bottom < rect1.bottom;
        }
        Assertions.fail("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        return false;
    }

    /**
     * Find the distance on the major axis between the near edges of source and dest,
     * never less than 0.
     */
    public static int getGap(int direction, @NonNull Rect source, @NonNull Rect dest) {
        final int otherEdge;
        final int sourceEdge;
        switch (direction) {
            case View.FOCUS_LEFT:
                sourceEdge = source.left;
                otherEdge = dest.right;
                break;
            case View.FOCUS_UP:
                sourceEdge = source.top;
                otherEdge = dest.bottom;
                break;
            case View.FOCUS_RIGHT:
                sourceEdge = dest.left;
                otherEdge = source.right;
                break;
            case View.FOCUS_DOWN:
                sourceEdge = dest.top;
                otherEdge = source.bottom;
                break;
            default:
                Assertions.fail("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return 0;
        }
        // Overlapping rects give 0. For example, FOCUS_RIGHT with source right 50 and dest left 80
        // gives 30.
        return Math.max(0, sourceEdge - otherEdge);
    }

    /**
     * Find the distance between the centers on the minor axis.
     *
     * @param direction the direction of the search
     * @param source The source we're searching from
     * @param dest The alternate rect we're comparing with
     * @return the center distance across the search direction
     */
    public static int getCenterDistance(int direction, @NonNull Rect source, @NonNull Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                // Integer halves truncate, so top 0 with height 11 has center 5.
                int sourceCenter = (source.top + source.height() / 2);
                int destCenter = (dest.top + dest.height() / 2);
                return Math.abs(sourceCenter - destCenter);
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                sourceCenter = source.left + source.width() / 2;
                destCenter = dest.left + dest.width() / 2;
                return Math.abs(sourceCenter - destCenter);
        }
        Assertions.fail("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        return 0;
    }
}
