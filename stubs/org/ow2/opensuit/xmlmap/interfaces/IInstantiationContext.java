// Stand-in for the host framework's XML mapping interface (the host is not in this repository):
// the host hands it to initialize to give access to enclosing objects, such as the servlet context.
package org.ow2.opensuit.xmlmap.interfaces;

public interface IInstantiationContext {

    Object getAncestor(Class<?> type);
}
