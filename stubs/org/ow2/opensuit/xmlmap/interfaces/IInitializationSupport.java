// Stand-in for the host framework's XML mapping interface (the host is not in this repository):
// the host hands it to initialize to collect validation messages.
package org.ow2.opensuit.xmlmap.interfaces;

public interface IInitializationSupport {

    void addValidationMessage(Object source, String attribute, int level, String message);
}
