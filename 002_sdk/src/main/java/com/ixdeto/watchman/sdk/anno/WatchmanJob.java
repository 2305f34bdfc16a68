/*
 * Runtime method annotation that marks a method for job monitoring; the aspect passes it to
 * WatchmanJobUtils to resolve a job id and reads name when registering the job.
 */
package com.ixdeto.watchman.sdk.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface WatchmanJob {

    /**
     * 规则id 字符串
     */
    String id();

    /**
     * uatId 字符串
     */
    String uatId() default "";

    /**
     * 名
     */
    String name() default "";

}
