package com.quarodex.imaging;

/**
 * Drop box inbound source for communication documents.
 */
public class DropBoxInboundCommunications extends DropBoxInboundSource
{
	
}
