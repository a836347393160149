/*
 * Decides whether a Document starts with a cover page by testing each barcode on its first page
 * against the "regex" entry of the params map; later pages are never examined.
 */
package com.quarodex.imaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the cover page detection. It does this by searching the first
 * page for a barcode that matches the specified regular expression.
 * 
 * 
 */
public class SimpleRegExCoverPageDetection implements CoverPageDetection {

  public boolean hasCoverPage(Document doc, Map params) {
    String regex = (String) params.get("regex");
    boolean match = false;

    // An empty document, or a null first page, has no cover page.
    if (doc.numberOfPages() < 1) {
      return false;
    }
    Page firstPage = doc.getPage(0);
    if (firstPage == null) {
      return false;
    }
    Iterator barcodeIter = firstPage.getBarcodes().iterator();
    while (barcodeIter.hasNext()) {
      String barcode = (String) barcodeIter.next();
      // String.matches needs the whole barcode to match, so with regex SPLIT the barcode SPLIT
      // matches but XSPLIT does not; scanning continues after a hit with the same result.
      if (barcode.matches(regex)) {
        match = true;
      }
    }

    return match;
  }

  /**
   * Manual check: the first page carries SPLIT, so it prints that a cover page is present.
   */
  public static void main(String[] args) {
    SimpleRegExCoverPageDetection cover = new SimpleRegExCoverPageDetection();
    Map params = new HashMap();
    params.put("regex", "SPLIT");
    Document doc = new Document(true);
    Page page = doc.addPage();
    page.addBarcode("TEST1");
    page.addBarcode("TEST TWO!");
    page.addBarcode("TEST ^$& THREE");
    page.addBarcode("TEST F-O-U-R");
    page.addBarcode("SPLIT");
    page.addBarcode("TEST ^$& FIVE");
    page.addBarcode("TEST six");
    // PAGE 2
    page = doc.addPage();
    page.addBarcode("2TEST");
    page.addBarcode("2TEST TWO!");
    page.addBarcode("2TEST ^$& THREE");
    if (cover.hasCoverPage(doc, params)) {
      System.out.println("Cover page present.");
    } else {
      System.out.println("Cover page not present.");
    }
  }
}
