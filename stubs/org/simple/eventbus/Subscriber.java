// Stand-in for AndroidEventBus (org.simple.eventbus), which no package registry serves: the
// annotation that marks an event-receiving method, with the tag it listens to.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that receives the events posted with its tag. The method takes exactly one
 * parameter, and gets every event of that parameter's type (a primitive parameter takes its boxed
 * type). It may be private and may be declared in a superclass of the registered object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /** The tag the method listens to; without one it gets the events posted without a tag. */
    String tag() default EventBus.DEFAULT_TAG;
}
