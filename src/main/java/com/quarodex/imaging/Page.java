/*
 * Holds the recognised text and the barcodes read from one scanned page, plus a flag marking it as
 * a cover page.
 */
package com.quarodex.imaging;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a single page within a document.
 */
public class Page {

  private String fullText = new String();
  private LinkedList barcodes = new LinkedList();
  private boolean isCoverPage;

  /**
   * Replaces any earlier text rather than appending to it.
   */
  public void addFullText(String fullText) {
    this.fullText = fullText;
  }

  public boolean hasFullText() {
    if (fullText == null || "".equals(fullText)) {
      return false;
    } else {
      return true;
    }
  }

  public String getFullText() {
    return fullText;
  }

  public void addBarcode(String barcode) {
    barcodes.add(barcode);
  }

  public String getBarcode(int index) {
    return (String)barcodes.get(index);
  }

  /**
   * Returns the live list, so changes made through it alter this page.
   */
  public List getBarcodes() {
    return barcodes;
  }

  public boolean isCoverPage() {
    return isCoverPage;
  }

  public void setCoverPage(boolean coverPage) {
    isCoverPage = coverPage;
  }
}
