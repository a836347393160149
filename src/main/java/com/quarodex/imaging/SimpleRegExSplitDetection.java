package com.quarodex.imaging;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements a splitting methods as defined in SplitDetection interface. For
 * this implementation, a new split starts at any page carrying a barcode that
 * matches the regular expression given under the "regex" configuration key.
 */
public class SimpleRegExSplitDetection implements SplitDetection {

  
  
  /**
   * Builds a flat list of zero-based, inclusive start and end pairs. Page 0 always starts a group,
   * and every later page with a barcode that fully matches the regex starts a new one.
   */
  public List detectSplits(Document doc, Map splitConfig) throws SplittingException {
    String regex = (String) splitConfig.get("regex");
    if (regex == null) {
      throw new SplittingException("No regular expression found.");
    }
    LinkedList list = new LinkedList();

    int current = 0;
    while (current < doc.numberOfPages()) {
      boolean found = false;
      list.addLast(new Integer(current));
      int next = current + 1;
      while (next < doc.numberOfPages()) {
        Page p = doc.getPage(next);
        List barcodes = p.getBarcodes();
        // The found flag stops scanning a page's barcodes after the first match.
        for (int x = 0; x < barcodes.size() && !found; x++) {
          String code = (String) barcodes.get(x);
          if (code.matches(regex)) {
            found = true;
          }
        }
        if (found) {
          break;
        }
        next++;
      }
      if (found) {
        // The group ends on the page before the match, and the matching page starts the next
        // group.
        list.addLast(new Integer(next - 1));
        current = next;
      } else {
        // With no later match, the group runs to the last page. next then equals the page count, so
        // the outer loop ends.
        list.addLast(new Integer(doc.numberOfPages() - 1));
        current = next;
      }
    }

    // Special case. Single document which is not split.
    if (list.size()==2 && ((Integer)list.getFirst()).intValue() == 0 && ((Integer)list.getLast()).intValue() == (doc.numberOfPages()-1)) {
      list.clear();
    }
    
    // Actually perform the splitting of the users document, use utility class.
    return DocumentSplitter.split(doc, list);
  }

  // ------------------------------------------------------------------------------------
  // unit test code/main.
  // ------------------------------------------------------------------------------------
  public static void main(String[] args) {
    // With SPLIT on pages 1, 3 and 4, the list passed to DocumentSplitter is [0,0, 1,2, 3,3, 4,4].
    Document doc = new Document(true);
    Page p = doc.addPage();
    p.addBarcode("TEST1");
    p.addBarcode("TEST2");

    p = doc.addPage();
    p.addBarcode("TEST1");
    p.addBarcode("SPLIT");

    p = doc.addPage();
    p.addBarcode("TEST1");
    p.addBarcode("TEST2");


    p = doc.addPage();
    p.addBarcode("SPLIT");
    p.addBarcode("TEST2");

    p = doc.addPage();
    p.addBarcode("SPLIT");
    p.addBarcode("TEST1");

    SimpleRegExSplitDetection splitter = new SimpleRegExSplitDetection();
    try {
      HashMap map = new HashMap();
      map.put("regex", "SPLIT");
      System.out.println(splitter.detectSplits(doc, map));
    } catch (SplittingException e) {
      e.printStackTrace();
    }
    System.out.println(1);
  }
}
