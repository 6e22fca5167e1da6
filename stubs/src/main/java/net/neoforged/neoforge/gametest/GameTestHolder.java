// Stand-in for NeoForge's GameTestHolder: marks a class whose @GameTest methods the runner collects, with their namespace.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    /** Namespace of the tests and of their templates. */
    String value();
}
