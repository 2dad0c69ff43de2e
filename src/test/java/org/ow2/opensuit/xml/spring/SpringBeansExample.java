package org.ow2.opensuit.xml.spring;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.ow2.opensuit.core.impl.tools.ValidationServletContext;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;

/**
 * Plays the host framework, which is not in this repository: fills SpringBeans from its XML names
 * as the host does from the application XML, initializes it on a servlet context, then looks beans up.
 * <p>
 * Arguments: runtime|validate webappDir CreateContext SearchIn configFile[,configFile...] [beanName...]
 */
public class SpringBeansExample {

    public static void main(String[] args) throws Exception {
        // Needs at least five arguments; args[0] is the mode, args[1] the web app folder.
        ServletContext servletCtx = newServletContext(args[0], args[1]);
        // "a.xml,b.xml" gives two XmlConfig entries, one per File.
        SpringBeans beans = newSpringBeans(args[2], args[3], args[4].split(","));
        initialize(beans, servletCtx, new ArrayList<String>());

        List<String> names = beans.getBeanNames();
        System.out.println("Bean names: " + names);
        // Extra arguments name the beans to show; names unknown to the context are still tried.
        for (String name: args.length > 5 ? Arrays.asList(args).subList(5, args.length) : names) {
            System.out.println(name + ": " + beans.getBeanDescription(name));
            try {
                System.out.println("    type: " + beans.getBeanType(name));
                System.out.println("    value: " + beans.getBeanValue(new MockHttpServletRequest(servletCtx), name));
            } catch (Exception e) {
                System.out.println("    " + e);
            }
        }
    }

    /**
     * "validate": the build-time validation tool's servlet context; "runtime": a servlet context on
     * webappDir, where Spring's ContextLoaderListener registers a context when the web app has
     * WEB-INF/applicationContext.xml, as its web.xml would.
     */
    static ServletContext newServletContext(String mode, String webappDir) {
        // Made absolute so the "file:" base does not depend on the working directory.
        String basePath = "file:" + new File(webappDir).getAbsolutePath();
        // No listener runs in this mode, so the servlet context holds no Spring context.
        if ("validate".equals(mode)) return new ValidationServletContext(basePath);

        MockServletContext servletCtx = new MockServletContext(basePath, new FileSystemResourceLoader());
        // Without the file, the listener would fail loading its default
        // /WEB-INF/applicationContext.xml.
        if (new File(webappDir, "WEB-INF/applicationContext.xml").exists()) {
            new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletCtx));
        }
        return servletCtx;
    }

    static SpringBeans newSpringBeans(String createContext, String searchIn, String... files) throws Exception {
        XmlConfig[] configFiles = new XmlConfig[files.length];
        for (int i = 0; i < files.length; i++) {
            configFiles[i] = fill(new XmlConfig(), Collections.<String, Object>singletonMap("File", files[i]));
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("ConfigFiles", configFiles);
        // Text, as in XML; fill converts it for boolean or enum fields.
        values.put("CreateContext", createContext);
        values.put("SearchIn", searchIn);
        return fill(new SpringBeans(), values);
    }

    /**
     * Sets each field whose XmlAttribute or XmlChildren name is a key of values, converting
     * attribute text to the field's type, as the host does.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T fill(T target, Map<String, Object> values) throws Exception {
        for (Field field: target.getClass().getDeclaredFields()) {
            XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
            XmlChildren children = field.getAnnotation(XmlChildren.class);
            String name = attribute != null ? attribute.name() : children != null ? children.name() : null;
            // Fields with no XML name in values keep their current value.
            if (name == null || !values.containsKey(name)) continue;

            Object value = values.get(name);
            if (field.getType() == boolean.class) {
                // Any text other than "true", ignoring case, gives false, including null.
                value = Boolean.valueOf((String) value);
            } else if (field.getType().isEnum()) {
                // Names match exactly: "war" throws IllegalArgumentException where "WAR" works.
                value = Enum.valueOf((Class) field.getType(), (String) value);
            }
            field.setAccessible(true);
            field.set(target, value);
        }
        return target;
    }

    /**
     * Calls initialize as the host does: validation messages are printed and added to messages.
     */
    static void initialize(SpringBeans beans, ServletContext servletCtx, List<String> messages) {
        beans.initialize((source, attribute, level, message) -> {
            System.out.println("Validation message (level " + level + "): " + message);
            messages.add(message);
        }, type -> type == ServletContext.class ? servletCtx : null);
    }
}
