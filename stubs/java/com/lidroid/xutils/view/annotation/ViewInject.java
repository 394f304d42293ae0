/*
 * Stand-in for com.lidroid.xutils.view.annotation.ViewInject of xUtils 2 (no registry serves
 * xUtils 2). Marks a field that ViewUtils.inject fills with the view of the given id.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
