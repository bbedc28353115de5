/*
 * Guice binding annotation, retained at runtime, that tells apart bindings of the same type on
 * fields, parameters or methods.
 */
package com.velvorix.nmg.hashtable.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Version_2_2_Reference {

}
