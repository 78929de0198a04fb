// Stand-in for ActiveAndroid's @Column annotation (com.activeandroid.annotation.Column).
// Marks a model field as a table column; unique adds UNIQUE, index adds an index.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean unique() default false;

    boolean index() default false;
}
