/*
 * Tests how SpringBeans gets its Spring context for each mix of servlet context mode, web app
 * folder, CreateContext and SearchIn, using the example's helpers. Each start records validation
 * messages in the shared messages list. A case then expects either the sample beans with no
 * messages, or exactly one message with empty lookups.
 */
package org.ow2.opensuit.xml.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Each test joins SpringBeans as the example does, on the sample web app.
 */
public class SpringBeansTest {

    /**
     * The sample web app folder, which the tests expect to hold WEB-INF/applicationContext.xml
     * defining greeting and today.
     */
    private static final String WEBAPP = "src/test/resources";

    /** A web app folder without WEB-INF/applicationContext.xml. */
    private static final String NO_CONTEXT_WEBAPP = "src/test/java";

    /**
     * JUnit builds a new instance per test, so this starts empty in each test but is shared by
     * every start within it.
     */
    private final List<String> messages = new ArrayList<String>();

    /**
     * searchIn must be an exact ConfigLocation name, or Enum.valueOf in fill throws; createContext
     * goes through Boolean.valueOf, so anything but "true" means false.
     */
    private SpringBeans start(String mode, String webappDir, String createContext, String searchIn, String file) throws Exception {
        SpringBeans beans = SpringBeansExample.newSpringBeans(createContext, searchIn, file);
        SpringBeansExample.initialize(beans, SpringBeansExample.newServletContext(mode, webappDir), messages);
        return beans;
    }

    /**
     * Requires that no message has been recorded yet, so within one test it must run before any
     * start that fails.
     */
    private void assertSampleBeans(SpringBeans beans) throws Exception {
        assertEquals(Collections.emptyList(), messages);
        assertEquals(Arrays.asList("greeting", "today"), beans.getBeanNames());
        assertEquals(String.class, beans.getBeanType("greeting"));
        assertEquals("Hello from Spring", beans.getBeanValue(new MockHttpServletRequest(), "greeting"));
    }

    /**
     * Exactly one message, matched by prefix; with no context, lookups return null instead of
     * throwing.
     */
    private void assertNoContext(SpringBeans beans, String message) throws Exception {
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith(message));
        assertEquals(Collections.emptyList(), beans.getBeanNames());
        assertNull(beans.getBeanType("greeting"));
        assertNull(beans.getBeanValue(new MockHttpServletRequest(), "greeting"));
        assertNull(beans.getBeanDescription("greeting"));
    }

    @Test
    public void contextFromServletContext() throws Exception {
        assertSampleBeans(start("runtime", WEBAPP, "false", "WAR", "/applicationContext.xml"));

        SpringBeans none = start("runtime", NO_CONTEXT_WEBAPP, "false", "WAR", "/applicationContext.xml");
        assertNoContext(none, "No Spring context found in servlet context.");
    }

    @Test
    public void contextCreatedFromWar() throws Exception {
        assertSampleBeans(start("runtime", WEBAPP, "true", "WAR", "/applicationContext.xml"));

        // A WAR path lacking the leading '/' is rejected before any context is built.
        SpringBeans badPath = start("runtime", WEBAPP, "true", "WAR", "applicationContext.xml");
        assertNoContext(badPath, "Bad searchIn for: applicationContext.xml");
    }

    @Test
    public void contextCreatedFromClasspath() throws Exception {
        // With CLASSPATH the path is a classpath location, so it resolves although this web app
        // folder has no context.
        assertSampleBeans(start("runtime", NO_CONTEXT_WEBAPP, "true", "CLASSPATH", "WEB-INF/applicationContext.xml"));

        SpringBeans missing = start("runtime", NO_CONTEXT_WEBAPP, "true", "CLASSPATH", "missing.xml");
        assertNoContext(missing, "Error in Spring initialization.");
    }

    @Test
    public void buildTimeValidationCreatesContext() throws Exception {
        // In validation mode beans are found even with CreateContext false.
        assertSampleBeans(start("validate", WEBAPP, "false", "WAR", "/applicationContext.xml"));
    }

    @Test
    public void unknownBeanLookups() throws Exception {
        SpringBeans beans = start("runtime", WEBAPP, "true", "WAR", "/applicationContext.xml");

        // With a context present, an unknown name makes getBeanType throw, and getBeanValue passes
        // Spring's own exception through.
        assertThrows(IBeanProvider.UnresolvedBeanError.class, () -> beans.getBeanType("unknown"));
        assertThrows(NoSuchBeanDefinitionException.class, () -> beans.getBeanValue(new MockHttpServletRequest(), "unknown"));
        assertEquals("Spring Bean<br>Class: java.lang.String", beans.getBeanDescription("greeting"));
        assertEquals("Spring Bean<br>Class: unresolved!", beans.getBeanDescription("unknown"));
    }
}
