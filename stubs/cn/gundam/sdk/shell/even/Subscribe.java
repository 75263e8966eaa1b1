/*
 * Stand-in for the UC (九游) game SDK, which is not served: a sign-in and billing service. It
 * delivers its events by number to the receiver's @Subscribe methods, as the SDK does.
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
