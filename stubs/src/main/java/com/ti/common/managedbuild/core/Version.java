// Stand-in for the managed-build version type: a dotted version ("3.25.0.12"), compared number by number.
package com.ti.common.managedbuild.core;

/**
 * Splits on non-digit runs, so "3.25" and "3.25.0" compare equal; hashCode is constant, keeping
 * equal versions' hashes equal.
 */
public class Version implements Comparable<Version> {
    private final String text;
    private final int[] numbers;

    public Version(String text) {
        this.text = text;
        String[] parts = text.split("[^0-9]+");
        numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        }
    }

    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int a = i < numbers.length ? numbers[i] : 0;
            int b = i < other.numbers.length ? other.numbers[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
