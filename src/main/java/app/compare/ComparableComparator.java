/*
 * Orders Comparable values by their natural ordering or by its reverse, chosen by the order flag
 * fixed at construction: 0 means ascending and any other value means descending. The two shared
 * instances are built this way. reversed() returns one of these shared instances instead of
 * wrapping this comparator, so reversing twice lands on NATURAL_ORDER again. The thenComparing
 * overloads only delegate to the Comparator defaults.
 */
package app.compare;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public final class ComparableComparator implements Comparator {
    /**
     * Shared ascending instance, which reversed() returns when called on any descending
     * comparator.
     */
    public static final ComparableComparator NATURAL_ORDER = new ComparableComparator(0);
    public static final ComparableComparator REVERSE_ORDER = new ComparableComparator(1);
    /**
     * 0 selects ascending order; every other value, not only 1, sorts descending.
     */
    public final int order;

    public ComparableComparator(int n) {
        this.order = n;
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator.super.thenComparing(comparator);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator.super.thenComparing(function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator.super.thenComparing(function, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return Comparator.super.thenComparingDouble(toDoubleFunction);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return Comparator.super.thenComparingInt(toIntFunction);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return Comparator.super.thenComparingLong(toLongFunction);
    }

    @Override
    public final int compare(Object object, Object object2) {
        // Any order other than 0 falls into default and compares b against a, so for 3 and 5 it
        // returns 5.compareTo(3), a positive value that puts 5 first.
        switch (this.order) {
            default: {
                Comparable comparable = (Comparable)object;
                Comparable comparable2 = (Comparable)object2;
                // Both arguments must be non-null; the Kotlin check throws before compareTo runs.
                Intrinsics.checkNotNullParameter(comparable, "a");
                Intrinsics.checkNotNullParameter(comparable2, "b");
                return comparable2.compareTo(comparable);
            }
            // Case 0 has no body, so it leaves the switch and reaches the ascending comparison
            // below.
            case 0: 
        }
        Comparable comparable = (Comparable)object;
        Comparable comparable3 = (Comparable)object2;
        Intrinsics.checkNotNullParameter(comparable, "a");
        Intrinsics.checkNotNullParameter(comparable3, "b");
        return comparable.compareTo(comparable3);
    }

    @Override
    public final Comparator reversed() {
        // A comparator built with an order other than 0 or 1 also reverses to NATURAL_ORDER, just
        // like REVERSE_ORDER does.
        switch (this.order) {
            default: {
                return NATURAL_ORDER;
            }
            case 0: 
        }
        return REVERSE_ORDER;
    }
}
