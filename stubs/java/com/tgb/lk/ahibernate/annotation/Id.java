/*
 * Stands in for the AHibernate ORM annotation com.tgb.lk.ahibernate.annotation.Id (working replacement):
 * marks the key column; an integer key is INTEGER PRIMARY KEY AUTOINCREMENT.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
