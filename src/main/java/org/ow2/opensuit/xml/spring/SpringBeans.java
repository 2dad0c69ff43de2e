/*
 * Exposes the beans of a Spring application context as a data source, reaching Spring only through
 * reflection so this class needs no Spring types at compile time. initialize either fetches a web
 * application context already registered in the servlet context, or builds a new XML-based context
 * from the configured files. It then caches the context and three reflected methods in fields. The
 * lookup methods invoke those cached methods and return null or an empty list while they are
 * unset, so initialize must run before any lookup. Setup problems are reported as validation
 * messages rather than thrown.
 */
package org.ow2.opensuit.xml.spring;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.binding.IDataSource;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;

@XmlDoc("Allow to use several beans, declared into Spring context.")
@XmlElement
public class SpringBeans implements IDataSource, IInitializable {

    /**
     * Each entry's getFile value becomes one Spring location; initialize returns without a context
     * when this is null.
     */
    @XmlDoc("Spring configuration file(s).<br/>Note: This is not required at runtime if 'CreateContext' is false, but still it is useful to enable build-time validation.")
    @XmlChildren(name = "ConfigFiles", minOccurs = 1)
    private XmlConfig[] configFiles;

    /**
     * Only CLASSPATH selects the classpath loader; any other value, WAR included, resolves files
     * under /WEB-INF.
     */
    @XmlDoc("Defines where the Spring configuration file(s) should be searched." +
            "<br/>" +
            "<ul>" +
            "<li>WAR: in the WAR /WEB-INF directory." +
            "<li>CLASSPATH: in the application classpath." +
            "</ul>" +
            "Default: WAR.")
    @XmlAttribute(name = "SearchIn", required = false)
    private ConfigLocation searchIn = ConfigLocation.WAR;

    /**
     * Even when false, a context is still built from the files during build-time validation (see
     * initialize).
     */
    @XmlDoc("Determines whether Open SUIT has to create and initialize the Spring Application Context." +
            "<br/>" +
            "If set to 'true', your Spring Application Context will be instantiated by Open SUIT, " +
            "and made available for the whole application. As a result you won't have to declare it anywhere else.<br/>" +
            "Otherwise Open SUIT assumes the Spring Application Context is declared and initialized by some other way (Spring servlet for instance), " +
            "and will just retrieve it through the J2EE servlet context." +
            "<br/>Default: false.")
    @XmlAttribute(name = "CreateContext", required = false)
    private boolean createContext = false;

    /**
     * Kept as Object so no Spring class is referenced; stays null when setup fails.
     */
    private Object appContext;

    /**
     * The three Method fields double as readiness flags: each lookup returns null or an empty
     * result while its method is null.
     */
    private Method getType;

    private Method getBean;

    private Method getBeanDefinitionNames;


