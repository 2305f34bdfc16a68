/*
 * Manages monitored jobs and their run records. registerJob copies cron and description from
 * XXL-Job, generateRecords expands that cron into the next day's expected runs, and startJob and
 * endJob move records through their statuses as runs report in. Record reads and writes go through
 * the injected RecordService and XXL-Job lookups through XXLJobService. Job paging uses lambda
 * wrappers, except overall-status paging, which runs hand-built SQL through SqlRunner. Unless
 * generateRecords has made an expected run near the reported start, startJob stores the run as a
 * MANUAL record; the class is routed to the master data source.
 */
package com.ixdeto.watchman.dao.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Opt;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.cron.pattern.CronPatternUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.baomidou.mybatisplus.extension.toolkit.SqlRunner;
import com.ixdeto.watchman.dao.domain.entity.JobDO;
import com.ixdeto.watchman.dao.domain.entity.JobStatusItemDO;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.domain.enums.JobOverallStatusEnum;
import com.ixdeto.watchman.dao.domain.query.JobQuery;
import com.ixdeto.watchman.dao.domain.query.JobStatusListQuery;
import com.ixdeto.watchman.dao.exception.ServiceException;
import com.ixdeto.watchman.dao.mapper.JobMapper;
import com.ixdeto.watchman.dao.service.JobService;
import com.ixdeto.watchman.dao.service.RecordService;
import com.ixdeto.watchman.dao.service.XXLJobService;
import com.ixdeto.watchman.dao.utils.PageUtil;
import com.ixdeto.watchman.sdk.domain.dto.WMJobEndDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMJobStartDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMRegisterJobDTO;
import com.ixdeto.watchman.sdk.domain.enums.WMJobEndTypeEnum;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordStatusEnum;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordTypeEnum;
import com.ixdeto.watchman.sdk.domain.vo.XXLJobVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * @description: 监控任务接口实现
 */
@Service
@DS("master")
@RequiredArgsConstructor
public class JobServiceImpl extends ServiceImpl<JobMapper, JobDO> implements JobService {
    /**
     * Supplies the cron and task name at registration; injected through the constructor Lombok
     * generates for final fields.
     */
    private final XXLJobService xxlJobService;
    /**
     * Handles every record query and write; this class only decides what to store.
     */
    private final RecordService recordService;

    @Override
    public JobDO findJob(String app, String name) {
        // Both values are trimmed before matching, so a null app or name throws
        // NullPointerException; if several rows match, the first one is returned.
        LambdaQueryWrapper<JobDO> wrapper = Wrappers.lambdaQuery(JobDO.class)
                .eq(JobDO::getApp, app.trim())
                .eq(JobDO::getName, name.trim());
        return getOne(wrapper, false);
    }

    @Override
    public IPage<JobDO> pageJob(JobQuery jobQuery) {
        LambdaQueryWrapper<JobDO> wrapper = Wrappers.lambdaQuery(JobDO.class);
        if (StrUtil.isNotBlank(jobQuery.getApp())) {
            wrapper.eq(JobDO::getApp, jobQuery.getApp().trim());
        }
        // An exact name takes priority: nameLike is ignored whenever name is non-blank.
        if (StrUtil.isNotBlank(jobQuery.getName())) {
            wrapper.eq(JobDO::getName, jobQuery.getName().trim());
        }else if (StrUtil.isNotBlank(jobQuery.getNameLike())) {
            wrapper.like(JobDO::getName, "%" + jobQuery.getNameLike().trim() + "%");
        }
        // The create-time bound is inclusive and only limits from above; no lower bound is
        // applied.
        if (Objects.nonNull(jobQuery.getEndCreateTime())) {
            wrapper.le(JobDO::getCreateTime, jobQuery.getEndCreateTime());
        }
        return page(new Page<>(jobQuery.getPageNum(), jobQuery.getPageSize()), wrapper);
    }

