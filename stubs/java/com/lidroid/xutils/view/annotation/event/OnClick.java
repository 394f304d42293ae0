/*
 * Stand-in for com.lidroid.xutils.view.annotation.event.OnClick of xUtils 2 (no registry serves
 * xUtils 2). Marks a method m(View) that ViewUtils.inject sets as the click listener of the views
 * with the given ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
