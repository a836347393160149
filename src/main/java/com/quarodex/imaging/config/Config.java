/*
 * Loads the application's XML configuration with validation switched on and turns its sections
 * into settings objects that other code reads through getters. getInstance creates one instance
 * lazily and caches it. The constructor first checks that the image I/O classes and the TIFF
 * reader load, then parses the file named by the ipd.config system property and branches on the
 * root element's name. A root named config fills the image processing, log, outbound, inbound, OCR
 * and image conversion settings in that order, while a root named config-ips-scrittura fills only
 * the page buffer and log settings. The parsed document sits in a static field that the
 * constructor, toString and main all share.
 */
package com.quarodex.imaging.config;

import com.quarodex.imaging.util.EncryptDecrypt;
import com.quarodex.imaging.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.crimson.parser.Resolver;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultNamespaceContext;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * IPD document configuration.
 */
public class Config {

    /**
     * dom4j config document
     */
    private static Document configDoc;
    /**
     * Shared by the constructor, main and the anonymous parse error handlers, which report
     * warnings, errors and fatal errors only through it.
     */
    static Logger logger = Logger.getLogger(Config.class);

    /**
     * Settings filled by the constructor; under a config-ips-scrittura root only
     * imageProcessingConfig and logConfig are set, so the plugin arrays and outbound wrapper stay
     * null and the inbound lists stay empty.
     */
    private ImageProcessingConfig imageProcessingConfig;
    private LogConfig logConfig;
    private OutboundConfig outboundConfig;
    private OutboundConfigWrapper outboundConfigWrapper;
    /**
     * Filled in document order, one entry per poller or blocker element, by the inbound part of
     * the constructor.
     */
    private List inboundPollers = new LinkedList();
    private List inboundBlockers = new LinkedList();
    private OCRPluginConfig[] ocrPlugins;
    private ImageConversionPluginConfig[] imageConversionPlugins;
    /**
     * Cached instance for getInstance, which is its only writer, so a Config built directly with
     * new is not cached.
     */
    private static Config config;
    /**
     * Created anew by each construction that reaches the outbound section and held statically, so
     * getEncryptDecrypt on any instance returns the latest one.
     */
    private static EncryptDecrypt encryptDecrypt;

