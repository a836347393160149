/*
 * Rewrites a configuration file so that a given plain-text password, where it appears wrapped in
 * double quotes, is replaced by the result of EncryptDecrypt.encrypt. main reads the file path and
 * the password from standard input and passes both to doEncrypt. doEncrypt copies the file line by
 * line into a new file and uses replaceString on each matching line.
 */
package com.quarodex.imaging.admin;

import com.quarodex.imaging.util.EncryptDecrypt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class EncryptConfig {
    private EncryptDecrypt      encryptDecrypt;



    public EncryptConfig() {

        super();
        new EncryptDecrypt();
     
    }

    /**
     * Output goes to fileName plus ".out", and the input file is left as it was. Only quoted
     * occurrences are swapped, so a bare match elsewhere in a line stays. Any exception, such as a
     * missing input file, is caught and printed, so the caller gets no failure signal.
     */
    public void doEncrypt(String fileName, String password  ) { 
        try {
            String inLine = null;
            
            System.out.println("ready to encrypt the password");
            String encryptPassword = EncryptDecrypt.encrypt(password);
            System.out.println("finished encrypting the password.  it is " + encryptPassword);
            
            File inConfigFile = new File(fileName);
            File outConfigFile = new File(fileName + ".out");
 
            FileInputStream fin = new FileInputStream(inConfigFile);
            FileOutputStream fout = new FileOutputStream(outConfigFile);

                
            BufferedReader bin = new BufferedReader(new InputStreamReader(fin));
            BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(fout));
            // readLine strips line terminators and newLine writes the platform separator, so line
            // endings may differ from the input and each written line ends with one.
            while (( inLine = bin.readLine()) != null) {
                System.out.println("the line that was read is " + inLine);
                
                if (inLine.indexOf("\"" + password + "\"") != -1)  {
                    System.out.println("replacing the password ");
                    System.out.println("\"" + password + "\"");

                   inLine = replaceString(inLine, "\"" + password + "\"", "\"" + encryptPassword + "\"");
                  
                }
                System.out.println("ready to write this line" + inLine);
                
                bout.write(inLine);
                
                System.out.println("finished writing this line " + inLine);
                bout.newLine();
            
               
            }
            System.out.println("finished writing the encrypted file");
            bin.close();
            bout.flush();
            bout.close();
            
            fin.close();
            fout.flush();
            fout.close();

        }catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
/* Replace all instances of toReplace in targetString with replaceBy.
*/

    public static String replaceString(String targetString, String toReplace, String replaceBy) {
        // The search runs over the unmodified targetString while edits go to the copy, so inserted
        // text is never matched again, and j holds the total shift from earlier replacements.
        // Example: for "xABxAB" with "AB" replaced by "C", lengthDecrease is 1. The match at 1
        // gives "xCxAB", then the match at 4 is written at 4-1=3, giving "xCxC".
        StringBuffer result = new StringBuffer(targetString);
        int i = 0;
        int j = 0;
        int toRepLength = toReplace.length();
        // An empty toReplace would match at every index, so in that case an unchanged copy is
        // returned.
        if (toRepLength > 0) {
            int lengthDecrease = toRepLength - replaceBy.length();
            while ((i = targetString.indexOf(toReplace, i)) != -1) {
                result.replace(i-j, i-j+toRepLength, replaceBy);
                i += toRepLength;
                j += lengthDecrease;
            }
        }
        return result.toString();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("enter the name and path of the config file.");
        BufferedReader stdin = new BufferedReader( new InputStreamReader(System.in));
        String inFilename = stdin.readLine();
        String inPassword;
        
        
        // A null from readLine at end of input, or a blank line, ends the run with exit status 1
        // before any file is opened.
        if(inFilename == null || inFilename.trim().length() == 0){ 
            System.out.println("No filename. Cannot proceeed");
            System.exit(1);
        }	
        System.out.println("The name of the file is " + inFilename);
        System.out.println("enter the password to encrypt");
        inPassword = stdin.readLine();
        
        if (inPassword == null || inPassword.trim().length() == 0) {
            System.out.println("No password. Cannot proceeed");
            System.exit(1);
            
        }
        System.out.println("The password to be encrypted is " + inPassword);
       
        new EncryptConfig().doEncrypt(inFilename, inPassword);
        
    }

}
