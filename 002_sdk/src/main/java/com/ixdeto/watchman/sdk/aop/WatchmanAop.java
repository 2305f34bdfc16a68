/*
 * Wraps each method carrying WatchmanJob with start and end events sent to the monitoring service,
 * but only when the env property is uat or pro. around decides whether to monitor, and process
 * does the work: it resolves the job id, sends a start event, runs the method, then reports
 * success or failure against the record id that the start call returned. When the start call fails
 * with HTTP 400, or answers FAILURE with no data, the job is registered again; in the first case
 * process recurses with a higher count before the method runs. Errors from the start, end and
 * register calls are logged or ignored instead of reaching the caller.
 */
package com.ixdeto.watchman.sdk.aop;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.util.StrUtil;

import com.dtflys.forest.exceptions.ForestNetworkException;
import com.dtflys.forest.exceptions.ForestRuntimeException;
import com.ixdeto.kit.prop.PropConfig;
import com.ixdeto.watchman.sdk.anno.WatchmanJob;
import com.ixdeto.watchman.sdk.domain.dto.WMJobEndDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMJobStartDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMRegisterJobDTO;
import com.ixdeto.watchman.sdk.domain.enums.WMJobEndTypeEnum;
import com.ixdeto.watchman.sdk.domain.vo.WMJobStartResultVO;
import com.ixdeto.watchman.sdk.http.client.JobClient;
import com.ixdeto.watchman.sdk.http.response.Res;
import com.ixdeto.watchman.sdk.http.response.ResultCode;
import com.ixdeto.watchman.sdk.utils.WatchmanJobUtils;

import java.lang.reflect.Method;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

@Aspect
public class WatchmanAop {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Bounds the start call's retries. count starts at 0, so there are at most 3 re-registrations,
     * which means up to 4 start calls.
     */
    private static final int MAX_RETRY_COUNT = 3;

    @Resource
    private JobClient jobClient;

    /**
     * Read for the env property in around, and passed to WatchmanJobUtils to resolve the job id.
     */
    @Resource
    private Environment environment;

    /**
     * Matches methods annotated with WatchmanJob; the body stays empty because the method only
     * gives the pointcut a name that around can refer to.
     */
    @Pointcut("@annotation(com.ixdeto.watchman.sdk.anno.WatchmanJob)")
    public void cut() {

    }

