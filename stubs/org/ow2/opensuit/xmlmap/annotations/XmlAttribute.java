// Stand-in for the host framework's XML mapping annotation (the host is not in this repository):
// a field that the host fills from the XML attribute of that name.
package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlAttribute {

    String name();

    boolean required() default true;
}
