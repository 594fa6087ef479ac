package app.compare;

import F3.NullChecks;

import j$.util.Comparator$_CC;

import java.util.Comparator;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

public final class ComparableComparator implements Comparator, j$.util.Comparator {
    public static final ComparableComparator NATURAL_ORDER = new ComparableComparator(0);
    public static final ComparableComparator REVERSE_ORDER = new ComparableComparator(1);
    public final int order;

    public ComparableComparator(int n) {
        this.order = n;
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        int n = this.order;
        return Comparator$_CC.$default$thenComparing((Comparator) this, comparator);
    }

    @Override
    public Comparator thenComparing(Function function) {
        int n = this.order;
        return Comparator$_CC.$default$thenComparing((Comparator) this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        int n = this.order;
        return Comparator$_CC.$default$thenComparing((Comparator) this, function, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        int n = this.order;
        return Comparator$_CC.$default$thenComparingDouble((Comparator) this, toDoubleFunction);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction toIntFunction) {
        int n = this.order;
        return Comparator$_CC.$default$thenComparingInt((Comparator) this, toIntFunction);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction toLongFunction) {
        int n = this.order;
        return Comparator$_CC.$default$thenComparingLong((Comparator) this, toLongFunction);
    }

    @Override
    public final int compare(Object object, Object object2) {
        switch (this.order) {
            default: {
                Comparable comparable = (Comparable)object;
                Comparable comparable2 = (Comparable)object2;
                NullChecks.checkNotNullParameter(comparable, "a");
                NullChecks.checkNotNullParameter(comparable2, "b");
                return comparable2.compareTo(comparable);
            }
            case 0: 
        }
        Comparable comparable = (Comparable)object;
        Comparable comparable3 = (Comparable)object2;
        NullChecks.checkNotNullParameter(comparable, "a");
        NullChecks.checkNotNullParameter(comparable3, "b");
        return comparable.compareTo(comparable3);
    }

    @Override
    public final Comparator reversed() {
        switch (this.order) {
            default: {
                return NATURAL_ORDER;
            }
            case 0: 
        }
        return REVERSE_ORDER;
    }
}