    @Override
    public IPage<JobStatusItemDO> pageJobStatusItem(JobStatusListQuery query) {
        Date now = new Date();
        Date begin = query.getBeginTime();
        Date end = Opt.ofNullable(query.getEndTime()).orElse(now);

        // 结束时间不晚于当前时间
        if (DateUtil.compare(end, now) > 0) {
            end = now;
        }
        // A null begin adds no lower bound, so the status then covers every record before end.
        // Both bounds are exclusive and are inlined as quoted date-time text.
        String whenBegin = begin == null ? "" : StrUtil.format(" and a.should_start_time > '{}'", DateUtil.formatDateTime(begin));
        String whenEnd = StrUtil.format("and a.should_start_time < '{}'", DateUtil.formatDateTime(end));
        // whenBegin carries its own leading " and", and the format puts a space before whenEnd, so
        // the fragment always starts with a space. With begin it reads " and ... > '…' and ... <
        // '…'"; without begin it is only the end clause.
        String whenBeginEnd = StrUtil.format("{} {}", whenBegin, whenEnd);

        // Each job gets one overallStatus from the counts of its records in the window, tested in
        // order: any status 3 gives 3; otherwise any status 0 gives 4; otherwise any status 2
        // gives 2; otherwise 0. These branches cover every case, so a job with no records in the
        // window gets 0 and the column is never null. The inner select is wrapped as tmp so that
        // the filters below can refer to overallStatus by name.
        StringBuilder sql = new StringBuilder("select tmp.* from (select t.id, t.app, t.`name`, t.method, t.description, t.cron, ")
                .append("case when (select count(1) from record a where a.job_id=t.id ")
                .append(whenBeginEnd)
                .append(" and a.status=3)>0 then 3\n")
                .append("   when (select count(1) from record a where a.job_id=t.id")
                .append(whenBeginEnd)
                .append(" and a.status=0)>0 then 4\n")
                .append("   when (select count(1) from record a where a.job_id=t.id")
                .append(whenBeginEnd)
                .append(" and a.status=0)=0\n")
                .append("            and (select count(1) from record a where a.job_id=t.id")
                .append(whenBeginEnd)
                .append(" and a.status=3)=0\n")
                .append("            and (select count(1) from record a where a.job_id=t.id")
                .append(whenBeginEnd)
                .append(" and a.status=2)>0 then 2\n")
                .append("   when (select count(1) from record a where a.job_id=t.id")
                .append(whenBeginEnd)
                .append(" and a.status=0)=0\n")
                .append("            and (select count(1) from record a where a.job_id=t.id")
                .append(whenBeginEnd)
                .append(" and a.status=3)=0\n")
                .append("            and (select count(1) from record a where a.job_id=t.id")
                .append(whenBeginEnd)
                .append(" and a.status=2)=0 then 0\n")
                .append("   end as overallStatus\n")
                .append("from job t) tmp\n");
        Integer status = query.getStatus();
        String app = query.getApp();
        String name = query.getName();
        String description = query.getDescription();
        // Records whether a condition has already been written, so that the next one is prefixed
        // with " and ".
        boolean hasAnd = false;
        // WHERE is written once if any filter applies; a null or negative status adds no status
        // filter.
        if (StrUtil.isNotBlank(app)
                || StrUtil.isNotBlank(name)
                || StrUtil.isNotBlank(description)
                || (Objects.nonNull(status) && status >= 0)) {
            sql.append("where");
        }

        if (Objects.nonNull(status) && status >= 0) {
            sql.append(" tmp.overallStatus = ").append(status);
            hasAnd = true;
        }

        if (StrUtil.isNotBlank(app)) {
            // The escaped value goes between % signs for a substring match; for example, app a'b
            // becomes tmp.app like '%a''b%'.
            sql.append(hasAnd ? " and " : "").append(" tmp.app like '%").append(escapeSqlLiteral(app.trim())).append("%'");
            hasAnd = true;
        }

        if (StrUtil.isNotBlank(name)) {
            sql.append(hasAnd ? " and " : "").append(" tmp.`name` like '%").append(escapeSqlLiteral(name.trim())).append("%'");
            hasAnd = true;
        }

        // This is the last filter, so it does not need to set hasAnd.
        if (StrUtil.isNotBlank(description)) {
            sql.append(hasAnd ? " and " : "").append(" tmp.`description` like '%").append(escapeSqlLiteral(description.trim())).append("%'");
        }

        // SqlRunner pages the raw SQL as column maps; the total it reports is reused below, and
        // rows are read by column alias.
        Page<Map<String,Object>> page = SqlRunner.db().selectPage(new Page<>(query.getPageNum(), query.getPageSize()), sql.toString());

        List<JobStatusItemDO> list = page.getRecords().stream()
                .map(map -> JobStatusItemDO.builder()
                        .id(MapUtil.getInt(map, "id"))
                        .app(MapUtil.getStr(map, "app"))
                        .name(MapUtil.getStr(map, "name"))
                        .method(MapUtil.getStr(map, "method"))
                        .description(MapUtil.getStr(map, "description"))
                        .cron(MapUtil.getStr(map, "cron"))
                        .overallStatus(JobOverallStatusEnum.find(MapUtil.getInt(map, "overallStatus")))
                        .queryBeginTime(query.getBeginTime())
                        .queryEndTime(query.getEndTime())
                        .build())
                .collect(Collectors.toList());

        // A new Page carries the requested page number, size and counted total; PageUtil combines
        // it with the mapped items.
        return PageUtil.toPage(new Page<>(query.getPageNum(), query.getPageSize(), page.getTotal()), list);
    }

