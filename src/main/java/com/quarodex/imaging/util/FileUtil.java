/*
 * File helpers: copy a file through NIO channels or through a plain byte stream, move one by
 * copying and then deleting the source, write a byte array to a given or temporary file, and copy
 * a Document's file into a retriable folder read from Config, falling back to a local RETRIABLE
 * folder when configuration fails.
 */
package com.quarodex.imaging.util;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.config.Config;
import com.quarodex.imaging.config.ConfigurationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * Creates any missing parent folders of the target first, because the FileOutputStream in
     * copyFile cannot create them.
     */
    public static void moveFile(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        // the source goes only once every byte is copied
        copyFile(from, to);
        from.delete();
    }

    /**
     * An existing target is truncated and overwritten; the output channel closes before the input
     * channel, and each one closes even if the copy throws.
     */
    public static void copyFile(File from, File to) throws IOException {
        FileChannel inputChannel = new FileInputStream(from).getChannel();
        try {
            FileChannel outputChannel = new FileOutputStream(to).getChannel();
            try {
                // one call may move fewer bytes than asked
                for (long n = 0; n < inputChannel.size(); n += inputChannel.transferTo(n, inputChannel.size() - n, outputChannel));
            } finally {
                outputChannel.close();
            }
        } finally {
            inputChannel.close();
        }
    }

    public static void copyFileNonNative( File from, File to) throws IOException {
           FileInputStream input = new FileInputStream(from);
           try {
               FileOutputStream output = new FileOutputStream(to);
               try {
                   // Reads up to 1000 bytes at a time and writes only the count read, so a short
                   // last read of 234 bytes writes 234; a read of -1 marks end of file.
                   byte[] buffer = new byte[1000];
                   int size = input.read(buffer);
                   while(size != -1) {
                       output.write(buffer, 0, size);
                       size = input.read(buffer);
                   }
               } finally {
                   output.close();
               }
           } finally {
               input.close();
           }
   
   }

    public static File writeTempFile(byte [] bytes, String tempFolder) throws IOException {
        // A PDF or TIFF body is named as one, so that a Document can be made from it.
        String magic = new String(bytes, 0, Math.min(4, bytes.length), "ISO-8859-1");
        // Bytes starting "%PDF" get ".pdf", either TIFF byte-order header gets ".tif", and
        // anything else gets ".image", including an empty array or one shorter than four bytes.
        String suffix = magic.startsWith("%PDF") ? ".pdf" : (magic.equals("II*\0") || magic.equals("MM\0*")) ? ".tif" : ".image";
        // File.createTempFile throws IOException if tempFolder does not exist.
        File tempFile = File.createTempFile("jms_", suffix, new File(tempFolder));
        writeFile(bytes, tempFile);
        return tempFile;
    }

    public static void writeFile(byte [] bytes, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bytes);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    public static void main(String args[]) {
        try {
            long start = System.currentTimeMillis();
            FileUtil.copyFileNonNative(new File("scrittura3.ear"), new File("scrittura3.ear3"));
            System.out.println("Took "+(System.currentTimeMillis()-start)+"ms");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String moveDocumentToRetriable(Document document) throws IOException {

        File retriableFolder;
        try {
            retriableFolder = new File(Config.getInstance().getImageProcessingConfig().getRetriableItemsFolder());
        } catch (ConfigurationException e) {
            retriableFolder = new File("RETRIABLE");
            retriableFolder.mkdir();
        }

        if (!retriableFolder.exists()) {
            retriableFolder.mkdirs();
        }

        // The copy is named "retriable-" plus the document's filename; the original file stays
        // where it is, and the method returns the copy's path.
        File retriableFile = new File(retriableFolder.getPath() + File.separator + "retriable-" + document.getFilename());

        FileUtil.copyFile(document.getFile(), retriableFile);

        return retriableFile.getPath();
    }
}
