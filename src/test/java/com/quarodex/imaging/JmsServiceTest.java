package com.quarodex.imaging;

import com.quarodex.imaging.testing.utils.JmsMessageSenderUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import junit.framework.TestCase;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * The service's JMS sources and sink, and the test sender, against a broker in this JVM that the
 * WebLogic stand-in points at.
 */
public class JmsServiceTest extends TestCase {

	static final String PASSWORD = "ZDJWaWJHOW5hV009";
	static String url;
	static File dir;
	static Session session;
	static InitialContext context;

	protected void setUp() throws Exception {
		if (dir != null) {
			return;
		}
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		url = "iiop://localhost:" + port;
		String jms = "<param name=\"URL\" value=\"" + url + "\"/><param name=\"User\" value=\"weblogic\"/>"
			+ "<param name=\"Password\" value=\"" + PASSWORD + "\"/>";
		String config = ImageProcessingDaemonTest.CONFIG
			.replace("<default ", "<custom classname=\"com.quarodex.imaging.ImageJmsOutboundSource\">" + jms
				+ "<param name=\"image-drop-box-path\" value=\"DIR/out/images/\"/></custom>\n<default ")
			.replace(" </inbound>", "<blocker classname=\"com.quarodex.imaging.JmsInboundSource\" passthru-enabled=\"false\">"
				+ param(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory") + param(Context.PROVIDER_URL, url)
				+ param(Context.SECURITY_PRINCIPAL, "weblogic") + param(Context.SECURITY_CREDENTIALS, PASSWORD)
				+ param("JmsConnectionFactory", "ScritturaQueueFactory") + param("JmsQueue", "workflow_items")
				+ param("outbound-class", "default") + "</blocker>\n"
				+ "<blocker classname=\"com.quarodex.imaging.ImageJmsInboundSource\" passthru-enabled=\"true\">" + jms
				+ param("path", "DIR/processing") + param("outbound-class", "com.quarodex.imaging.ImageJmsOutboundSource")
				+ "<passthru-param name=\"source\" value=\"jms\"/></blocker>\n </inbound>");
		File folder = File.createTempFile("ipd", "");
		folder.delete();
		ImageProcessingDaemonTest.writeConfig(folder, config);
		ImageProcessingDaemon daemon = new ImageProcessingDaemon();
		daemon.init();
		daemon.start();

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		env.put(Context.PROVIDER_URL, url);
		context = new InitialContext(env);
		ActiveMQConnectionFactory factory = (ActiveMQConnectionFactory) context.lookup("ScritturaQueueFactory");
		factory.setTrustAllPackages(true);
		Connection connection = factory.createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		dir = folder;
	}

	static String param(String name, String value) {
		return "<param name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	static void send(String queue, Message message) throws Exception {
		session.createProducer((Queue) context.lookup(queue)).send(message);
	}

	static BytesMessage bytes(String image) throws Exception {
		BytesMessage message = session.createBytesMessage();
		message.writeBytes(Files.readAllBytes(new File("test-images/" + image).toPath()));
		return message;
	}

	static Message receive(String queue) throws Exception {
		return receive(queue, null);
	}

	static Message receive(String queue, String selector) throws Exception {
		MessageConsumer consumer = session.createConsumer((Queue) context.lookup(queue), selector);
		Message message = consumer.receive(30000);
		consumer.close();
		return message;
	}

	public void testBytesMessagesBecomeDocuments() throws Exception {
		BytesMessage text = session.createBytesMessage();
		text.writeBytes("not an image".getBytes());
		text.setJMSCorrelationID("not-an-image");
		send("workflow_items", text);
		send("workflow_items", bytes("19515452.tif"));
		send("workflow_items", bytes("Comm_barcode.pdf"));
		String[] tags = ImageProcessingDaemonTest.await(new File(dir, "out/tags"), 2);
		assertEquals(2, tags.length);
		String names = tags[0] + " " + tags[1];
		assertTrue(names, names.matches(".*tag_jms_\\d+\\.pdf\\.xml.*") && names.matches(".*tag_jms_\\d+\\.tif\\.xml.*"));
		// the message that made no document was not acknowledged with the later ones
		assertNotNull(receive("ActiveMQ.DLQ", "JMSCorrelationID = 'not-an-image'"));
	}

	public void testImageProcessingMessagesComeBackAsObjectMessages() throws Exception {
		// sent back to back, within the same second: each body needs a file of its own
		String[] images = {"19515452.tif", "19513362.tif"};
		for (int i = 0; i < images.length; i++) {
			BytesMessage message = bytes(images[i]);
			message.setStringProperty("ScritturaImageProcessorHeader", "imageprocessing");
			message.setStringProperty("ScritturaInboundDocExtension", "tif");
			send("imageprocessing_dispatch", message);
		}
		Map xmlByLength = new HashMap();
		for (int i = 0; i < images.length; i++) {
			ObjectMessage reply = (ObjectMessage) receive("imageprocessing_receive");
			assertEquals("imageprocessing", reply.getStringProperty("ScritturaImageProcessorHeader"));
			assertEquals("tif", reply.getStringProperty("ScritturaOutboundDocExtension"));
			List parts = (List) reply.getObject();
			assertEquals("jms", ((Map) parts.get(2)).get("source"));
			xmlByLength.put(new Integer(((byte[]) parts.get(0)).length), parts.get(1));
		}
		String fax = (String) xmlByLength.get(new Integer(20240));
		String pages = (String) xmlByLength.get(new Integer(42224));
		assertTrue(fax, fax.indexOf("<page><barcode>FAX-8</barcode></page></document>") > 0);
		assertEquals(fax, 8, fax.split("<page").length - 1);
		assertEquals(pages, 16, pages.split("<page").length - 1);
	}

	public void testOcrProcessingMessageComesBackAsMapMessage() throws Exception {
		MapMessage missing = session.createMapMessage();
		missing.setStringProperty("ScritturaImageProcessorHeader", "ocrprocessing");
		missing.setIntProperty("resource", 41);
		missing.setStringProperty("filename", new File(dir, "missing.pdf").getPath());
		missing.setJMSCorrelationID("missing-file");
		send("imageprocessing_dispatch", missing);
		File scan = new File(dir, "scan.pdf");
		Files.copy(new File("test-images/Comm_barcode.pdf").toPath(), scan.toPath());
		MapMessage message = session.createMapMessage();
		message.setStringProperty("ScritturaImageProcessorHeader", "ocrprocessing");
		message.setIntProperty("resource", 42);
		message.setStringProperty("filename", scan.getPath());
		send("imageprocessing_dispatch", message);
		MapMessage reply = (MapMessage) receive("imageprocessing_receive");
		assertEquals("ocrprocessing", reply.getStringProperty("ScritturaImageProcessorHeader"));
		assertEquals(42, reply.getIntProperty("resource"));
		String xml = new String(Files.readAllBytes(new File(reply.getStringProperty("filename")).toPath()), "UTF-8");
		assertTrue(xml.indexOf("<barcode>COMM-6</barcode>") > 0);
		// the message whose file could not be copied was rolled back, not committed with this one
		assertNotNull(receive("ActiveMQ.DLQ", "JMSCorrelationID = 'missing-file'"));
	}

	public void testMessageWithoutHeaderIsRolledBack() throws Exception {
		send("imageprocessing_dispatch", session.createTextMessage("no header"));
		// rolled back on every delivery, until the broker gives it up to its dead letter queue
		Message dead = receive("ActiveMQ.DLQ");
		assertEquals("no header", ((javax.jms.TextMessage) dead).getText());
	}

	public void testSenderPutsABytesMessageOnTheQueue() throws Exception {
		Map params = new HashMap();
		params.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		params.put(Context.PROVIDER_URL, url);
		params.put(Context.SECURITY_PRINCIPAL, "weblogic");
		params.put(Context.SECURITY_CREDENTIALS, PASSWORD);
		params.put("JmsConnectionFactory", "ScritturaQueueFactory");
		params.put("JmsQueue", "sender_test");
		JmsMessageSenderUtil sender = new JmsMessageSenderUtil();
		sender.init(params, null, null);
		sender.sendBytesMessage("TestMessage");
		BytesMessage message = (BytesMessage) receive("sender_test");
		byte[] body = new byte[(int) message.getBodyLength()];
		message.readBytes(body);
		assertEquals("TestMessage", new String(body));
	}
}
