// Stand-in for Minecraft's GameTest annotation: marks a static test method and names its template and timeout.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A game test: a {@code public static void name(GameTestHelper)} run in a placed template. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** Template name; the holder's namespace is put in front by the runner. */
    String template() default "";

    /** Ticks the test may run before it fails for taking too long. */
    int timeoutTicks() default 100;
}
