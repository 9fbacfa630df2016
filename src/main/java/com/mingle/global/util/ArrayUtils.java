/*
 * Static helpers for int and String arrays: membership tests, appending one int and removing one
 * int. append and removeValue build new arrays, except that removeValue hands back its argument
 * when nothing matches.
 */
package com.mingle.global.util;

import java.util.Arrays;

public class ArrayUtils {

    public static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value)
                    return true;
            }
        }
        return false;
    }

    /**
     * A null array throws NullPointerException from Arrays.copyOf. Example: {4, 7} with 9 gives
     * {4, 7, 9}.
     */
    public static int[] append(int[] array, int value) {
        array = Arrays.copyOf(array, array.length + 1);
        array[array.length - 1] = value;               // assign to the newly copied array
        return array;
    }

    /**
     * Returns null for a null or empty array. Only the first match is removed. If the value is
     * absent, the array itself is returned.
     */
    public static int[] removeValue(int[] array, int value) {
        // indexToRemove starts at length, which no index reaches, so until a match each element is
        // copied to the same slot; from the match on, each slot takes its right neighbour.
        // Example: {3, 5, 8} removing 5: i=0 copies 3, i=1 matches and copies 8, i=2 is the last
        // index and copies nothing, giving {3, 8}. A one-element array holding the value yields an
        // empty array, not null.
        int[] result = null;

        if (array != null && array.length != 0) {
            int indexToRemove = array.length;
            result = new int[array.length - 1];

            // copy array into result without the item at value
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    indexToRemove = i;
                }

                if (i >= indexToRemove) {
                    if (i < array.length - 1)
                        result[i] = array[i + 1];
                } else {
                    if (i < array.length - 1)
                        result[i] = array[i];
                }
            }
            // No match left indexToRemove at length, so the partly filled shorter copy is thrown
            // away.
            if (indexToRemove == array.length)
                result = array;
        }

        return result;
    }

    public static boolean containsString(String[] array, String value) {
        if (array != null && value != null) {
            for (int i = 0; i < array.length; i++) {
                // Only the search value is trimmed, not the elements, so {"a"} matches " a " but
                // {" a"} does not match "a"; a null element throws NullPointerException.
                if (array[i].equals(value.trim()))
                    return true;
            }
        }
        return false;
    }

    public static boolean containsAnyOf(String[] array, String value) {
        if (array != null && value != null) {
            for (int i = 0; i < array.length; i++) {
                // The reverse test of containsString: true when any element is a substring of
                // value, e.g. {"cat"} with "concatenate".
                if (value.contains(array[i]))
                    return true;
            }
        }
        return false;
    }
}