    /**
     * Builds the instance on the first call and returns the cached one afterwards; if construction
     * throws, nothing is cached and the next call tries again.
     */
    public static Config getInstance() throws ConfigurationException {
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    /**
     * Constructor - parses the config file
     */
    public Config()
            throws ConfigurationException {

        /*
        *  Determine if the required classes are found in the classpath
        */
        performClassPathChecks();

        // retrieve config file name
        String configLocation = System.getProperty("ipd.config", "config.xml");
        
        
        
        // A relative path resolves against the working directory, so the default reads config.xml
        // from the directory the process started in.
        File configFile = new File(configLocation);

        try {
            logger.debug("Parsing file " + configFile.getCanonicalPath());

            SAXReader reader = new SAXReader();
            // Validation is requested both through dom4j and through the standard SAX validation
            // feature; a rejected setFeature call ends up in the SAXException catch below.
            reader.setValidation(true);
            reader.setFeature("http://xml.org/sax/features/validation", true);
            // The handler only logs, so recoverable validity errors and warnings don't stop the
            // read; a document that breaks its grammar can still load, and missing parts then fail
            // in the later lookups.
            reader.setErrorHandler(new ErrorHandler() {
                public void error(SAXParseException exception) throws SAXException {
                    logger.error(exception.getMessage());
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    logger.fatal(exception.getMessage());
                }

                public void warning(SAXParseException exception) throws SAXException {
                    logger.warn(exception.getMessage());
                }
            });
            InputSource is;

            is = Resolver.createInputSource(configFile);
            // Stored in the static field, replacing any document read by an earlier construction
            // or by main.
            configDoc = reader.read(is);
        } catch (DocumentException e) {
            // Raised by dom4j when the input can't be read as a well-formed XML document.
            throw new ConfigurationException("Encountered a parse error when reading config file: ", e);
        } catch (SAXException e) {
            // Raised when the parser rejects a setFeature call, before any file content is read.
            throw new ConfigurationException(
                    "Error setting up XML parser feature, ensure Apache Xerces in the classpath.",
                    e);
        } catch (Exception e) {
            // Catches everything else from this block, such as an IOException from
            // getCanonicalPath or from reading the file.
            throw new ConfigurationException("Exception occurred whilst configuring system.", e);
        }

        // The root name picks the layout: config gets the full set of sections,
        // config-ips-scrittura a reduced one, and any other root leaves every settings field at
        // its initial value without an error.
        if (configDoc.getRootElement().getName().equals("config")) {
            try {
                this.imageProcessingConfig = new ImageProcessingConfig();
                // Paths match on name() instead of plain element steps, so an element is found by
                // its name whether or not the document declares a default namespace.
                Node node = configDoc.selectSingleNode("/*[name()='config']/*[name()='image-processing']");
                // selectSingleNode gives null when nothing matches, so a missing image-processing
                // element or processing-folder attribute ends in a NullPointerException that the
                // catch below wraps.
                this.imageProcessingConfig.setFolder(
                        node.selectSingleNode("@processing-folder").getText());
                // Checked before anything else in this section is read, so a bad folder fails with
                // its own message.
                if (!Util.folderExists(imageProcessingConfig.getFolder()))
                    throw new ConfigurationException("Processing folder " +
                            imageProcessingConfig.getFolder() + " does not exist.");

                // image-page-buffer is optional here; without it the default of 50 from
                // ImageProcessingConfig stays, and a non-integer such as 12a fails with the
                // invalid-level message.
                if (node.selectSingleNode("@image-page-buffer") != null) {
                    try {
                        this.imageProcessingConfig.setImagePageBuffer(new Integer(
                                node.selectSingleNode("@image-page-buffer").getText()));
                    } catch (Exception e) {
                        throw new ConfigurationException("Invalid image-page-buffer level specified, should be an integer", e);
                    }
                }

                // The splitting and cover-page-detection children and their classname attributes
                // are required; their param children become name-to-value maps through getParams.
                Node splitNode = node.selectSingleNode("*[name()='splitting']");
                this.imageProcessingConfig.setSplittingClassname(
                        splitNode.selectSingleNode("@classname").getText());
                this.imageProcessingConfig.setSplittingParams(getParams(splitNode));

                Node coverNode = node.selectSingleNode("*[name()='cover-page-detection']");
                this.imageProcessingConfig.setCoverClassname(
                        coverNode.selectSingleNode("@classname").getText());
                this.imageProcessingConfig.setCoverParams(getParams(coverNode));
            } catch (ConfigurationException e) {
                // Errors from the folder and buffer checks pass through unchanged, so their
                // messages are not replaced by the generic one below.
                throw e;
            } catch (Exception e) {
                throw new ConfigurationException(
                        "An exception occurred when trying to parse <image-processing>. ",
                        e);
            }

            //  read settings for <log> configuration
            try {
                // The log section needs a mail element with enabled, smtp-server, from and
                // subject-prefix attributes; any of them missing gives a null lookup that is
                // wrapped below.
                Node logNode = configDoc.selectSingleNode("/*[name()='config']/*[name()='log']");
                this.logConfig = new LogConfig();

                // Boolean.valueOf is true only for the text true in any letter case, so enabled
                // set to yes turns mail off.
                this.logConfig.setMailEnabled(Boolean.valueOf(
                        logNode.selectSingleNode("*[name()='mail']/@enabled").getText()).booleanValue());
                this.logConfig.setSmtpServerAddress(
                        logNode.selectSingleNode("*[name()='mail']/@smtp-server").getText());
                this.logConfig.setFrom(
                        logNode.selectSingleNode("*[name()='mail']/@from").getText());
                this.logConfig.setMailSubjectPrefix(
                        logNode.selectSingleNode("*[name()='mail']/@subject-prefix").getText());

                // read error level log recipients
                List errorNodes = logNode.selectNodes("*[name()='mail']/*[name()='contact'][@level='error']");
                // Only contacts whose level is exactly error are taken; the array is sized to that
                // count and filled in document order, and with no such contacts it is empty, not
                // null.
                String[] errorContacts = new String[errorNodes.size()];
                Iterator errorNodesIter = errorNodes.iterator();
                int i = 0;
                while (errorNodesIter.hasNext()) {
                    Node contactNode = (Node) errorNodesIter.next();
                    errorContacts[i] = contactNode.selectSingleNode("@recipient").getText();
                    logger.debug("Adding error level log recipient - " + errorContacts[i]);
                    i++;
                }
                this.logConfig.setErrorLevelMailRecipients(errorContacts);

                // read fatal level log recipients
                List fatalNodes = logNode.selectNodes("*[name()='mail']/*[name()='contact'][@level='fatal']");
                // Same pass for level fatal; a contact with any other level lands in neither
                // array.
                String[] fatalContacts = new String[fatalNodes.size()];
                Iterator fatalIter = fatalNodes.iterator();
                i = 0;
                while (fatalIter.hasNext()) {
                    Node contactNode = (Node) fatalIter.next();
                    fatalContacts[i] = contactNode.selectSingleNode("@recipient").getText();
                    logger.debug("Adding fatal error level log recipient - " + fatalContacts[i]);
                    i++;
                }
                this.logConfig.setFatalLevelMailRecipients(fatalContacts);

            } catch (Exception e) {
                throw new ConfigurationException(
                        "An exception occurred when trying to parse <log>. ",
                        e);
            }

            // Made before outbound parsing starts, so it exists even if the outbound section then
            // fails.
            encryptDecrypt = new EncryptDecrypt();
            try {
                this.outboundConfigWrapper = new OutboundConfigWrapper();
                // A missing outbound element leaves n null, and the next lookup on it ends in the
                // generic outbound message.
                Node n = configDoc.selectSingleNode("/*[name()='config']/*[name()='outbound']");

                //outbound custom
                List customOutbound = n.selectNodes("*[name()='custom']");
                // Each custom element becomes an OutboundConfig with its classname and params,
                // added to the wrapper in document order and then passed to Util.pingClass, whose
                // ClassNotFoundException becomes a message listing the class path.
                for (int i = 0; i < customOutbound.size(); i++) {
                    OutboundConfig customHandler = new OutboundConfig();
                    customHandler.setClassname(
                            ((Node) customOutbound.get(i)).selectSingleNode("@classname").getText());
                    customHandler.setParams(getParams((Node) customOutbound.get(i)));
                    outboundConfigWrapper.addOutboundHandlers(customHandler);
                    Util.pingClass(customHandler.getClassname());
                }

                //set default outbound
                Node defaultNode = n.selectSingleNode("*[name()='default']");
                // The default element is optional, but when present it needs a classname and a
                // numeric sleep-interval; Integer.parseInt rejects text such as 5s.
                if (defaultNode != null) {
                    OutboundConfig defaultConfig = new OutboundConfig();
                    defaultConfig.setClassname(
                            defaultNode.selectSingleNode("@classname").getText());
                    defaultConfig.setSleepInterval(Integer.parseInt(
                            defaultNode.selectSingleNode("@sleep-interval").getText()));

                    defaultConfig.setParams(getParams(defaultNode));

                    outboundConfigWrapper.setDefaultConfig(defaultConfig);
                    Util.pingClass(defaultConfig.getClassname());
                }

                // At least one handler source must exist: no default element together with zero
                // custom elements is rejected, while either one alone is accepted.
                if (defaultNode == null && customOutbound.size() == 0)
                    throw new ConfigurationException("Outbound tag is missing default and custom elements.  " +
                            "Need to define one of them.");
            } catch (ClassNotFoundException e) {
                // The runtime class path is put in the message so the missing class can be traced
                // against it.
                String classpath = System.getProperty("java.class.path");
                throw new ConfigurationException("The class " + e.getMessage() +
                        " was not found in the current classpath." +
                        " The current class path = " +
                        classpath, e);
            } catch (Exception e) {
                throw new ConfigurationException(
                        "An exception occurred when trying to parse <outbound>. ",
                        e);
            }

            //  load data for <inbound> node
            try {
                // Pollers are read before blockers; both need classname and passthru-enabled
                // attributes, and the enabled text goes to getPassthruParams, which checks it
                // against the passthru-param children.
                Node node = configDoc.selectSingleNode("/*[name()='config']/*[name()='inbound']");
                List pollerNodes = node.selectNodes("*[name()='poller']");
                for (int i = 0; i < pollerNodes.size(); i++) {
                    InboundPollerConfig pollerConfig = new InboundPollerConfig();
                    pollerConfig.setClassname(
                            ((Node) pollerNodes.get(i)).selectSingleNode("@classname").getText());
                    pollerConfig.setPassthruEnabled(
                            ((Node) pollerNodes.get(i)).selectSingleNode("@passthru-enabled").getText());
                    pollerConfig.setParams(getParams((Node) pollerNodes.get(i)));
                    pollerConfig.setPassthru(
                            getPassthruParams((Node) pollerNodes.get(i), pollerConfig.getPassthruEnabled()));
                    addInboundPoller(pollerConfig);
                    Util.pingClass(pollerConfig.getClassname());
                }

                List blockerNodes = node.selectNodes("*[name()='blocker']");
                for (int i = 0; i < blockerNodes.size(); i++) {
                    InboundBlockerConfig blockerConfig = new InboundBlockerConfig();
                    blockerConfig.setClassname(
                            ((Node) blockerNodes.get(i)).selectSingleNode("@classname").getText());
                    blockerConfig.setPassthruEnabled(
                            ((Node) blockerNodes.get(i)).selectSingleNode("@passthru-enabled").getText());
                    blockerConfig.setParams(getParams((Node) blockerNodes.get(i)));
                    blockerConfig.setPassthru(
                            getPassthruParams((Node) blockerNodes.get(i), blockerConfig.getPassthruEnabled()));
                    addInboundBlocker(blockerConfig);
                    Util.pingClass(blockerConfig.getClassname());
                }
            } catch (ClassNotFoundException e) {
                // Unlike the outbound message, this one names only the class path, not the class.
                String classpath = System.getProperty("java.class.path");
                throw new ConfigurationException("The inbound class was not found in the current classpath." +
                        " The current class path = " +
                        classpath, e);
            } catch (Exception e) {
                throw new ConfigurationException(
                        "An exception occurred when trying to parse the inbound folders [<folder>]. ",
                        e);
            }

            // load all ocr plugin configs
            try {
                // cycle thru all the ocr nodes
                List nodes = configDoc.selectNodes("/*[name()='config']/*[name()='plugins']/*[name()='ocr']");
                // Sized to the number of ocr elements under plugins, so with none the array is
                // empty rather than null; i is the slot for each element in document order.
                this.ocrPlugins = new OCRPluginConfig[nodes.size()];
                Iterator iter = nodes.iterator();
                int i = 0;
                Node n;
                while (iter.hasNext()) {
                    n = (Node) iter.next();
                    this.ocrPlugins[i] = new OCRPluginConfig();

                    // The classname attribute is required; the rest of the element feeds the zones
                    // and the additional options.
                    this.ocrPlugins[i].setClassname(n.selectSingleNode("@classname").getText());

                    // get all the zones
                    List zones = new LinkedList();
                    // Each zone needs top, left, bottom and right attributes, kept as text in a
                    // four-entry array in that order, e.g. top 10, left 20, bottom 110, right 220
                    // gives {10, 20, 110, 220}.
                    Iterator zonesIter = n.selectNodes("*[name()='zone']").iterator();
                    Node zone = null;
                    while (zonesIter.hasNext()) {
                        zone = (Node) zonesIter.next();
                        String top = zone.selectSingleNode("@top").getText();
                        String left = zone.selectSingleNode("@left").getText();
                        String bottom = zone.selectSingleNode("@bottom").getText();
                        String right = zone.selectSingleNode("@right").getText();
                        zones.add(new String[]{top, left, bottom, right});
                    }
                    this.ocrPlugins[i].setZones(zones);

                    // get all the other params
                    this.ocrPlugins[i].setAdditionalOptions(getParams(n));

                    i++;
                }
            } catch (Exception e) {
                throw new ConfigurationException(
                        "An exception occurred when trying to parse the ocr config [<ocr>]. ",
                        e);
            }

            // load all image conversion plugin configs
            try {
                // cycle thru all the image conversion nodes
                List nodes = configDoc.selectNodes("/*[name()='config']/*[name()='plugins']/*[name()='image-conversion']");
                // Same sizing as the OCR array: one slot per image-conversion element, empty when
                // there are none.
                this.imageConversionPlugins = new ImageConversionPluginConfig[nodes.size()];
                Iterator iter = nodes.iterator();
                int i = 0;
                Node n;
                while (iter.hasNext()) {
                    n = (Node) iter.next();
                    this.imageConversionPlugins[i] = new ImageConversionPluginConfig();

                    this.imageConversionPlugins[i].setClassname(n.selectSingleNode("@classname").getText());
                    // from and to are split on commas without trimming: tif,tiff gives two
                    // entries, tif, png keeps the leading space in its second entry, and a
                    // trailing comma adds no empty entry.
                    this.imageConversionPlugins[i].setFrom(n.selectSingleNode("@from").getText().split(","));
                    this.imageConversionPlugins[i].setTo(n.selectSingleNode("@to").getText().split(","));

                    i++;
                }
            } catch (Exception e) {
                throw new ConfigurationException(
                        "An exception occurred when trying to parse the image conversion config [<image-conversion>]. ",
                        e);
            }
        } else if (configDoc.getRootElement().getName().equals("config-ips-scrittura")) {
            // This root carries only image-settings and log, so the folder, splitting, cover,
            // outbound, inbound and plugin settings are not read.
            logger.debug("The root element is config-ips-scrittura");
            this.imageProcessingConfig = new ImageProcessingConfig();
            //read and set the image-page-buffer size
            Node node = configDoc.selectSingleNode("/*[name()='config-ips-scrittura']/*[name()='image-settings']");
            // Here image-page-buffer is required: a missing image-settings element, a missing
            // attribute and a non-integer value all end in the same invalid-level message.
            try {
                this.imageProcessingConfig.setImagePageBuffer(new Integer(
                        node.selectSingleNode("@image-page-buffer").getText()).intValue());
            } catch (Exception e) {
                throw new ConfigurationException("Invalid image-page-buffer level specified, should be an integer", e);
            }

            //  read settings for <log> configuration
            try {
                // Reads the log settings exactly as the config branch does, only under this root
                // element name.
                Node logNode = configDoc.selectSingleNode("/*[name()='config-ips-scrittura']/*[name()='log']");
                this.logConfig = new LogConfig();

                this.logConfig.setMailEnabled(Boolean.valueOf(
                        logNode.selectSingleNode("*[name()='mail']/@enabled").getText()).booleanValue());
                this.logConfig.setSmtpServerAddress(
                        logNode.selectSingleNode("*[name()='mail']/@smtp-server").getText());
                this.logConfig.setFrom(
                        logNode.selectSingleNode("*[name()='mail']/@from").getText());
                this.logConfig.setMailSubjectPrefix(
                        logNode.selectSingleNode("*[name()='mail']/@subject-prefix").getText());

                // read error level log recipients
                List errorNodes = logNode.selectNodes("*[name()='mail']/*[name()='contact'][@level='error']");
                String[] errorContacts = new String[errorNodes.size()];
                Iterator errorNodesIter = errorNodes.iterator();
                int i = 0;
                while (errorNodesIter.hasNext()) {
                    Node contactNode = (Node) errorNodesIter.next();
                    errorContacts[i] = contactNode.selectSingleNode("@recipient").getText();
                    logger.debug("Adding error level log recipient - " + errorContacts[i]);
                    i++;
                }
                this.logConfig.setErrorLevelMailRecipients(errorContacts);

                // read fatal level log recipients
                List fatalNodes = logNode.selectNodes("*[name()='mail']/*[name()='contact'][@level='fatal']");
                String[] fatalContacts = new String[fatalNodes.size()];
                Iterator fatalIter = fatalNodes.iterator();
                i = 0;
                while (fatalIter.hasNext()) {
                    Node contactNode = (Node) fatalIter.next();
                    fatalContacts[i] = contactNode.selectSingleNode("@recipient").getText();
                    logger.debug("Adding fatal error level log recipient - " + fatalContacts[i]);
                    i++;
                }
                this.logConfig.setFatalLevelMailRecipients(fatalContacts);

            } catch (Exception e) {
                throw new ConfigurationException(
                        "An exception occurred when trying to parse <log>. ",
                        e);
            }
        }
    }

    /**
     * Runs before the config file is opened, so a missing image I/O class or TIFF reader fails
     * first; in both cases the class path goes to the log and to standard error before the
     * exception.
     */
    private void performClassPathChecks() throws ConfigurationException {
        try {
            // Make sure javax.imageio is in the classpath
            Class.forName("javax.imageio.ImageIO");
        } catch (ClassNotFoundException e) {
            logger.error("CLASSPATH reads: " + System.getProperty("java.class.path"));
            System.err.println("CLASSPATH reads: " + System.getProperty("java.class.path"));
            throw new ConfigurationException("Required package JAI ImageIO was not found on your classpath.", e);
        }

        //Also check for the TIFF codec of Image IO
        try {
            // javax.imageio ships with the JDK while this TIFF reader class comes from the
            // separate JAI Image I/O package, so it gets its own check and message.
            Class.forName("com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader");
        } catch (ClassNotFoundException e) {
            logger.error("CLASSPATH reads: " + System.getProperty("java.class.path"));
            System.err.println("CLASSPATH reads: " + System.getProperty("java.class.path"));
            throw new ConfigurationException("Required codec TIFF was not found in JAI ImageIO, " +
                    "ensure that Image IO is installed in your JRE.", e);
        }
    }

    /**
     * Extract the additional parameters present as children of the specified node
     *
     * @param node Node whose <param> children to interpret
     */
    protected Map getParams(Node node) {
        // Every param child needs name and value attributes; a repeated name keeps the last value,
        // and a node with no param children gives an empty map, never null.
        Map params = new HashMap();

        List paramNodes = node.selectNodes("*[name()='param']");
        for (int i = 0; i < paramNodes.size(); i++) {
            Node paramNode = (Node) paramNodes.get(i);

            params.put(paramNode.selectSingleNode("@name").getText(),
                    paramNode.selectSingleNode("@value").getText());
        }
        return params;
    }

    /**
     * Collects passthru-param children the same way getParams does, then rejects enabled text of
     * true when there are no such children; false with children still returns them.
     */
    protected Map getPassthruParams(Node node, String enabled) throws ConfigurationException {
        logger.debug("in getPassthruParams");
        Map params = new HashMap();

        List paramNodes = node.selectNodes("*[name()='passthru-param']");
        for (int i = 0; i < paramNodes.size(); i++) {
            logger.debug("looping thru passthru params");
            Node paramNode = (Node) paramNodes.get(i);
            logger.debug("passthru param key is " + paramNode.selectSingleNode("@name").getText());
            logger.debug("passthru param key value is " + paramNode.selectSingleNode("@value").getText());
            params.put(paramNode.selectSingleNode("@name").getText(),
                    paramNode.selectSingleNode("@value").getText());
        }
        // The test trims and ignores letter case, so a value of TRUE with spaces around it counts
        // as enabled, while yes does not and passes even with no children.
        if (enabled.trim().equalsIgnoreCase("true") && paramNodes.size() == 0)
            throw new ConfigurationException("Passthru attribute is enabled.  But passthru values are not specified");

        return params;
    }

    public OutboundConfig getOutboundConfig() {
        return this.outboundConfig;
    }

    /**
     * Returns the array built by the constructor itself, not a copy; it is null under a
     * config-ips-scrittura root.
     */
    public OCRPluginConfig[] getOCRPlugins() {
        return this.ocrPlugins;
    }

    public ImageConversionPluginConfig[] getImageConversionPlugins() {
        return this.imageConversionPlugins;
    }

    /**
     * Serialises the static document, so the output reflects the file read last by any
     * construction or by main.
     */
    public String toString() {
        return configDoc.asXML();
    }

    /**
     * Appends a backslash unless one is already last, e.g. C:\in becomes C:\in\ and C:\in\ stays
     * unchanged; a trailing forward slash still gets a backslash added.
     */
    private String addTrailingSlash(java.lang.String folder) {
        if (!folder.endsWith("\\"))
            folder = folder + "\\";

        return folder;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig config) {
        logConfig = config;
    }

    public ImageProcessingConfig getImageProcessingConfig() {
        return imageProcessingConfig;
    }

    public void setImageProcessingConfig(ImageProcessingConfig config) {
        imageProcessingConfig = config;
    }

    public OutboundConfigWrapper getOutboundConfigWrapper() {
        return outboundConfigWrapper;
    }

    public void setOutboundConfigWrapper(OutboundConfigWrapper outboundConfigWrapper) {
        this.outboundConfigWrapper = outboundConfigWrapper;
    }

    /**
     * Returns the shared static object, the same for every Config.
     */
    public EncryptDecrypt getEncryptDecrypt() {
        return encryptDecrypt;
    }

    public void addInboundPoller(InboundPollerConfig in) {
        inboundPollers.add(in);
    }

    public void addInboundBlocker(InboundBlockerConfig in) {
        inboundBlockers.add(in);
    }

    /**
     * Returns the live list, so changes made by callers are seen by this Config.
     */
    public List getInboundBlockers() {
        return inboundBlockers;
    }

    public List getInboundPollers() {
        return inboundPollers;
    }

    /**
     * Tests
     */
    public static void main(String[] args) {
        // Reads a fixed relative path with the same validating reader setup as the constructor,
        // replaces the shared static document and prints lookups on it; a read failure is only
        // printed and execution goes on.
        String path = "config/config.xml";
        try {
            // read config into dom4j
            SAXReader reader = new SAXReader();
            reader.setValidation(true);
            reader.setFeature( "http://xml.org/sax/features/validation", true);
            reader.setErrorHandler(new ErrorHandler() {
                public void error(SAXParseException exception) throws SAXException {
                    logger.error(exception.getMessage());
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    logger.fatal(exception.getMessage());
                }

                public void warning(SAXParseException exception) throws SAXException {
                    logger.warn(exception.getMessage());
                }
            });

            InputSource is = Resolver.createInputSource(new File(path));
            configDoc = reader.read(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get image processing config
        XPath xpath = configDoc.createXPath("/config/image-processing");
        // The namespace context is built from the root element's declarations.
        xpath.setNamespaceContext(DefaultNamespaceContext.create(configDoc.getRootElement()));
        // selectSingleNode receives only the expression text, so this lookup runs without the
        // namespace context set on xpath.
        System.out.println(configDoc.selectSingleNode(xpath.getText()));
        System.out.println(xpath.toString());
        System.out.println(DefaultNamespaceContext.create(configDoc.getRootElement()));
        System.out.println(configDoc.asXPathResult(configDoc.getRootElement()));
    }

}
