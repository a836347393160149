/*
 * Evaluates a string of numbers joined by + - * and / strictly from left to right, with no
 * operator precedence; main prints the result of one sample expression.
 */
package com.quarodex.imaging.util;

import java.util.StringTokenizer;

public class Arithmetic {

    /**
     * Each operator applies the very next token to the running value, so "1+1- 5/7*3" gives
     * ((1+1-5)/7)*3 = -1.2857..., not 1+1-(5/7)*3; Double.parseDouble drops the space in " 5".
     */
    public static double process(String str) throws Exception {
        double val = 0;
        StringTokenizer st = new StringTokenizer(str, "+-/*", true);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.trim().length() == 0) continue;
            char c = tok.charAt(0);
            switch (c) {
                case '+': val += Double.parseDouble(st.nextToken()); break;
                case '-': val -= Double.parseDouble(st.nextToken()); break;
                case '*': val *= Double.parseDouble(st.nextToken()); break;
                case '/': val /= Double.parseDouble(st.nextToken()); break;
                default: val = Double.parseDouble(tok); break;
            }
        }
        return val;
    }

    public static void main(String argv[]) {
        try {
            double result = Arithmetic.process("1+1- 5/7*3");
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
