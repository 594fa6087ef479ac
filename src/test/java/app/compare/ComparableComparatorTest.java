/*
 * Checks that ComparableComparator's two constants order strings naturally and in reverse, and
 * that reversed() hands back the other constant itself rather than a new comparator.
 */
package app.compare;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComparableComparatorTest {
    @Test
    public void ordersNaturallyOrInReverseAndReversedSwapsThem() {
        assertTrue(ComparableComparator.NATURAL_ORDER.compare("a", "b") < 0);
        assertTrue(ComparableComparator.REVERSE_ORDER.compare("a", "b") > 0);
        assertSame(ComparableComparator.REVERSE_ORDER, ComparableComparator.NATURAL_ORDER.reversed());
        assertSame(ComparableComparator.NATURAL_ORDER, ComparableComparator.REVERSE_ORDER.reversed());
    }
}
