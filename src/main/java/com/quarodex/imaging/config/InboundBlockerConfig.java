/*
 * Blocker variant of AbstractInboundConfig; Config builds one per blocker element.
 */
package com.quarodex.imaging.config;

public class InboundBlockerConfig extends AbstractInboundConfig {
}
