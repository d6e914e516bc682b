/*
 * Builds random digit strings from one SecureRandom shared by all calls; numbers(n) appends n
 * draws of 0 to 9, keeping leading zeros, gives "" for zero and throws for negative n.
 */
package com.jz.common.utils.text;

import java.security.SecureRandom;

public class StringTools {

    public static class RandomString {

        private static final SecureRandom random = new SecureRandom();

        public static String numbers(int n) {
            StringBuilder builder = new StringBuilder(n);
            for (int i = 0; i < n; i++) {
                builder.append(random.nextInt(10));
            }
            return builder.toString();
        }
    }
}
