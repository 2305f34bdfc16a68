/*
 * Serves the job endpoints under /api/job: lookup by id or by app and name, registration,
 * generating expected records, and reporting the start and end of a run. Each handler hands its
 * input to JobService and copies the returned entity, or a few of its fields, into an SDK view
 * object wrapped in Res.data. The start handler returns a record id that the client sends back to
 * the end handler to close the same run. A lookup by app and name that finds nothing throws
 * ServiceException rather than returning empty data.
 */
package com.ixdeto.watchman.dao.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Opt;
import cn.hutool.core.util.StrUtil;

import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.exception.ServiceException;
import com.ixdeto.watchman.dao.service.JobService;
import com.ixdeto.watchman.sdk.domain.dto.WMJobEndDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMJobStartDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMRegisterJobDTO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobEndResultVO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobGenerateResultVO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobStartResultVO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobVO;
import com.ixdeto.watchman.sdk.http.response.Res;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 监控任务接口, answering the SDK's JobClient
 */
@RestController
@RequestMapping("/api/job")
@RequiredArgsConstructor
public class JobController {

    private final JobService jobService;

    @GetMapping("/{jobId}")
    public Res<WMJobVO> getJob(@PathVariable Integer jobId) {
        // BeanUtil.toBean copies same-named properties from the returned job into a new WMJobVO;
        // JobApiTest expects an unknown id to be answered with a 400.
        return Res.data(BeanUtil.toBean(jobService.getJob(jobId), WMJobVO.class));
    }

    @GetMapping
    public Res<WMJobVO> getJobByAppAndName(@RequestParam String app, @RequestParam String name) {
        // findJob may return null, and Opt turns that case into a ServiceException naming both the
        // app and the name that were asked for.
        return Res.data(Opt.ofNullable(jobService.findJob(app, name))
                .map(job -> BeanUtil.toBean(job, WMJobVO.class))
                .orElseThrow(() -> new ServiceException(StrUtil.format("任务[app = {}, name = {}]不存在", app, name))));
    }

    @PostMapping("/reg")
    public Res<WMJobVO> registerJob(@RequestBody WMRegisterJobDTO registerJobDTO) {
        // JobApiTest shows that the registered job's cron and description come from the XXL-Job
        // task with the same id.
        return Res.data(BeanUtil.toBean(jobService.registerJob(registerJobDTO), WMJobVO.class));
    }

    @PostMapping("/{jobId}/gen")
    public Res<WMJobGenerateResultVO> generateJobRecords(@PathVariable Integer jobId) {
        WMJobGenerateResultVO result = new WMJobGenerateResultVO();
        result.setJobId(jobId);
        // The count is the number of expected records the service made; JobApiTest gets 24 for an
        // hourly cron.
        result.setCount(jobService.generateRecords(jobId));
        return Res.data(result);
    }

    @PostMapping("/start")
    public Res<WMJobStartResultVO> startJob(@RequestBody WMJobStartDTO jobStartDTO) {
        // The record id in the result is what the client must put into WMJobEndDTO to close this
        // run.
        RecordDO record = jobService.startJob(jobStartDTO);
        WMJobStartResultVO result = new WMJobStartResultVO();
        result.setJobId(record.getJobId());
        result.setApp(record.getApp());
        result.setName(record.getJobName());
        result.setRecordId(record.getId());
        return Res.data(result);
    }

    @PostMapping("/end")
    public Res<WMJobEndResultVO> endJob(@RequestBody WMJobEndDTO jobEndDTO) {
        // Only the record's id and resulting status go back to the client.
        RecordDO record = jobService.endJob(jobEndDTO);
        WMJobEndResultVO result = new WMJobEndResultVO();
        result.setRecordId(record.getId());
        result.setStatus(record.getStatus());
        return Res.data(result);
    }
}
