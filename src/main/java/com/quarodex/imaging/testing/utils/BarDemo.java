package com.quarodex.imaging.testing.utils;

import com.quarodex.imaging.config.ConfigurationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.BasicConfigurator;

import tasman.bars.BarCode;
import tasman.bars.BarReader;
import tasman.bars.ReadOptions;

/** This class makes up the frame of the demonstration.
 *
 * Contains several inner classes.
 * <LI>ReadActionListener extends ActionListener and is used by the main frame read button
 * <LI>     to run the Tasman Barcode Reader asynchronously.
 * <LI>OpenButtonListener similar to above, but for Open button.
 * <LI>Batch for batching several images to read.
 * <LI>ImageFileFilter extends FileFilter to limit files displayed in file chooser.
 */

public class BarDemo extends JFrame {

  /**
   * This stays null until the first image is opened, and it is replaced each time an image is
   * loaded, by the Open action or by a batch.
   */
  private BarReader barReader;
  /**
   * The GUI listeners write into this object, and each read builds its per-pass ReadOptions from
   * it when the read starts.
   */
  private ReadOptions options;             // contains options which the GUI can change.
  BarPanel bp;                       // the panel onto which the image and bars are painted
  private JTextArea ta;                    // holds the text communications with the user.

  /**
   * The name of the file being shown is appended to this prefix in the frame title.
   */
  private static String frameTitle = "Tasman Barcode Reader Java SDK - Demonstration: ";
  private static final String version = "v2.22";
  private Tiffable tiffable = null;        // interface used to read TIFFs.
  private PDFable pdfable = null;          // interface used to read PDFs.

  public static void main(String[] args) {
    // Logging is configured to the console before any other work is done.
    BasicConfigurator.configure();
    BarDemo demo = new BarDemo();
    demo.pack();
    demo.setVisible(true);
  }

  private BarDemo() {
    super(frameTitle);

    // lower text area for user prompts and scan statistics:-
    ta = new JTextArea("www.vendor.example\nsupport@vendor.example\n");

    // define default options for barcode reading these can be changed in user interface:-
    options = new ReadOptions();

    // take care to set 'options' to have all the same settings that will be seen initially in the GUI:-
    options.code128 = true;

    // provision for setting arbitrary key-value settings into 'options.xOptions', since you can't
    // do this using the GUI (see javadoc for ReadOptions for keys which can be set):-
    options.xOptions = new Properties();

    // key-value map passed through 'options.reserved'; the following keys have special meaning:-
    //  key = "ta", value instance of JTextArea; output may be directed to it, else will go to System.out;
    //  key = "on", value instance of java.lang.Boolean; set to TRUE when some output is expected, or FALSE;
    options.reserved = new HashMap();
    ((HashMap) options.reserved).put("ta", ta);
    ((HashMap) options.reserved).put("on", Boolean.TRUE); // set true so first scan produces output

    // the map is not used here:-
    options.reserved = null;

    // add GUI components to the main frame:-
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    JButton openButton = new JButton("Open");
    JButton readButton = new JButton("Read");
    JLabel coordsLabel = new JLabel(version);

    // make the tool bar with the buttons and listeners and tooltips etc:-
    JToolBar toolBar = makeToolBar(openButton, readButton, coordsLabel);

    // create a panel to display the image and detection of bars:-
    bp = new BarPanel(coordsLabel, options.reserved);

    // put the bars panel into a scroll pane:-
    JScrollPane imageScrollPane = new JScrollPane(bp);

    // put the text area into a scroll pane:-
    JScrollPane textScrollPane = new JScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // put the scrollpanes in a splitpane:-
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, imageScrollPane, textScrollPane);
    // pack() in main sizes the frame from this 600 by 400. The divider at 250 then leaves about
    // 150 pixels for the text area.
    splitPane.setPreferredSize(new Dimension(600, 400));

    // upper part of the split pane displays the selected image, the lower part the text output:-
    splitPane.setDividerLocation(250);

    contentPane.add(toolBar, BorderLayout.NORTH);
    contentPane.add(splitPane, BorderLayout.CENTER);

