/*
 * Holds static helpers that check whether a class can be loaded, check whether a path exists, and
 * capture an exception's stack trace as a string; main demonstrates the last by wrapping a failed
 * array read in a checked exception.
 */
package com.quarodex.imaging.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

public class Util {
    /**
     * Class.forName loads and initializes the class and discards it, so the only result is success
     * or ClassNotFoundException.
     */
    public static void pingClass(String classname) throws ClassNotFoundException {
        Class.forName(classname);
    }

    public static boolean folderExists(String path) {
        File file = new File(path);
        // Returns true for regular files as well as directories.
        return file.exists();
    }

    public static String stackTraceToString(Exception e) {
        // Prints this header to standard output as a side effect before the trace is captured.
        System.out.println("Stack Trace [e.printStackTrace():");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream pos = new PrintStream(baos);
        e.printStackTrace(pos);
        return baos.toString();
    }
    
    // Deliberately triggers a wrapped exception to show the stack trace output.
    public static void main(String[] args) {
        try {
            // Passing null makes the index read throw NullPointerException, which runChecked
            // wraps, so the printed trace ends with a "Caused by" section.
            new Util().run(null);
        } catch (Exception e) {
            System.out.println(Util.stackTraceToString(e));
        }
    }
    
    private void run(int[] values) throws Exception {
        this.runChecked(values);
    }
    
    private void runChecked(int[] values) throws Exception {
        try {
            this.readSeventhElement(values);
        } catch (Exception e) {
            throw new Exception("Message 1.", e);
        }
    }
    
    private int readSeventhElement(int[] values) throws Exception {
        // Any non-null array shorter than seven elements throws ArrayIndexOutOfBoundsException
        // here.
        return values[6];
    }
}
