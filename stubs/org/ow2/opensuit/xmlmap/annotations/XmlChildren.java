// Stand-in for the host framework's XML mapping annotation (the host is not in this repository):
// an array field that the host fills from the child elements listed under that name.
package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlChildren {

    String name();

    int minOccurs() default 0;
}
