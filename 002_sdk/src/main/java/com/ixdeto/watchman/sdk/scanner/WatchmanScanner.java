/*
 * Checks every bean Spring creates, before its init callbacks, for methods annotated with
 * `@WatchmanJob` and registers each one remotely through `JobClient`. Registration runs only when
 * the `env` property is `uat` or `pro`; otherwise beans pass through untouched. The job id comes
 * from `WatchmanJobUtils.getJobId`, and the method's `Class.method` name identifies it in the
 * request. Remote failures are logged so that startup continues.
 */
package com.ixdeto.watchman.sdk.scanner;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.ixdeto.kit.prop.PropConfig;
import com.ixdeto.watchman.sdk.anno.WatchmanJob;
import com.ixdeto.watchman.sdk.domain.dto.WMRegisterJobDTO;
import com.ixdeto.watchman.sdk.http.client.JobClient;
import com.ixdeto.watchman.sdk.utils.WatchmanJobUtils;

import java.util.Arrays;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.env.Environment;

/**
 * 扫描 @WatchmanJob 方法并注册到 Watchman
 *
 */
public class WatchmanScanner implements BeanPostProcessor {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    @Resource
    private JobClient jobClient;

    @Resource
    private Environment environment;

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // Read on every bean, so an unset or other `env` makes this post-processor a no-op.
        String env = environment.getProperty("env");
        if (StringUtils.isEmpty(env) || (!"uat".equalsIgnoreCase(env) && !"pro".equalsIgnoreCase(env))) {
            return bean;
        }

        String app = PropConfig.getAppId();
        Class<?> clazz = bean.getClass();

        // Only methods declared on the bean's runtime class are scanned; inherited methods are
        // not.
        Arrays.stream(clazz.getDeclaredMethods()).forEach(method -> {
            WatchmanJob watchmanJob = method.getAnnotation(WatchmanJob.class);
            if (ObjectUtil.isNotNull(watchmanJob)) {
                // In `pro` a blank `id`, or a non-numeric id in either environment, throws here,
                // outside the try, and fails this bean's processing.
                Integer jobId = WatchmanJobUtils.getJobId(environment, watchmanJob, method);
                // Null means `uat` with no `uatId`; the `return` skips just this method and the
                // loop continues.
                if (jobId == null) {
                    return;
                }
                WMRegisterJobDTO registerJobDTO = new WMRegisterJobDTO();
                registerJobDTO.setJobId(jobId);
                registerJobDTO.setApp(app);
                registerJobDTO.setName(watchmanJob.name());
                registerJobDTO.setMethod(WatchmanJobUtils.methodName(method));

                try {
                    jobClient.registerJob(registerJobDTO);
                    log.info("[WatchMan]注册[{}][{}][{}]", jobId, app, beanName);
                } catch (Throwable th) {
                    log.error(StrUtil.format("[Watchman] 定时任务[jobId = {}, method: {}]监控注册失败: {}", jobId, WatchmanJobUtils.methodName(method), th.getMessage()));
                }
            }
        });
        return bean;
    }

}
