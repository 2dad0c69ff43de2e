// Stand-in for the servlet context of the host's build-time validation tool, which is not in this
// repository: SpringBeans recognizes that tool by this package.
package org.ow2.opensuit.core.impl.tools;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

/**
 * SpringBeans creates its own context on this servlet context even when CreateContext is false.
 */
public class ValidationServletContext extends MockServletContext {

    public ValidationServletContext(String resourceBasePath) {
        super(resourceBasePath, new FileSystemResourceLoader());
    }
}
