/*
 * Compares SortingUtils.quickSort with Collections.sort on small edge-case lists and a seeded
 * random list, both in natural order and with a reversing comparator. It then sorts strings with a
 * comparator by length, so ordering follows the comparator and not the natural order.
 */
package com.draderen.library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class SortingUtilsTest {

    @Test
    public void quickSortWithAndWithoutComparator() {
        // The fixed seed makes the 500-number list the same on every run, so a failure can be
        // repeated.
        Random random = new Random(7);
        List<List<Integer>> cases = new ArrayList<List<Integer>>();
        // The cases cover empty, single, two reversed, many duplicates and already sorted input,
        // where partitioning most often goes wrong.
        cases.add(new ArrayList<Integer>());
        cases.add(new ArrayList<Integer>(Arrays.asList(1)));
        cases.add(new ArrayList<Integer>(Arrays.asList(2, 1)));
        cases.add(new ArrayList<Integer>(Arrays.asList(5, 3, 5, 1, 3, 3, 9, 0, 5)));
        cases.add(new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6)));
        List<Integer> many = new ArrayList<Integer>();
        for (int i = 0; i < 500; i++) {
            // 500 values drawn from 0 to 49 force many equal keys.
            many.add(random.nextInt(50));
        }
        cases.add(many);

        for (List<Integer> list : cases) {
            // Each sort gets its own copy, so the natural and reversed runs both start from the
            // original order.
            List<Integer> expected = new ArrayList<Integer>(list);
            Collections.sort(expected);
            List<Integer> natural = new ArrayList<Integer>(list);
            SortingUtils.quickSort(natural);
            assertEquals(expected, natural);

            // Reversing the ascending expectation gives the descending order the reverse
            // comparator must produce. Equal Integers compare equal, so the order among ties does
            // not affect the check.
            Collections.reverse(expected);
            List<Integer> reversed = new ArrayList<Integer>(list);
            SortingUtils.quickSort(reversed, Collections.reverseOrder());
            assertEquals(expected, reversed);
        }

        List<String> words = new ArrayList<String>(Arrays.asList("ccc", "a", "bb", "dddd"));
        SortingUtils.quickSort(words, new Comparator<String>() {
            // All four lengths differ, so only one order is correct.
            public int compare(String x, String y) { return x.length() - y.length(); }
        });
        assertEquals(Arrays.asList("a", "bb", "ccc", "dddd"), words);
    }
}
