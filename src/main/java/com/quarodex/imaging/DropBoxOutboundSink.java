/*
 * Delivers each outbound document as three files across two drop-box folders. The image folder
 * gets a copy of the document's file and an XML rendering of the document, and the trade folder
 * gets a tag file that names both. init must supply all six path, prefix and suffix parameters
 * before documentOutbound is called. documentOutbound writes the files in a fixed order, and when
 * a step fails it deletes the files written by earlier steps before throwing
 * CommunicationsException, so receivers never see a partial set.
 */
package com.quarodex.imaging;

import com.quarodex.imaging.util.EncryptDecrypt;
import com.quarodex.imaging.util.FileUtil;
import com.quarodex.imaging.util.FlatXmlTagFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DropBoxOutboundSink extends OutboundCommunications
{
    private DocumentQueue outboundDocumentQueue;
    /**
     * The image prefix and suffix wrap the document's file name. For prefix "IMG_", name "a.tif"
     * and suffix ".dat", the copy is "IMG_a.tif.dat" in the image folder.
     */
    private String outboundImageFolderPath;
    private String outboundImageFolderPrefix;
    private String outboundImageFolderSuffix;
    private String outboundTagFolderPath;
    private String outboundTagFolderPrefix;
    private String outboundTagFolderSuffix;
    static Logger logger = Logger.getLogger( DropBoxOutboundSink.class );

    /**
     * Checks the parameters in a fixed order and throws on the first null one; any values read
     * before it stay set. Empty strings are accepted.
     */
    public void init( Map params, EncryptDecrypt encryptDecrypt ) throws InitialisationException
    {
        this.outboundImageFolderPath = ( String ) params.get( "image-drop-box-path" );

        if ( this.outboundImageFolderPath == null )
        {
            throw new InitialisationException( "Required outbound parameter image-drop-box-path was not set." );
        }
        else
        {
            this.outboundImageFolderPrefix = ( String ) params.get( "image-drop-box-prefix" );

            if ( this.outboundImageFolderPrefix == null )
            {
                throw new InitialisationException( "Required outbound parameter image-drop-box-prefix was not set." );
            }
            else
            {
                this.outboundImageFolderSuffix = ( String ) params.get( "image-drop-box-suffix" );

                if ( this.outboundImageFolderSuffix == null )
                {
                    throw new InitialisationException( "Required outbound parameter image-drop-box-suffix was not set." );
                }
                else
                {
                    this.outboundTagFolderPath = ( String ) params.get( "trade-drop-box-path" );

                    if ( this.outboundTagFolderPath == null )
                    {
                        throw new InitialisationException( "Required outbound parameter trade-drop-box-path was not set." );
                    }
                    else
                    {
                        this.outboundTagFolderPrefix = ( String ) params.get( "trade-drop-box-prefix" );

                        if ( this.outboundTagFolderPrefix == null )
                        {
                            throw new InitialisationException( "Required outbound parameter trade-drop-box-prefix was not set." );
                        }
                        else
                        {
                            this.outboundTagFolderSuffix = ( String ) params.get( "trade-drop-box-suffix" );

                            if ( this.outboundTagFolderSuffix == null )
                            {
                                throw new InitialisationException( "Required outbound parameter trade-drop-box-suffix was not set." );
                            }
                        }
                    }
                }
            }
        }
    }

    public void documentInbound( Document doc ) throws CommunicationsException
    {
        // Inbound documents need nothing from this sink, so they are only logged.
        logger.debug( "Inbound document " + doc.getFilename() + " passed to comms. No action taken." );
    }

    /**
     * Closes a writer that a failed step left open.
     */
    private void close( FileWriter fw )
    {
        try
        {
            // The writer is still null when the failure happened before it was opened.
            if ( fw != null )
            {
                fw.close();
            }
        }
        catch ( IOException closeFailed )
        {
            // A failed close is logged rather than thrown, so the rollback deletes and the
            // CommunicationsException that follow still happen.
            logger.warn( closeFailed );
        }
    }

    /**
     * Writes the image copy, then the XML document, then the tag file. Each step runs only if the
     * ones before it succeeded.
     */
    public void documentOutbound( Document doc ) throws CommunicationsException
    {
        // The new bag carries at most the passthru entry copied from the document. No other entry
        // of the document's bag reaches the tag file.
        HashMap propertyBag = new HashMap();

        if ( doc.propertyBag.containsKey( "passthru" ) )
        {
            logger.debug( "property bag has passthru" );
            propertyBag.put( "passthru", doc.propertyBag.get( "passthru" ) );
        }

        logger.debug( "Outbound document " + doc.getFilename() + " passed to comms." );
        String outboundImageFilename = this.outboundImageFolderPrefix + doc.getFilename() + this.outboundImageFolderSuffix;
        File outboundImageFile = new File( this.outboundImageFolderPath + "/" + outboundImageFilename );
        // The XML document is named after the image file with ".xml" appended, for example
        // "IMG_a.tif.dat.xml", and is placed in the image folder.
        String outboundXmlDocumentFilename = this.outboundImageFolderPrefix + doc.getFilename() + this.outboundImageFolderSuffix + ".xml";
        File outboundXmlDocumentFile = new File( this.outboundImageFolderPath + "/" + outboundXmlDocumentFilename );
        // The tag file uses the trade prefix and suffix and goes to the trade folder, so "T_",
        // "a.tif" and ".tag" give "T_a.tif.tag".
        String outboundXmlTagFilename = this.outboundTagFolderPrefix + doc.getFilename() + this.outboundTagFolderSuffix;
        File outboundXmlTagFile = new File( this.outboundTagFolderPath + "/" + outboundXmlTagFilename );
        
        try
        {
            logger.debug( "Writing " + outboundImageFile.getPath() );
            // If this first step fails, no file from an earlier step exists to roll back, so the
            // exception is simply rethrown.
            FileUtil.copyFile( doc.getFile(), outboundImageFile );
            logger.debug( "Created image file " + outboundImageFile.getPath() );
        }
        catch ( Exception e )
        {
            if ( logger.isDebugEnabled() )
            {
                e.printStackTrace();
            }

            logger.error( e );
            throw new CommunicationsException( "Exception occured whilst trying to send a file to the Scrittura drop box." );
        }

        FileWriter fw = null;

        try
        {
            logger.debug( "Writing " + outboundXmlDocumentFile.getPath() );
            // This file is written as UTF-8, while the tag-file writers below use the platform
            // default charset.
            fw = new FileWriter( outboundXmlDocumentFile, java.nio.charset.StandardCharsets.UTF_8 );
            fw.write( doc.asXml() );
            fw.flush();
            fw.close();
            logger.debug( "XML document \n" + doc.asXml() + "\n created" + outboundXmlDocumentFilename );
        }
        catch ( Exception e )
        {
            if ( logger.isDebugEnabled() )
            {
                e.printStackTrace();
            }

            logger.error( e + "\nAttempting to rollback transaction, removing " + outboundImageFile.getPath() );

            // The writer is closed before the deletes so that its file handle is released first.
            close( fw );

            // Removes the image copy so the image folder is not left with an image that has no XML
            // document.
            if ( !outboundImageFile.delete() )
            {
                logger.warn( "Failed to rollback file " + outboundImageFile.getPath() );
            }

            throw new CommunicationsException( "Exception occured whilst trying to send a file to the Scrittura drop box." );
        }

        try
        {
            logger.debug( "Writing " + outboundXmlTagFile.getPath() );

            // When passthru is present, the three-argument FlatXmlTagFile is chosen, and the bag
            // holding the passthru value is passed into it.
            if ( ( propertyBag != null ) && ( propertyBag.containsKey( "passthru" ) ) )
            {
                logger.debug( "property bag has passthru value" );
                FlatXmlTagFile tagFile = new FlatXmlTagFile( outboundImageFilename, outboundXmlDocumentFilename, propertyBag );
                fw = new FileWriter( outboundXmlTagFile );
                fw.write( tagFile.asXml() );
                fw.flush();
                fw.close();

                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "XML document for " + outboundXmlDocumentFilename + ":\n" + tagFile.asDebugXml() );
                }
                else
                {
                    logger.debug( "XML document for " + outboundXmlDocumentFilename + ":\n" + tagFile.asXml() );
                }
            }
            else
            {
                logger.debug( "property bag does not have passthru value" );
                FlatXmlTagFile tagFile = new FlatXmlTagFile( outboundImageFilename, outboundXmlDocumentFilename );
                fw = new FileWriter( outboundXmlTagFile );
                fw.write( tagFile.asXml() );
                fw.flush();
                fw.close();

                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "XML document for " + outboundXmlDocumentFilename + ":\n" + tagFile.asDebugXml() );
                }
                else
                {
                    logger.debug( "XML document for " + outboundXmlDocumentFilename + ":\n" + tagFile.asXml() );
                }
            }
        }
        catch ( Exception e )
        {
            if ( logger.isDebugEnabled() )
            {
                e.printStackTrace();
            }

            logger.error( e + "\nAttempting to rollback transaction, removing " + outboundImageFile.getPath() + " and " + outboundXmlDocumentFile.getPath() );

            close( fw );

            // A tag-file failure rolls back both earlier files, the image copy and then the XML
            // document.
            if ( !outboundImageFile.delete() )
            {
                logger.warn( "Failed to rollback file " + outboundImageFile.getPath() );
            }

            if ( !outboundXmlDocumentFile.delete() )
            {
                logger.warn( "Failed to rollback file " + outboundXmlDocumentFile.getPath() );
            }

            throw new CommunicationsException( "Exception occured whilst trying to send a file to the Scrittura drop box." );
        }

        // Reached only after all three files were written, so this line lists a complete delivery.
        logger.info( "Document sent to Scrittura [" + outboundImageFile.getName() + ", " + outboundXmlDocumentFile.getName() + ", " + outboundXmlTagFile.getName() + "]" );
    }
}