    @Override
    public List<JobDO> listEnableJobs() {
        // Only enabled jobs are returned; disabled ones are left out.
        LambdaQueryWrapper<JobDO> wrapper = Wrappers.lambdaQuery(JobDO.class)
                .eq(JobDO::getEnable, true);
        return list(wrapper);
    }

    @Override
    public JobDO getJob(Integer jobId) {
        // Returns the job or throws a ServiceException naming the id, so callers use the result
        // without a null check.
        return Opt.ofNullable(getById(jobId))
                .orElseThrow(() -> new ServiceException(StrUtil.format("任务[id = {}]不存在", jobId)));
    }

    /**
     * A known job is refused only when errorIfExist is true; otherwise it is updated. A task that
     * XXL-Job does not have leaves cron and description empty.
     */
    @Override
    public JobDO registerJob(WMRegisterJobDTO registerJobDTO) {
        // The DTO's job id is the primary key and is also the id used to look up the XXL-Job task
        // below.
        JobDO job = getById(registerJobDTO.getJobId());
        if (Objects.nonNull(job) && Boolean.TRUE.equals(registerJobDTO.getErrorIfExist())) {
            throw new ServiceException(StrUtil.format("任务[id = {}]已存在", registerJobDTO.getJobId()));
        }
        // An existing job keeps its other fields, and enable is set back to true on every
        // registration.
        job = Opt.ofNullable(job).orElseGet(JobDO::new);
        job.setId(registerJobDTO.getJobId());
        job.setApp(registerJobDTO.getApp());
        job.setName(registerJobDTO.getName());
        job.setMethod(registerJobDTO.getMethod());
        job.setEnable(true);
        XXLJobVO xxlJob = xxlJobService.getJobById(registerJobDTO.getJobId());
        if (Objects.nonNull(xxlJob)) {
            // The XXL-Job task's name is stored as the description.
            job.setCron(xxlJob.getCron());
            job.setDescription(xxlJob.getName());
        }
        // Inserts a new job or updates the existing one; the same object is returned.
        saveOrUpdate(job);
        return job;
    }

