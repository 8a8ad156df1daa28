/*
 * Stands in for the AHibernate ORM annotation com.tgb.lk.ahibernate.annotation.Column (working replacement):
 * marks a model field as a table column; the column type follows the field's Java type.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();
}
