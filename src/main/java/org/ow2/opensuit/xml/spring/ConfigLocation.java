package org.ow2.opensuit.xml.spring;

/**
 * Where SpringBeans searches its Spring configuration files.
 */
public enum ConfigLocation {
    /**
     * File paths must start with '/'; otherwise initialization reports "Bad searchIn".
     */
    WAR,
    CLASSPATH
}
