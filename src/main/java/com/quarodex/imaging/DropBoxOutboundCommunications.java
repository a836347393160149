/*
 * Reuses DropBoxOutboundSink's behaviour unchanged under another class name.
 */
package com.quarodex.imaging;

public class DropBoxOutboundCommunications extends DropBoxOutboundSink {}
