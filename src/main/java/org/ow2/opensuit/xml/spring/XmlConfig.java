/*
 * Declares one Spring configuration file entry that the host builds from an XML element and fills
 * through the File attribute.
 */
package org.ow2.opensuit.xml.spring;

import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("A Spring configuration file.")
@XmlElement
public class XmlConfig {

    @XmlDoc("The file path: under /WEB-INF, starting with '/', when searched in the WAR; a classpath location when searched in the CLASSPATH.")
    @XmlAttribute(name = "File")
    private String file;

    public String getFile() {
        return file;
    }
}