    public void initialize(IInitializationSupport initSupport, IInstantiationContext instContext) {
        ServletContext servletCtx = (ServletContext) instContext.getAncestor(ServletContext.class);

        // Build-time validation is recognised by the servlet context's class name; in that case
        // the context is always built from the files, so they get checked even if CreateContext is
        // false.
        boolean isBuildTimeValidation = servletCtx.getClass().getName().startsWith("org.ow2.opensuit.core.impl.tools");

        if (!createContext && !isBuildTimeValidation) {
            // retrieve the appContext from the servlet context

            try {
                // getWebApplicationContext is static, so the receiver passed to invoke below is
                // ignored.
                Class<?> wacuClass = Class.forName("org.springframework.web.context.support.WebApplicationContextUtils");
                Method gwactMethod = wacuClass.getMethod("getWebApplicationContext", ServletContext.class);

                appContext = gwactMethod.invoke(wacuClass, servletCtx);

                if (appContext != null) {
                    // Methods are resolved on the context's runtime class; the early return leaves
                    // all three set.
                    getType = appContext.getClass().getMethod("getType", String.class);
                    getBean = appContext.getClass().getMethod("getBean",  String.class);
                    getBeanDefinitionNames = appContext.getClass().getMethod("getBeanDefinitionNames");
                    return;
                }

                // no Spring context registered in the servlet context
                initSupport.addValidationMessage(this, null, 1, "No Spring context found in servlet context. \n" +
                        "Make sure it is properly defined, and that it is setup before starting the Open SUIT servlet!");
                // With no registered context, the fields stay null and every lookup yields null or
                // an empty list.
                return;
            } catch (ClassNotFoundException e) {
                initSupport.addValidationMessage(this, null, 1, "Could not load spring context. Spring library is probably not in your classpath.");
                return;
            } catch (NoSuchMethodException e) {
                initSupport.addValidationMessage(this, null, 1, "Ooops! Looks like you're using a Spring version unsupported by Open SUIT.");
                return;
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps whatever Spring itself threw; its cause is
                // appended to the message.
                initSupport.addValidationMessage(this, null, 1, "Error in Spring initialization. Please look at Spring logs. " + e.getCause());
                return;
            } catch (Exception e) {
                initSupport.addValidationMessage(this, null, 1, "Error while retrieving Spring context: " + e.getCause());
                return;
            }


        } else {
            // create the context ourselves (requested, or build-time validation)


            if (configFiles == null) return;

            // File names keep their declared order when handed to Spring.
            List<String> files = new ArrayList<String>();
            for (XmlConfig f: configFiles) {
                files.add(f.getFile());
            }

            if (searchIn == ConfigLocation.CLASSPATH) {
                appContext = newClasspathAppContext(files, initSupport);
            } else {
                appContext = newWarAppContext(files, initSupport, servletCtx);
            }

            // Both helpers have already reported a message when they return null.
            if (appContext == null) return;


            try {
                // If a later lookup fails, the earlier ones stay set; for example, with getBean
                // found but getType missing, getBeanValue works while getBeanType returns null.
                getBean = appContext.getClass().getMethod("getBean",  String.class);
                getType = appContext.getClass().getMethod("getType", String.class);
                getBeanDefinitionNames = appContext.getClass().getMethod("getBeanDefinitionNames");
            } catch (SecurityException e) {
                initSupport.addValidationMessage(this, null, 1, "Security exception throwed by the security manager. " + e.getMessage());
            } catch (NoSuchMethodException e) {
                initSupport.addValidationMessage(this, null, 1, "Ooops! Looks like you're using a Spring version unsupported by Open SUIT.");
            }

        }

    }


    /**
     * Returns null when getType was never resolved. An exception thrown inside Spring, such as for
     * an unknown name, becomes UnresolvedBeanError; other reflection failures are printed and give
     * null.
     */
    public Class<?> getBeanType(String name) throws IBeanProvider.UnresolvedBeanError {
        if (getType == null) return null;

        try {
            return (Class<?>) getType.invoke(appContext, name);
        } catch (InvocationTargetException e) {
            throw new IBeanProvider.UnresolvedBeanError();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The generic type is just the raw class from getBeanType, so type parameters are not
     * reported.
     */
    public Type getBeanGenericType(String name) throws IBeanProvider.UnresolvedBeanError {
        return getBeanType(name);
    }

    /**
     * Unwraps InvocationTargetException so callers see Spring's own Exception or Error; reflection
     * failures such as IllegalAccessException propagate unwrapped through the throws clause.
     */
    public Object getBeanValue(HttpServletRequest request, String name) throws Exception {
        if (getBean == null) return null;

        try {
            return getBean.invoke(appContext, name);
        } catch (InvocationTargetException e) {

            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            } else if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            } else {
                e.printStackTrace(System.err);
                return null;
            }
        }
    }

    /**
     * Always returns a new list; a failed or null invocation leaves it empty, because the failure
     * happens before any name is copied.
     */
    public List<String> getBeanNames() {
        List<String> names = new ArrayList<String>();
        if (getBeanDefinitionNames == null) return names;
        try {
            String[] namesArray = (String[]) getBeanDefinitionNames.invoke(appContext);
            if (namesArray != null) {
                for (String n: namesArray) {
                    names.add(n);
                }
            }
        } catch (InvocationTargetException e) {
        } catch (IllegalArgumentException e) {}
        catch (IllegalAccessException e) {}

        return names;
    }
    /**
     * A bean of class java.util.Date gives "Spring Bean<br>Class: java.util.Date". It returns null
     * when the type is unknown and the "unresolved!" text when the lookup threw.
     */
    public String getBeanDescription(String name) {
        try {
            Class type = getBeanType(name);
            if (type == null) return null;
            return "Spring Bean<br>Class: "+type.getName();
        } catch (IBeanProvider.UnresolvedBeanError e) {
            return "Spring Bean<br>Class: unresolved!";
        }
    }


