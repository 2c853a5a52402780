/*
 * Converts a latitude and longitude to and from a geohash-style base-32 string. encode bisects
 * each coordinate precision (30) times, interleaves the bits with longitude first into a 60-bit
 * binary string, and renders it with base32. decode expands each character into five bits, splits
 * even and odd positions into longitude and latitude, and bisects the ranges back to a point.
 * charValues is filled once in the static block and maps each digit to its index.
 */
package com.normezo.watch.companion.sport.map;

import java.io.PrintStream;
import java.util.BitSet;
import java.util.HashMap;

public class Geohash {

    static final char[] BASE32_DIGITS = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();

    static final HashMap<Character, Integer> charValues = new HashMap<>();

    private static int precision = 30;

    static {
        int charIndex = 0;
        for (char c : BASE32_DIGITS) {
            charValues.put(c, charIndex);
            charIndex++;
        }
    }

    /**
     * Loops only to BitSet.length(), which stops after the highest set bit, so trailing clear bits
     * are not applied; an all-clear set returns 0.0.
     */
    private static double decodeRange(BitSet bits, double bottom, double top) {
        double mid = 0.0;
        double min = bottom;
        double max = top;
        for (int i = 0; i < bits.length(); i++) {
            mid = (min + max) / 2;
            if (bits.get(i)) {
                min = mid;
            } else {
                max = mid;
            }
        }
        return mid;
    }

    /**
     * For latitude 45 in [-90, 90], mid 0 gives bit 0 = 1, and mid 45 gives bit 1 = 1 because the
     * test is >=; the next mid, 67.5, gives bit 2 = 0.
     */
    private static BitSet encodeBits(double lat, double min, double max) {
        BitSet bs = new BitSet(precision);
        for (int i = 0; i < precision; i++) {
            double mid = (min + max) / 2;
            if (lat >= mid) { // 数字为1
                min = mid;
                bs.set(i);
            } else { // 数字为0
                max = mid;
            }
        }
        return bs;
    }

    /**
     * Works on the negated value so that every long, Long.MIN_VALUE included, fits. For 33: i =
     * -33, -33 % 32 = -1 gives digit '1', then i = -1 gives '1', so the result is "11". Leading
     * zero digits are never written.
     */
    public static String base32(long i) {

        char[] buf = new char[65];
        int charPos = 64;

        boolean negative = (i < 0);
        if (!negative)
            i = -i;
        while (i <= -32) {
            buf[charPos--] = BASE32_DIGITS[(int) (-(i % 32))];
            i /= 32;
        }
        buf[charPos] = BASE32_DIGITS[(int) (-i)];

        if (negative)
            buf[--charPos] = '-';

        return new String(buf, charPos, (65 - charPos));
    }

    public static double[] decode(String geohash) {
        StringBuilder buffer = new StringBuilder();
        for (char c : geohash.toCharArray()) {

            // Adding 32 forces a six-digit binary string, and dropping its first digit leaves
            // exactly five bits; 3 becomes 35, then "100011", then "00011". A character missing
            // from charValues fails on unboxing null.
            int i = charValues.get(c) + 32;
            buffer.append(Integer.toString(i, 2).substring(1));
        }
        BitSet latBits = new BitSet();
        BitSet lonBits = new BitSet();
        int j = 0;
        for (int i = 0; i < precision * 2; i += 2) {
            // Positions past the end of the buffer are read as 0.
            boolean isSet = i < buffer.length() && buffer.charAt(i) == '1';
            lonBits.set(j++, isSet);
        }
        j = 0;
        for (int i = 1; i < precision * 2; i += 2) {
            boolean isSet = i < buffer.length() && buffer.charAt(i) == '1';
            latBits.set(j++, isSet);
        }

        double lon = decodeRange(lonBits, -180, 180);
        double lat = decodeRange(latBits, -90, 90);

        return new double[]{lat, lon};
    }


    public static String encode(double lat, double lon) {
        BitSet latBits = encodeBits(lat, -90, 90);
        BitSet lonBits = encodeBits(lon, -180, 180);
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < precision; i++) {

            int temp = (lonBits.get(i)) ? '1' : '0';
            buffer.append((char) temp);
            temp = (latBits.get(i)) ? '1' : '0';
            buffer.append((char) temp);
        }
        return base32(Long.parseLong(buffer.toString(), 2));
    }

    public static void main(String[] args) {
        PrintStream out = System.out;
        new Geohash();
        out.println(Geohash.encode(45d, 125d));
    }
}
