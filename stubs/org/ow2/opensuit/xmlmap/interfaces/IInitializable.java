// Stand-in for the host framework's XML mapping interface (the host is not in this repository):
// an element that the host initializes once its fields are filled.
package org.ow2.opensuit.xmlmap.interfaces;

public interface IInitializable {

    void initialize(IInitializationSupport initSupport, IInstantiationContext instContext);
}