    /**
     * Each name is appended to "/WEB-INF" without a separator, so "/conf/beans.xml" resolves to
     * "/WEB-INF/conf/beans.xml". The first file not found aborts creation and returns null. A
     * malformed URL only reports that file and continues with the rest.
     */
    private Object newWarAppContext(List<String> warFiles, IInitializationSupport initSupport, ServletContext servletContext) {
        List<String> urlContextList = new ArrayList<String>();

        for (String warFile: warFiles) {
            try {
                URL url = servletContext.getResource("/WEB-INF" + warFile);
                if (url != null) {
                    // if = null, file doesn't exist in WAR
                    urlContextList.add(url.toString());
                } else {
                    initSupport.addValidationMessage(
                        this,
                        null,
                        1,
                        "Bad searchIn for: "+warFile+" application context file, " +
                                "declared in SpringBeans tag. It must " +
                                "be located in /WEB-INF"
                );
                return null;

                }
            } catch (MalformedURLException e) {
                initSupport.addValidationMessage(this, null, 1, "Malformed URL for: "+warFile+" application context file, " +
                    "declared in SpringBeans tag");
            }
        }

        // The URL strings are passed to FileSystemXmlApplicationContext, which loads them as XML
        // bean definitions.
        String[] locations = urlContextList.toArray(new String[urlContextList.size()]);

        try {
            Class<?> fsxacClass = Class.forName("org.springframework.context.support.FileSystemXmlApplicationContext");
            Constructor<?> fsxacConst = fsxacClass.getConstructor(String[].class);
            // The cast to Object makes the array a single constructor argument instead of being
            // spread over newInstance's varargs.
            return fsxacConst.newInstance((Object)locations);
        } catch (ClassNotFoundException e) {
            initSupport.addValidationMessage(this, null, 1, "Could not load Spring context. Spring library is probably not in your classpath.");
        } catch (NoSuchMethodException e) {
            initSupport.addValidationMessage(this, null, 1, "Ooops! Looks like you're using a Spring version unsupported by Open SUIT.");
        } catch (InvocationTargetException e) {
            initSupport.addValidationMessage(this, null, 1, "Error in Spring initialization. Please look at Spring logs. " + e.getCause());
        } catch (Exception e) {
            initSupport.addValidationMessage(this, null, 1, "Error while retrieving Spring context: " + e.getCause());
        }

        return null;
    }

    /**
     * Names are passed to ClassPathXmlApplicationContext unchanged and resolved against the
     * application classpath.
     */
    private Object newClasspathAppContext(List<String> classpathFiles, IInitializationSupport initSupport) {
        String[] locations = classpathFiles.toArray(new String[classpathFiles.size()]);
        try {
            Class<?> cpxacClass = Class.forName("org.springframework.context.support.ClassPathXmlApplicationContext");
            Constructor<?> cpxacConst = cpxacClass.getConstructor(String[].class);
            // Same Object cast as in newWarAppContext, so the String[] is the one constructor
            // argument.
            return cpxacConst.newInstance((Object)locations);
        } catch (ClassNotFoundException e) {
            initSupport.addValidationMessage(this, null, 1, "Could not load Spring context. Spring library is probably not in your classpath.");
        } catch (NoSuchMethodException e) {
            initSupport.addValidationMessage(this, null, 1, "Ooops! Looks like you're using a Spring version unsupported by Open SUIT.");
        } catch (InvocationTargetException e) {
            // The constructor itself failed, typically while parsing or wiring the XML
            // definitions.
            initSupport.addValidationMessage(this, null, 1, "Error in Spring initialization. Please look at Spring logs. " + e.getCause());
        } catch (Exception e) {
            initSupport.addValidationMessage(this, null, 1, "Error while retrieving Spring context: " + e.getCause());
        }

        return null;
    }

}