    /**
     * count is how many re-registrations have already happened in this call chain; it starts at 0
     * and each recursion adds 1, so MAX_RETRY_COUNT bounds the recursion depth.
     */
    private Object process(ProceedingJoinPoint jp, String env, int count) throws Throwable {
        MethodSignature signature = (MethodSignature) jp.getSignature();
        Method method = signature.getMethod();
        WatchmanJob watchmanJob = method.getAnnotation(WatchmanJob.class);
        Integer jobId = WatchmanJobUtils.getJobId(environment, watchmanJob, method);
        // With no resolvable job id this returns null without calling jp.proceed, so the annotated
        // method does not run.
        if (jobId == null) {
            return null;
        }

        // defaultResult only supplies the job id for the log messages below; its record id of -1
        // is not sent to the service.
        WMJobStartResultVO defaultResult = new WMJobStartResultVO();
        defaultResult.setName(watchmanJob.name());
        defaultResult.setApp(PropConfig.getAppId());
        defaultResult.setJobId(jobId);
        defaultResult.setRecordId(-1L);

        // res stays null if the start call throws, and later steps use that null to skip end
        // reporting.
        Res<WMJobStartResultVO> res = null;
        try {
            log.info(StrUtil.format("[Watchman] ({})环境：开始任务监控记录[id = {}]", env, defaultResult.getJobId()));
            WMJobStartDTO jobStartDTO = new WMJobStartDTO();
            jobStartDTO.setJobId(jobId);
            jobStartDTO.setStartTime(new DateTime().toJdkDate());
            res = jobClient.startJob(jobStartDTO);
        } catch (Throwable th) {
            // Only a Forest network exception with status 400 leads to re-registration, and only
            // while count is under 3; for example, count 2 registers and recurses with 3, and a
            // failure at 3 is just logged.
            if (count < MAX_RETRY_COUNT && th instanceof ForestNetworkException) {
                ForestNetworkException forestNetworkException = (ForestNetworkException) th;
                int code = forestNetworkException.getStatusCode();
                if (400 == code) {
                    WMRegisterJobDTO registerJobDTO = new WMRegisterJobDTO();
                    registerJobDTO.setMethod(WatchmanJobUtils.methodName(method));
                    registerJobDTO.setName(watchmanJob.name());
                    registerJobDTO.setApp(PropConfig.getAppId());
                    registerJobDTO.setJobId(jobId);
                    registerJobDTO.setErrorIfExist(false);
                    int retryCount = count + 1;
                    log.warn("[Watchman] 因为[" + forestNetworkException.getMessage() + "], 进行重试 [次数 = " + retryCount + "]");
                    try {
                        jobClient.registerJob(registerJobDTO);
                    } catch (Throwable thr) {
                        // registration errors are ignored; the retry reports any remaining failure
                    }
                    // The retry's result is returned directly, so this frame never runs the
                    // method; only the deepest call in the chain runs it, once.
                    return process(jp, env, retryCount);
                }
            }
            // Any other start failure is logged and the method still runs, with res left null.
            log.error(StrUtil.format("[Watchman] 记录任务[id = {}]开始事件异常，异常信息:", defaultResult.getJobId()), th);
        }
        try {
            // An exception from the method, or one escaping the reporting steps below, lands in
            // the outer catch.
            Object object = jp.proceed();
            if (Objects.isNull(res)) {
                log.error(StrUtil.format("[Watchman] 记录任务[id = {}]成功事件异常，未得到开始事件返回结果，无法记录成功事件", jobId));
                return object;
            }

            // A SUCCESS code means the service opened a record, so that record id is closed with a
            // SUCCESS end event.
            if (res.getCode() == ResultCode.SUCCESS.getCode()) {
                WMJobEndDTO jobEndDTO = new WMJobEndDTO();
                jobEndDTO.setRecordId(res.getData().getRecordId());
                jobEndDTO.setType(WMJobEndTypeEnum.SUCCESS);
                jobEndDTO.setEndTime(new DateTime().toJdkDate());
                try {
                    jobClient.endJob(jobEndDTO);
                } catch (Throwable thr) {
                    // a failed end event leaves the job's own result as it is
                    log.error(StrUtil.format("[Watchman] 记录任务[id = {}]成功事件异常，异常信息:", jobId), thr);
                }
            } else if (res.getCode() == ResultCode.FAILURE.getCode() && res.getData() == null
                    && count < MAX_RETRY_COUNT) {
                // 说明找不到任务了
                WMRegisterJobDTO registerJobDTO = new WMRegisterJobDTO();
                registerJobDTO.setMethod(WatchmanJobUtils.methodName(method));
                registerJobDTO.setName(watchmanJob.name());
                registerJobDTO.setApp(PropConfig.getAppId());
                registerJobDTO.setJobId(jobId);
                registerJobDTO.setErrorIfExist(false);
                // Here count only limits and labels the attempt; unlike the start-time path, no
                // recursion follows, so no end event is sent for this run.
                int retryCount = count + 1;
                log.warn("[Watchman] 因为[" + res.getMessage() + "], 进行重试 [次数 = " + retryCount + "]");
                try {
                    jobClient.registerJob(registerJobDTO);
                } catch (Throwable thr) {
                    // registration errors are ignored; the job body has run, so it is not run again
                }
            } else {
                // Any other response, including FAILURE once count has reached 3, is only logged.
                log.error(StrUtil.format("[Watchman] 记录任务[id = {}]成功事件异常，响应类型: {}，异常信息：{}", jobId, res.getCode(), res.getMessage()));
            }
            // The method's own return value comes back whatever happened in reporting.
            return object;
        } catch (Throwable e) {
            // A FAIL end event is sent only for errors that are not Forest errors and that come
            // after a record exists. Either way, the original exception is rethrown unchanged.
            if (!(e instanceof ForestRuntimeException) && res != null && res.getData() != null) {
                log.error(StrUtil.format("[Watchman] 任务[id = {}]执行时异常:", jobId), e);
                WMJobEndDTO jobEndDTO = new WMJobEndDTO();
                jobEndDTO.setRecordId(res.getData().getRecordId());
                jobEndDTO.setType(WMJobEndTypeEnum.FAIL);
                jobEndDTO.setMessage(e.getMessage());
                // The full stack trace goes along with the message so the FAIL record holds both.
                jobEndDTO.setErrorStack(ExceptionUtil.stacktraceToString(e));
                jobEndDTO.setEndTime(new DateTime().toJdkDate());
                try {
                    jobClient.endJob(jobEndDTO);
                } catch (Throwable thr) {
                    log.error(StrUtil.format("[Watchman] 记录任务[id = {}]失败事件异常，异常信息:", jobId), thr);
                }
                // 将异常原生抛出
                throw e;
            } else {
                log.error(StrUtil.format("[Watchman] 任务[id = {}]执行时异常:", jobId), e);
                // 将异常原生抛出
                throw e;
            }
        }
    }

    @Around("cut()")
    public Object around(ProceedingJoinPoint jp) throws Throwable {
        // env comes from the Spring Environment; a missing or different value skips monitoring and
        // just runs the method.
        String env = environment.getProperty("env");
        // The comparison ignores case, so values such as UAT or Pro also enable monitoring.
        boolean isIntegrationEnv = !StringUtils.isEmpty(env) &&
                ("uat".equalsIgnoreCase(env) || "pro".equalsIgnoreCase(env));
        if (!isIntegrationEnv) {
            return jp.proceed();
        }
        // Monitoring starts with a retry count of 0.
        return process(jp, env, 0);
    }


}
