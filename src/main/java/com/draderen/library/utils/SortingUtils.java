/*
 * Sorts a List in place. It copies the list to an array, quicksorts the array by splitting it
 * around the value of its middle element, and writes the sorted array back through the list's
 * ListIterator. One overload orders by a Comparator and the other by the elements' natural
 * Comparable order; both use the same partition steps and the shared swap helper. The list must
 * support ListIterator.set, and the sort may reorder equal elements.
 */
package com.draderen.library.utils;

import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class SortingUtils {

    public static void quickSort(List list, Comparator c) {
        final Object a[] = list.toArray();
        // An empty list gives tail -1, so sort_aux does nothing and the write-back loop never
        // runs.
        sort_aux(a, c, 0, list.size() - 1);
        // Each position is overwritten in order, so the list keeps its size but takes the sorted
        // values.
        final ListIterator i = list.listIterator();
        for (int j = 0; j < a.length; j++) {
            i.next();
            i.set(a[j]);
        }
    }

    private static void sort_aux(Object[] a, Comparator c, int head, int tail) {

        if (head < tail) {
            final int i = (head + tail) / 2;
            final Object pivot = a[i];
            int g = head - 1, d = tail + 1;
            while (true) {
                do {
                    g++;
                }
                while (c.compare(pivot, a[g]) > 0);
                do {
                    d--;
                } while (c.compare(a[d], pivot) > 0);
                if (g < d)
                {
                    swap(a, g, d);
                }
                // If g meets d, that element compares equal to the pivot and is already in place,
                // so it is left out. For example, [1,2,3] with pivot 2 stops both scans at index 1
                // and recurses on 0..0 and 2..2. If they cross, head..d and g..tail are the two
                // halves.
                if (g >= d) {
                    if (g == d) {
                        sort_aux(a, c, head, d - 1);
                        sort_aux(a, c, g + 1, tail);
                    } else {
                        sort_aux(a, c, head, d);
                        sort_aux(a, c, g, tail);
                    }
                    break;
                }
            }
        }
    }

    // overload for natural orderings, so no comparator is needed
    public static void quickSort(List list) {
        // toArray into a Comparable[] throws ArrayStoreException if any element is not Comparable.
        final Object a[] = list.toArray(new Comparable[list.size()]);
        final Comparable[] c = (Comparable[]) a;
        sort_aux(c, 0, list.size() - 1);
        final ListIterator i = list.listIterator();
        for (int j = 0; j < a.length; j++) {
            i.next();
            i.set(a[j]);
        }
    }

    private static void sort_aux(Comparable[] a, int head, int tail) {

        if (head < tail) {
            final int i = (head + tail) / 2;
            final Comparable pivot = a[i];
            int g = head - 1, d = tail + 1;
            while (true) {
                do {
                    g++;
                }
                while (pivot.compareTo(a[g]) > 0);
                do {
                    d--;
                } while (a[d].compareTo(pivot) > 0);
                if (g < d)
                {
                    swap(a, g, d);
                }
                if (g >= d) {
                    if (g == d) {
                        sort_aux(a, head, d - 1);
                        sort_aux(a, g + 1, tail);
                    } else {
                        sort_aux(a, head, d);
                        sort_aux(a, g, tail);
                    }
                    break;
                }
            }
        }
    }

    private static void swap(Object[] a, int index1, int index2) {
        final Object tmp = a[index1];
        a[index1] = a[index2];
        a[index2] = tmp;
    }
}
