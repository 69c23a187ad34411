/*
 * Marks native-invoked methods only, not constructors; CLASS retention keeps it in class files but
 * out of runtime reflection.
 */
package io.agora.rtm.base.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNativeUnchecked {
	String value() default "";
}