    // assign things for the opening of a file:-
    OpenButtonListener obl = new OpenButtonListener(this, readButton);
    openButton.addActionListener(obl);

    // assign thing for the read button:-
    readButton.addActionListener(new ReadActionListener(contentPane));

    // exit if the user clicks the frame close button (X):-
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // The panel drops its image before the process exits.
        bp.setImage(null);  // release the image
        System.exit(0);
      }
    });
  }

  // this is the listener to the 'Read' button or menu item.
  // the reading is done by a new instance of the Runnable class:-
  class ReadActionListener implements ActionListener, Runnable {
    private Container contentPane;

    ReadActionListener(Container contentPane) {
      this.contentPane = contentPane;
    }

    public void actionPerformed(ActionEvent e) {
      // fire the reading up and let AWT repaint the screen:-
      Thread t = new Thread(this);
      t.start();
    }

    // this method is executed from the new Thread so as not to lock up the user interface:-
    public void run() {

      // We have to supply two different ReadOptions instances to BarReader.readBars if both
      //   one or other or neither of the 1D and/or 2D symbologies on offer may be read.
      // The actual configuration values are taken from the 'master' ReadOptions which is
      //   set by the GUI:-
      ReadOptions options1D = null;
      ReadOptions options2D = null;

      // process 1D barcodes (and stacked PDF417):-
      if (options.code11 ||
              options.code128 ||
              options.code32 ||
              options.code39 ||
              options.code93 ||
              options.codeCodabar ||
              options.codeEAN13 ||
              options.codeEAN8 ||
              options.codeI2of5 ||
              options.codePatch ||
              options.codePDF417 ||
              options.codeTelepen ||
              options.codeUPCa ||
              options.codeUPCe) {
        // copy the GUI config into this ReadOptions:-
        options1D = new ReadOptions(options);
        // turn off the 2D symbology:-
        options1D.codeDataMatrix = false;
      }
      // process 2D barcodes
      if (options.codeDataMatrix) {
        // copy the GUI config into this ReadOptions:-
        options2D = new ReadOptions(options);
        // now turn off all the 1D symbologies:-
        options2D.codeUPCe = false;
        options2D.codeUPCa = false;
        options2D.codeTelepen = false;
        options2D.codePDF417 = false;
        options2D.codePatch = false;
        options2D.codeI2of5 = false;
        options2D.codeEAN8 = false;
        options2D.codeEAN13 = false;
        options2D.codeCodabar = false;
        options2D.code93 = false;
        options2D.code39 = false;
        options2D.code32 = false;
        options2D.code128 = false;
        options2D.code11 = false;
      }

      // exit if neither 1D nor 2D is selected:-
      if (options1D == null && options2D == null) {
        ta.append("No symbology specified!\n");
        return;
      }
      // exit if no image has been opened yet:-
      if (barReader == null) {
        ta.append("No image opened!\n");
        return;
      }

      // Timing starts before the first pass that runs, whether that pass is 1-D or 2-D.
      Date started = new Date();

      // change the cursor to an hourglass:-
      contentPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // put the bars found in here, since we need to ultimately pass them all into the screen painter class
      // which expects one array of BarCode:-
      BarCode[] bars1D = null;
      BarCode[] bars2D = null;
      BarCode[] allBars = null;

      String message;

      if (options1D != null) {
        try {
          bars1D = barReader.readBars(options1D);
          allBars = bars1D; // in case no 2D is entered!
          // The qualifier appears only when both passes run. With both passes the line reads "Done
          // 1-D and stacked in millisecs = 120", and with one pass it reads "Done in millisecs =
          // 120".
          message = options2D == null ? "" : "1-D and stacked ";
        } catch (IllegalArgumentException e) {
          // A rejected read reports its message, restores the cursor and ends the whole run, so a
          // failing 1-D pass also skips the 2-D pass.
          ta.append(e.getMessage() + "\n");
          contentPane.setCursor(Cursor.getDefaultCursor());
          return;
        }
        bp.setBars(bars1D);
        bp.repaint();
        Date finished = new Date();
        long millis = finished.getTime() - started.getTime();
        // The clock restarts here so that the 2-D timing below covers only the 2-D pass and not
        // the 1-D pass before it.
        started = finished;
        ta.append("Done " + message + "in millisecs = " + millis + "\n");
        for (int i = 0; i < bars1D.length; i++) {
          ta.append(bars1D[i].toString() + "\n");
          // Supplementals are printed only for the 1-D results.
          if (bars1D[i].hasSupplemental())
            ta.append("SUPPLEMENTAL: " + bars1D[i].getSupplemental().toString() + "\n");
        }
      }

      if (options2D != null) {
        try {
          bars2D = barReader.readBars(options2D);
          message = options1D == null ? "" : "2-D ";
        } catch (IllegalArgumentException e) {
          ta.append(e.getMessage() + "\n");
          contentPane.setCursor(Cursor.getDefaultCursor());
          return;
        }
        // coalesce the 1-D and 2-D barcodes together into allBars:-
        if (bars1D != null) {
          // The 1-D results come first and the 2-D results follow. For example, 3 one-D bars and 2
          // two-D bars make an array of 5, with the 2-D bars at indices 3 and 4.
          allBars = new BarCode[bars1D.length + bars2D.length];
          for (int i = 0; i < bars1D.length; i++)
            allBars[i] = bars1D[i];
          for (int i = 0; i < bars2D.length; i++)
            allBars[bars1D.length + i] = bars2D[i];
        } else {
          allBars = bars2D;
        }

        // The merged array is painted so that the 1-D marks drawn earlier stay visible next to the
        // 2-D ones.
        bp.setBars(allBars);
        bp.repaint();
        Date finished = new Date();
        long millis = finished.getTime() - started.getTime();
        ta.append("Done " + message + "in millisecs = " + millis + "\n");
        // Only the 2-D bars are listed here, because the 1-D bars were listed after the first
        // pass.
        for (int i = 0; i < bars2D.length; i++)
          ta.append(bars2D[i].toString() + "\n");
      }

      // restore the appearance from a wait cursor:-
      contentPane.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * This resolves "readme.html" relative to this class's package, and it returns null when there
   * is no such resource.
   */
  private URL jarURL() {
    return getClass().getResource("readme.html");
  }

  // this is the listener to the 'Open' button or menu item.
  // the opening is done by a new instance of the Runnable class:-
  class OpenButtonListener implements ActionListener, Runnable {
    private JFrame frame;
    private File[] files;
    private Image image;
    private JButton readButton;
    private JFileChooser chooser;
    private PageNumberDialog pageNumberDialog;

    OpenButtonListener(JFrame frame, JButton readButton) {
      this.frame = frame;
      image = null;
      this.readButton = readButton;
      tiffable = new Tiffer();
      pdfable = new PDFer();

      // set up the file chooser:-
      chooser = new JFileChooser();
      chooser.setCurrentDirectory(new File(System.getProperties().getProperty("user.dir")));
      chooser.setMultiSelectionEnabled(true);
      ImageFileFilter filter = new ImageFileFilter(BarDemo.this, tiffable, pdfable);
      chooser.setFileFilter(filter);
      chooser.setAcceptAllFileFilterUsed(false);
      pageNumberDialog = new PageNumberDialog(frame);
    }

    public void actionPerformed(ActionEvent e) {
      // After a multi-file selection, the chooser reopens with the last of those files selected.
      files = chooser.getSelectedFiles();
      if (files.length > 1) {
        chooser.setSelectedFile(files[files.length - 1]);
      }

      //Handle open button action.
      int returnVal = chooser.showOpenDialog(frame);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        // The old image is released only once a new choice is approved, so cancelling the dialog
        // leaves the current image in place.
        if (image != null) {
          image.flush();  // release resources
          image = null;   // ready to GC
        }
        files = chooser.getSelectedFiles();
        // Exactly one file is loaded here. Any other count goes to Batch, and an empty selection
        // simply makes Batch loop zero times.
        if (files.length == 1) {
          // set the cursor to an hour glass:-
          frame.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          String imageName = files[0].getName();
          // The type is the text after the last dot, in upper case. For example, "scan.page.tiff"
          // gives "TIFF". A name with no dot gives "", which falls through to the toolkit loader.
          int index = imageName.lastIndexOf('.');
          String imageType = "";
          if (index != -1)
            imageType = imageName.substring(index + 1).toUpperCase();
          if (tiffable != null && (imageType.equals("TIF") || imageType.equals("TIFF"))) {
            try {
              image = tiffable.readTiff(files[0], pageNumberDialog);
            } catch (IOException ex) {
              ex.printStackTrace();
            } catch (ConfigurationException ex) {
              ex.printStackTrace();
            }
            // If the reader gives no image, the cursor is restored and no loader thread is
            // started.
            if (image == null) {
              frame.getContentPane().setCursor(Cursor.getDefaultCursor());
              return;
            }
          } else if (tiffable != null && imageType.equals("BMP")) {
            image = tiffable.readBmp(files[0]);
            if (image == null) {
              frame.getContentPane().setCursor(Cursor.getDefaultCursor());
              return;
            }
          } else if (pdfable != null && imageType.equals("PDF")) {
            image = pdfable.readPDF(files[0], frame, pageNumberDialog);
            if (image == null) {
              frame.getContentPane().setCursor(Cursor.getDefaultCursor());
              return;
            }
          } else {
            // The toolkit loads this image lazily, and run() waits for it with a MediaTracker
            // before using it.
            image = getToolkit().getImage(files[0].getPath());
          }
          // clear the debug contents of test area:-
          if (options.reserved != null && options.reserved instanceof HashMap) {
            HashMap map = (HashMap) options.reserved;
            Object o1 = map.get("ta");
            Object o2 = map.get("on");
            map.clear();
            map.put("ta", o1);
            map.put("on", o2);
          }

          // fire the opening of the image file up asynchronously to prevent locking up:-
          Thread t = new Thread(this);
          t.start();

        } else {
          // fire the multiple opening of image file up asynchronously to prevent locking up:-
          Thread t = new Thread(new Batch(frame, files, tiffable, pdfable));
          t.start();
        }
      }
    }

    public void run() {
      // wait for the file to be loaded:-
      MediaTracker tracker = new MediaTracker(bp);
      tracker.addImage(image, 0);
      try {
        // If the wait is interrupted, run() returns without putting the image into the panel or
        // creating a reader.
        tracker.waitForID(0);
      } catch (InterruptedException ex) {
        return;
      }

      // make the 'Read' button in the toolbar sensitive:-
      readButton.setEnabled(true);

      // set the image into the panel and make its container a grey color:-
      bp.setImage(image);
      bp.setBars(null);
      bp.getParent().setBackground(Color.gray);
      bp.revalidate();
      bp.repaint();

      // put the file name of the image in the frame title:-
      frame.setTitle(frameTitle + chooser.getSelectedFile().getName());

      // create an instance of the Tasman Barcode Reader:-
      barReader = new BarReader(image);

      // set the cursor back to the default appearance:-
      frame.getContentPane().setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * This loads and reads each selected file in turn on one background thread, and it shows each
   * image in the panel before reading it.
   */
  class Batch implements Runnable {
    private File[] files;
    private JFrame frame;
    private PDFable pdfable;
    private Tiffable tiffable;

    Batch(JFrame frame, File[] files, Tiffable tiffable, PDFable pdfable) {
      this.files = files;
      this.frame = frame;
      this.pdfable = pdfable;
      this.tiffable = tiffable;
    }

    public void run() {
      // A single listener is reused, and its run() is called on this batch thread. Each file is
      // therefore fully read and reported before the next file is loaded and replaces barReader.
      ReadActionListener ral = new ReadActionListener(frame.getContentPane());
      for (int count = 0; count < files.length; count++) {
        Image image = null;
        String imageName = files[count].getName();
        int index = imageName.lastIndexOf('.');
        String imageType = "";
        if (index != -1)
          imageType = imageName.substring(index + 1).toUpperCase();
        if (tiffable != null && (imageType.equals("TIF") || imageType.equals("TIFF"))) {
          try {
            image = tiffable.readTiff(files[count], null);
          } catch (IOException ex) {
            ex.printStackTrace();
          } catch (ConfigurationException ex) {
            ex.printStackTrace();
          }
          // A file that fails to load is skipped without any message in the text area, and the
          // batch goes on with the next file.
          if (image == null)
            continue;
        } else if (tiffable != null && imageType.equals("BMP")) {
          image = tiffable.readBmp(files[count]);
          if (image == null)
            continue;
        } else if (pdfable != null && imageType.equals("PDF")) {
          image = pdfable.readPDF(files[count], frame, null);
          if (image == null)
            continue;
        } else {
          image = getToolkit().getImage(files[count].getPath());
        }

        // wait on the file to load:-
        MediaTracker tracker = new MediaTracker(bp);
        // A new tracker is made for each file, so the ID only has to match the one passed to
        // waitForID below.
        tracker.addImage(image, count);
        try {
          tracker.waitForID(count);
        } catch (InterruptedException ex) {
          return;
        }

        bp.setBars(null);
        bp.setImage(image);
        bp.getParent().setBackground(Color.gray);
        bp.revalidate();
        bp.repaint();

        // put the file name of the image in the frame title:-
        String name = files[count].getName();
        frame.setTitle(frameTitle + name);

        // The file name is written as a header before that file's read results.
        ta.append("\n" + name + ":\n");

        // create an instance of the Tasman Barcode Reader:-
        barReader = new BarReader(image);

        // now run the Read Button listener on this Thread (might be interpreted to be recursion but
        //   it isn't really):-
        ral.run();
      }
    }
  }

  /**
   * This limits the chooser to the image types the demo can load, and the TIFF, BMP and PDF types
   * depend on which helpers are present.
   */
  static class ImageFileFilter extends FileFilter {
    private String description1;
    private String description2;
    private String description3;
    private String description4;

    private PDFable pdfable;
    private Tiffable tiffable;
    final BarDemo barDemo;

    ImageFileFilter(BarDemo barDemo, Tiffable tiffable, PDFable pdfable) {
      this.barDemo = barDemo;
      description1 = "GIF, JPEG, & PNG Images";
      description2 = "BMP, GIF, JPEG, PNG, & TIFF Images";
      description3 = "GIF, JPEG, PDF, & PNG Images";
      description4 = "BMP, GIF, JPEG, PDF, PNG, & TIFF Images";
      this.pdfable = pdfable;
      this.tiffable = tiffable;
    }

    public boolean accept(File f) {
      String s = f.getName().toLowerCase();
      // These two GIF names are hidden from the chooser even though their extension is accepted.
      if (s.equals("tasman.gif") || s.equals("tasmanbk.gif"))
        return false;
      // Directories are accepted so that the user can navigate. The name was lower-cased above, so
      // the extension match ignores case.
      if (f.isDirectory() ||
              s.endsWith(".jpg") ||
              s.endsWith(".jpeg") ||
              s.endsWith(".gif") ||
              s.endsWith(".giff") ||
              s.endsWith(".png"))
        return true;
      // TIFF and BMP files are offered only when the helper that loads them exists, which matches
      // the checks in the loaders.
      if (tiffable != null && (s.endsWith(".tif") || s.endsWith(".tiff") || s.endsWith(".bmp")))
        return true;
      if (pdfable != null && s.endsWith(".pdf"))
        return true;
      return false;
    }

    /**
     * The description lists only the formats the present helpers can open. For example, with both
     * helpers present it returns description4.
     */
    public String getDescription() {
      if (tiffable == null && pdfable == null)
        return description1;
      if (pdfable == null)
        return description2;
      if (tiffable == null)
        return description3;
      return description4;
    }
  }

  //==========================================================================================================

  private JToolBar makeToolBar(JButton openButton, JButton readButton, JLabel coordsLab) {
    JToolBar toolBar = new JToolBar();

    // first the file button:-
    JPanel p = new JPanel();
    // With zero rows the layout stacks the components in one column and adds as many rows as
    // needed.
    p.setLayout(new GridLayout(0, 1));
    openButton.setToolTipText("Open an image file.");
    readButton.setToolTipText("Read the image for barcodes.");
    openButton.setMnemonic('O');
    readButton.setMnemonic('R');
    p.add(openButton);
    p.add(readButton);
    JButton nextButton = new JButton(">");
    JButton previousButton = new JButton("<");
    p.add(nextButton);
    nextButton.setToolTipText("Clear text area and red detection marks from image.");
    nextButton.setMnemonic('C');
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // set the image panel to the next image:-
        Image image = tiffable.readNext();
        bp.setImage(image);
        // the Read button reads the page now shown
        if (image != null)
          barReader = new BarReader(image);
        // clear the text area and debug contents of test area:-
        ta.setText("");
        if (options.reserved != null) {
          Object o1 = ((HashMap) options.reserved).get("ta");
          Object o2 = ((HashMap) options.reserved).get("on");
          ((HashMap) options.reserved).clear();
          ((HashMap) options.reserved).put("ta", o1);
          ((HashMap) options.reserved).put("on", o2);
        }
        // clear out any existing grid lines from the image (these are bars detected)
        bp.setBars(null);
        bp.repaint();
      }
    });
    p.add(previousButton);
    previousButton.setToolTipText("Clear text area and red detection marks from image.");
    previousButton.setMnemonic('P');
    previousButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // set the image panel to the previous image:-
        Image image = tiffable.readPrevious();
        bp.setImage(image);
        // the Read button reads the page now shown
        if (image != null)
          barReader = new BarReader(image);
        // clear the text area and debug contents of test area:-
        ta.setText("");
        if (options.reserved != null) {
          Object o1 = ((HashMap) options.reserved).get("ta");
          Object o2 = ((HashMap) options.reserved).get("on");
          ((HashMap) options.reserved).clear();
          ((HashMap) options.reserved).put("ta", o1);
          ((HashMap) options.reserved).put("on", o2);
        }
        // clear out any existing grid lines from the image (these are bars detected)
        bp.setBars(null);
        bp.repaint();
      }
    });

    coordsLab.setHorizontalAlignment(SwingConstants.CENTER);
    p.add(coordsLab);
    coordsLab.setToolTipText("(x,y) coordinates in image / version number.");
    p.setBorder(BorderFactory.createEtchedBorder());
    toolBar.add(p);

    // next panel has the scanning directions:-
    JPanel p1 = new JPanel();
    p1.setLayout(new BorderLayout());
    p = new JPanel();
    final ExtraDialog extraDialog = new ExtraDialog(this, options);
    // The popup trigger is tested on both press and release because platforms differ on which of
    // the two events reports it.
    p.addMouseListener(new MouseAdapter() {
      // the following allows bringing up an 'advanced' dialog via a popup trigger:-
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
          extraDialog.setVisible(true);
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
          extraDialog.setVisible(true);
      }
    });
    // The order of the adds below lays the boxes out like a compass. Row one is blank, up, blank.
    // Row two is left, "scan", right. Row three is debug or blank, down, blank.
    p.setLayout(new GridLayout(3, 3));
    p.add(new JLabel(""));
    JCheckBox cb = new JCheckBox("up", options.readNorth);
    p.add(cb);
    cb.setMnemonic(KeyEvent.VK_UP);
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.readNorth = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    p.add(new JLabel(""));
    cb = new JCheckBox("left", options.readWest);
    p.add(cb);
    cb.setMnemonic(KeyEvent.VK_LEFT);
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.readWest = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    p.add(new JLabel("scan"));
    cb = new JCheckBox("right", options.readEast);
    p.add(cb);
    cb.setMnemonic(KeyEvent.VK_RIGHT);
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.readEast = e.getStateChange() == ItemEvent.SELECTED;
      }
    });

    // the debug check box is only shown when the reserved map is in use:-
    if (options.reserved == null)
      p.add(new JLabel(""));
    else {
      p.add(cb = new JCheckBox("debug", true));
      cb.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // switch the debug output on or off:-
          ((HashMap) options.reserved).put("on", new Boolean(e.getStateChange() == ItemEvent.SELECTED));
        }
      });
    }

    cb = new JCheckBox("down", options.readSouth);
    p.add(cb);
    cb.setToolTipText("");
    cb.setMnemonic(KeyEvent.VK_DOWN);
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.readSouth = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    p.add(new JLabel(""));
    p.setBorder(BorderFactory.createEtchedBorder());
    p1.add(p, BorderLayout.CENTER);

    // above the scanning directions go the zoom controls and the settings button:-
    JPanel p2 = new JPanel();
    p = new JPanel();

    // the zoom controls:-
    String[] zoomLevels = {"25%", "50%", "100%", "200%", "400%", "800%"};
    final JComboBox combo = new JComboBox(zoomLevels);
    combo.setSelectedItem("100%");
    // The "zoom:" button reuses the nextButton variable. Its mnemonic only moves focus to the
    // combo box.
    p.add(nextButton = new JButton("zoom:"));
    nextButton.setMnemonic('z');
    nextButton.setMargin(new Insets(0, 0, 0, 0));
    nextButton.setBorderPainted(false);
    nextButton.setFocusPainted(false);
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        combo.requestFocus();
      }
    });
    combo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // This array must stay parallel to zoomLevels, with the same order and length, because the
        // combo's selected index picks the scale. For example, index 2 is "100%" and gives 1.0,
        // and index 5 is "800%" and gives 8.
        double[] scales = {0.25, 0.50, 1, 2, 4, 8};
        bp.changeScale(scales[combo.getSelectedIndex()]);
      }
    });
    p.add(combo);
    p.setBorder(BorderFactory.createEtchedBorder());
    p2.setLayout(new BorderLayout());
    p2.add(p, BorderLayout.WEST);

    // the settings button and its dialog:-
    final SettingsDialog settingsDialog = new SettingsDialog(this, options);
    JButton settingsButton = new JButton("Settings");
    settingsButton.setMnemonic('s');
    settingsButton.setToolTipText("Change scan interval etc.");
    settingsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        settingsDialog.setVisible(true);
      }
    });
    p.setBorder(BorderFactory.createEtchedBorder());
    p2.add(settingsButton, BorderLayout.CENTER);
    p1.add(p2, BorderLayout.NORTH);
    toolBar.add(p1);

    // next panel has the 1-D symbology check boxes:-
    p2 = new JPanel();
    p2.setLayout(new BorderLayout());
    p = new JPanel();
    // This grid has exactly 16 cells: the label, fourteen symbology boxes, the +2/+5 panel and the
    // check box. A 17th component would make GridLayout widen the grid to 5 columns, because the
    // row count takes precedence.
    p.setLayout(new GridLayout(4, 4));

    // first column of symbologies:-
    p.add(new JLabel("1-D :", SwingConstants.CENTER));
    cb = new JCheckBox("Code 11", options.code11);
    p.add(cb);
    cb.setMnemonic('d');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.code11 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("32", options.code32);
    p.add(cb);
    cb.setToolTipText("Code 32 = Base 32 = Pharma 32/39 = Italian Pharmacode");
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.code32 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("39", options.code39);
    p.add(cb);
    cb.setMnemonic('3');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.code39 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("93", options.code93);
    p.add(cb);
    cb.setMnemonic('9');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.code93 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("128", options.code128);
    p.add(cb);
    cb.setMnemonic('1');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.code128 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("Codabar", options.codeCodabar);
    p.add(cb);
    cb.setMnemonic('b');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeCodabar = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("I2of5", options.codeI2of5);
    cb.setToolTipText("Interleaved 2 of 5.");
    cb.setMnemonic('I');
    p.add(cb);
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeI2of5 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("EAN13", options.codeEAN13);
    p.add(cb);
    cb.setMnemonic('n');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeEAN13 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("EAN8", options.codeEAN8);
    p.add(cb);
    cb.setMnemonic('8');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeEAN8 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("Patch", options.codePatch);
    p.add(cb);
    cb.setMnemonic('h');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codePatch = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("Telepen", options.codeTelepen);
    p.add(cb);
    cb.setMnemonic('t');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeTelepen = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("UPC A", options.codeUPCa);
    p.add(cb);
    cb.setMnemonic('A');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeUPCa = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("UPC E", options.codeUPCe);
    p.add(cb);
    cb.setMnemonic('E');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeUPCe = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    p1 = new JPanel();
    p1.setLayout(new GridLayout(1, 2));

    cb = new JCheckBox("+2", options.plus2);
    p1.add(cb);
    cb.setMnemonic('2');
    cb.setToolTipText("Detect 2-digit supplementals with EAN and UPC symbologies.");
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.plus2 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    cb = new JCheckBox("+5", options.plus5);
    p1.add(cb);
    cb.setMnemonic('5');
    cb.setToolTipText("Detect 5-digit supplementals with EAN and UPC symbologies.");
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.plus5 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    p.add(p1);

    cb = new JCheckBox("check", options.enforceChecksum);
    p.add(cb);
    cb.setMnemonic('k');
    cb.setToolTipText("Enforce checksum in symbologies in which checksum is optional.");
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.enforceChecksum = e.getStateChange() == ItemEvent.SELECTED;
      }
    });

    p2.add(p);
    p2.setBorder(BorderFactory.createEtchedBorder());
    toolBar.add(p2);

    // last panel has stacked symbology (PDF417) and Data Matrix:-
    p = new JPanel();
    p.setLayout(new BorderLayout());
    p1 = new JPanel();
    p1.setLayout(new GridLayout(2, 1));
    p1.add(new JLabel("Stacked :", SwingConstants.CENTER));
    cb = new JCheckBox("PDF417", options.codePDF417);
    p1.add(cb);
    cb.setMnemonic('p');
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codePDF417 = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    p1.setBorder(BorderFactory.createEtchedBorder());
    p.add(p1, BorderLayout.NORTH);

    p1 = new JPanel();
    p1.setLayout(new GridLayout(3, 1));
    p1.add(new JLabel("2-D :", SwingConstants.CENTER));
    cb = new JCheckBox("DataMatrix", options.codeDataMatrix);
    cb.setMnemonic('x');
    p1.add(cb);
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        options.codeDataMatrix = e.getStateChange() == ItemEvent.SELECTED;
      }
    });
    p1.setBorder(BorderFactory.createEtchedBorder());
    p.add(p1, BorderLayout.SOUTH);
    toolBar.add(p);
    return toolBar;
  }

  /**
   * This copies a resource into the working directory, but only when bardemo.jar is there and the
   * target file is not already present.
   */
  private void extractFile(String filename) {
    String userDir = System.getProperty("user.dir");
    String fileSep = System.getProperty("file.separator");
    File file = new File(userDir + fileSep + "bardemo.jar");
    if (!file.exists())
      return;
    file = new File(userDir + fileSep + filename);
    // test if it's there:-
    if (file.exists())
      return;
    // A subdirectory is created from the part of the name before the first '/', relative to the
    // current directory. The variable d is reused below as the byte being copied.
    int d = filename.indexOf('/');
    try {
      if (d != -1) {
        File dir = new File(filename.substring(0, d));
        if (!dir.exists())
          dir.mkdirs();
      }
      InputStream is =
              ClassLoader.getSystemResourceAsStream(filename);
      FileOutputStream fos =
              new FileOutputStream(filename);

      // The copy is done one byte at a time, and -1 marks the end of the resource.
      while ((d = is.read()) != -1)
        fos.write(d);
      fos.close();
      is.close();
    } catch (Exception e) {
      // Any failure, including a missing resource, is only printed, and the method returns
      // normally.
      System.out.println("Exception: " + e.getMessage());
    }
  }

}
