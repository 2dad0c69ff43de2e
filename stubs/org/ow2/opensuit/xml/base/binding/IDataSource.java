// Stand-in for the host framework's data source contract (the host is not in this repository):
// only the lookups that SpringBeans implements.
package org.ow2.opensuit.xml.base.binding;

import java.lang.reflect.Type;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.interfaces.IBeanProvider;

public interface IDataSource {

    Class<?> getBeanType(String name) throws IBeanProvider.UnresolvedBeanError;

    Type getBeanGenericType(String name) throws IBeanProvider.UnresolvedBeanError;

    Object getBeanValue(HttpServletRequest request, String name) throws Exception;

    List<String> getBeanNames();

    String getBeanDescription(String name);
}
