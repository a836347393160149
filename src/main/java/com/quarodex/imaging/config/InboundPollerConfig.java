/*
 * Poller variant of AbstractInboundConfig; Config builds one per poller element.
 */
package com.quarodex.imaging.config;

public class InboundPollerConfig extends AbstractInboundConfig {
}