    /**
     * Replaces the job's future unexecuted records with one per fire time of its cron in the next
     * 24 hours. XXL-Job crons carry seconds, so they are matched to the second.
     */
    @Override
    public int generateRecords(Integer jobId) {
        JobDO job = getJob(jobId);
        // Without a cron no run times can be derived, so the call fails before any record is
        // deleted.
        if (StrUtil.isBlank(job.getCron())) {
            throw new ServiceException(StrUtil.format("任务[id = {}]没有 cron", jobId));
        }
        Date now = new Date();
        // Deleting first stops repeated calls from piling up duplicate expected runs. Started or
        // finished records, and records before now, are kept.
        recordService.deleteRecords(jobId, now);
        // Collects the fire times between now and one day later, capped at 86,400 matches, which
        // is one per second of the window. For example, the cron 0 0 * * * ? gives about 24 dates.
        List<Date> times = CronPatternUtil.matchedDates(job.getCron(), now, DateUtil.offsetDay(now, 1), 24 * 60 * 60, true);
        List<RecordDO> records = new ArrayList<>();
        for (Date time : times) {
            RecordDO record = new RecordDO();
            record.setJobId(jobId);
            record.setApp(job.getApp());
            record.setJobName(job.getName());
            // Each generated record has type DEFAULT and status UNEXECUTED, which is what
            // findShouldStartRecord later searches for.
            record.setType(WMRecordTypeEnum.DEFAULT.getCode());
            record.setStatus(WMRecordStatusEnum.UNEXECUTED.getCode());
            record.setShouldStartTime(time);
            records.add(record);
        }
        // When the cron has no fire time in the window, nothing is saved and 0 is returned.
        recordService.saveBatch(records);
        return records.size();
    }

    /**
     * The run takes the expected record near its start time; without one, a MANUAL record is made.
     */
    @Override
    public RecordDO startJob(WMJobStartDTO jobStartDTO) {
        JobDO job = getJob(jobStartDTO.getJobId());
        // Matches an UNEXECUTED record of this job whose expected time lies between 300 seconds
        // before and 60 seconds after the reported start. For example, a start at 10:04:30 can
        // claim the 10:00:00 record.
        RecordDO record = recordService.findShouldStartRecord(job.getId(), jobStartDTO.getStartTime());
        if (Objects.isNull(record)) {
            record = new RecordDO();
            record.setJobId(job.getId());
            record.setApp(job.getApp());
            record.setJobName(job.getName());
            record.setType(WMRecordTypeEnum.MANUAL.getCode());
            // For a manual run, the reported start is also stored as the expected time.
            record.setShouldStartTime(jobStartDTO.getStartTime());
        }
        // Both paths move the record to STARTED; because only UNEXECUTED records are matched, a
        // later start cannot claim this record again.
        record.setStatus(WMRecordStatusEnum.STARTED.getCode());
        record.setStartTime(jobStartDTO.getStartTime());
        recordService.saveOrUpdate(record);
        return record;
    }

    @Override
    public RecordDO endJob(WMJobEndDTO jobEndDTO) {
        // The record id must come from an earlier start; an unknown id throws a ServiceException.
        RecordDO record = Opt.ofNullable(recordService.getById(jobEndDTO.getRecordId()))
                .orElseThrow(() -> new ServiceException(StrUtil.format("执行记录[id = {}]不存在", jobEndDTO.getRecordId())));
        // Only FAIL maps to the FAIL status; any other end type, including null, marks the record
        // FINISHED.
        WMRecordStatusEnum status = WMJobEndTypeEnum.FAIL == jobEndDTO.getType() ? WMRecordStatusEnum.FAIL : WMRecordStatusEnum.FINISHED;
        record.setStatus(status.getCode());
        record.setEndTime(jobEndDTO.getEndTime());
        record.setMessage(jobEndDTO.getMessage());
        record.setErrorStack(jobEndDTO.getErrorStack());
        recordService.updateById(record);
        return record;
    }

    /**
     * 转义拼入SQL字符串字面量的值
     */
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled first, then single quotes: O'Brien becomes O''Brien and a\b
        // becomes a\\b. A null value throws NullPointerException.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
