package com.quarodex.imaging.admin;

import com.quarodex.imaging.util.EncryptDecrypt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * The password tool answers its two prompts from stdin and writes the encoded copy.
 */
public class EncryptConfigTest extends TestCase {

	public void testQuotedPasswordIsReplacedByItsEncoding() throws Exception {
		File config = File.createTempFile("junit_", ".xml");
		FileWriter writer = new FileWriter(config);
		writer.write("<param name=\"Password\" value=\"s3cret\"/>\n<param name=\"User\" value=\"s3cret-user\"/>\n");
		writer.close();
		InputStream stdin = System.in;
		System.setIn(new ByteArrayInputStream((config.getPath() + "\ns3cret\n").getBytes()));
		try {
			EncryptConfig.main(new String[0]);
		} finally {
			System.setIn(stdin);
		}
		String[] lines = new String(Files.readAllBytes(new File(config.getPath() + ".out").toPath())).split("\n");
		String encoded = lines[0].replaceAll(".*value=\"([^\"]*)\".*", "$1");
		assertFalse(encoded.equals("s3cret"));
		assertEquals("s3cret", EncryptDecrypt.decrypt(encoded));
		assertEquals("<param name=\"User\" value=\"s3cret-user\"/>", lines[1]);
	}
}
