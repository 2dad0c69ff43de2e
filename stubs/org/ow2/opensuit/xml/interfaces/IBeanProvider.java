// Stand-in for the host framework's bean provider type (the host is not in this repository):
// only its exception for a bean that cannot be resolved.
package org.ow2.opensuit.xml.interfaces;

public interface IBeanProvider {

    class UnresolvedBeanError extends Exception {

        public UnresolvedBeanError() {
        }
    }
}
