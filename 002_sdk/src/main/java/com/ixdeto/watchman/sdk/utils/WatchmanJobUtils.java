/*
 * Resolves which Watchman job id applies to an annotated method in the current environment and
 * builds the method's qualified name. The environment is read once from the `env` property and
 * cached in a static field shared by all callers. `getJobId` then picks the annotation's `id` in
 * `pro` and its `uatId` in `uat`.
 */
package com.ixdeto.watchman.sdk.utils;

import cn.hutool.core.text.StrFormatter;
import cn.hutool.core.util.StrUtil;

import com.ixdeto.watchman.sdk.anno.WatchmanJob;

import java.lang.reflect.Method;
import java.util.Objects;

import org.springframework.core.env.Environment;

/**
 * 工具类
 *
 */
public class WatchmanJobUtils {

    /**
     * Holds only `pro` or `uat` once set; stays null until a valid value has been read.
     */
    private static String env;
    private static final Object ENV_LOCK = new Object();

    /**
     * Watchman 只在 PRO，UAT 环境启动
     */
    private static String getEnv(Environment environment) {
        // Double-checked so that only one thread reads the property at first use.
        if (Objects.isNull(env)) {
            synchronized (ENV_LOCK) {
                if (Objects.isNull(env)) {
                    env = environment.getProperty("env", "");
                    if ("pro".equalsIgnoreCase(env) || "uat".equalsIgnoreCase(env)) {
                        return env;
                    }
                    String current = env;
                    // Resets the cache so that any later call reads the property again and throws
                    // again instead of caching a rejected value.
                    env = null;
                    throw new RuntimeException(StrUtil.format("[Watchman] 不能在 {} 环境启动 Watchman", current));
                }
            }
        }
        return env;
    }

    /**
     * Example: in `pro` with `id = "12"` this returns 12; in `uat` with blank `uatId` it returns
     * null, which tells the caller to skip the method.
     */
    public static Integer getJobId(Environment environment, WatchmanJob watchmanJob, Method method) {
        String env = getEnv(environment);
        boolean isPro = "pro".equalsIgnoreCase(env);
        boolean isUat = "uat".equalsIgnoreCase(env);
        if (isPro || isUat) {
            if (isPro && StrUtil.isBlank(watchmanJob.id())) {
                throw new RuntimeException(StrFormatter.format("方法 {} 的 @WatchmanJob 注解的 Id 为空", methodName(method)));
            }
            if (isUat && StrUtil.isBlank(watchmanJob.uatId())) {
                return null;
            }
            // `Integer.parseInt` throws `NumberFormatException` if the chosen id is not numeric.
            return isPro ? Integer.parseInt(watchmanJob.id()) : Integer.parseInt(watchmanJob.uatId());
        }
        throw new RuntimeException(StrFormatter.format("不能在 {} 环境使用 Watchman!", env));
    }

    /**
     * Gives names like `com.acme.Foo.run`; overloaded methods share the same name.
     */
    public static String methodName(Method method) {
        Class<?> clazz = method.getDeclaringClass();
        return clazz.getName() + "." + method.getName();
    }

}
