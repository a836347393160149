package com.quarodex.imaging.util;

import org.apache.log4j.Category;
import org.apache.xerces.utils.Base64;

/**
 *  EncryptDecrypt utility class
 */
public final class EncryptDecrypt {

  private final static Category log = Category.getInstance(EncryptDecrypt.class.getName());

  /**
   *
   * Method to encrypt a string
   *
   * @param  encryptMe the string to encrypt.
   *
   * @return the encrypted string.
   */

  public static String encrypt(
    String  encryptMe) {

    String encrypted = null;
                        
    encrypted = new String(Base64.encode(Base64.encode(encryptMe.getBytes())));
      
    /* Pad with spaces until the encoding contains no '='; decrypt trims them off again.
    */
 
     while(encrypted.indexOf("=") != -1) {
        encryptMe = encryptMe.concat(" ");
        encrypted = new String(Base64.encode(Base64.encode(encryptMe.getBytes())));
     }
        
    return encrypted;

  }

  /**
    *
    * Method to decrypt a string
    *
    * @param  decryptMe the string to decrypt.
    *
    * @return the decrypted string.
    */
    
  public static String decrypt(String    decryptMe) {
        
    log.debug("decrypting");

    String decrypted = new String(Base64.decode(Base64.decode(decryptMe.getBytes())));
    return decrypted.trim();
    
  }

}
