/*
 * Runtime-retained field annotation naming the view id to bind, with an optional parent view id
 * that defaults to 0.
 */
package com.jalvedex.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface BindView {

    /**
     * View id 值
     */
    int value();

    /**
     * 父控件id值，默认为0
     */
    int parentId() default 0;
}
