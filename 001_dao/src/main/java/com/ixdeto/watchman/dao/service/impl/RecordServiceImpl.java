/*
 * Reads and maintains job run records: the expected run that a start report should claim, the
 * latest record of a job, unchecked failures in a window, per-job counts by status, paged
 * listings, and deletion of future unexecuted runs. Each method builds one MyBatis-Plus wrapper
 * over the record table and runs it through the inherited ServiceImpl methods or the base mapper.
 * Nothing is kept between calls.
 */
package com.ixdeto.watchman.dao.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.domain.entity.RecordStatusCountDO;
import com.ixdeto.watchman.dao.domain.query.JobRecordQuery;
import com.ixdeto.watchman.dao.domain.query.RecordCheckQuery;
import com.ixdeto.watchman.dao.domain.query.RecordFailCountQuery;
import com.ixdeto.watchman.dao.mapper.JobRecordMapper;
import com.ixdeto.watchman.dao.service.RecordService;
import com.ixdeto.watchman.sdk.domain.enums.WMRecordStatusEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * @description: 执行记录接口实现
 */
@Service
@Slf4j
public class RecordServiceImpl extends ServiceImpl<JobRecordMapper, RecordDO> implements RecordService {
    @Override
    public RecordDO getLastShouldStartRecord(Integer id) {
        // Returns the record with the latest expected start time. getOne with false takes the
        // first row instead of failing when there are many, and returns null for a job with no
        // records.
        LambdaQueryWrapper<RecordDO> wrapper = Wrappers.lambdaQuery(RecordDO.class)
                .eq(RecordDO::getJobId, id)
                .orderByDesc(RecordDO::getShouldStartTime);
        return getOne(wrapper, false);
    }

    @Override
    public RecordDO findShouldStartRecord(Integer jobId, Date shouldStartTime) {
          // The window runs from 300 seconds before to 60 seconds after the given time, both ends
          // inclusive. Only UNEXECUTED records qualify, so a record that is already STARTED is
          // never matched twice.
          DateTime startTime = DateUtil.offsetSecond(shouldStartTime, -300);
          DateTime endTime = DateUtil.offsetSecond(shouldStartTime, 60);
          // When several records qualify, the one whose expected time is closest to the database's
          // current time wins, not the one closest to the given time; limit 1 keeps a single row.
          LambdaQueryWrapper<RecordDO> wrapper = Wrappers.lambdaQuery(RecordDO.class)
                  .eq(RecordDO::getJobId, jobId)
                  .ge(RecordDO::getShouldStartTime, startTime)
                  .le(RecordDO::getShouldStartTime, endTime)
                  .in(RecordDO::getStatus, WMRecordStatusEnum.UNEXECUTED.getCode())
                  .last("ORDER BY ABS(TIMEDIFF(NOW(), should_start_time)) ASC limit 1");
          return getOne(wrapper, false);
    }

    @Override
    public RecordDO getLastRecordByJobId(Integer jobId) {
        // Same query as getLastShouldStartRecord: the newest record by expected start time, or
        // null when there is none.
        LambdaQueryWrapper<RecordDO> wrapper = Wrappers.lambdaQuery(RecordDO.class)
                .eq(RecordDO::getJobId, jobId)
                .orderByDesc(RecordDO::getShouldStartTime);
        return getOne(wrapper, false);
    }

    @Override
    public List<RecordDO> listErrorRecords(RecordCheckQuery query) {
        // Returns unchecked records that failed or never ran, with an expected start at or after
        // beginCheckTime and before endCheckTime.
        LambdaQueryWrapper<RecordDO> wrapper = Wrappers.lambdaQuery(RecordDO.class)
                .in(RecordDO::getJobId, query.getJobIdList())
                .ge(RecordDO::getShouldStartTime, query.getBeginCheckTime())
                .lt(RecordDO::getShouldStartTime, query.getEndCheckTime())
                .eq(RecordDO::getChecked, false)
                .in(RecordDO::getStatus, WMRecordStatusEnum.FAIL.getCode(), WMRecordStatusEnum.UNEXECUTED.getCode());
        return list(wrapper);
    }

    @Override
    public Map<Integer, RecordStatusCountDO> mapRecordsStatusCount(RecordFailCountQuery failCountQuery) {
        // A null or empty job list returns early, so the IN clause below always has members.
        if (CollectionUtil.isEmpty(failCountQuery.getJobIdList())) {
            return MapUtil.empty();
        }

        QueryWrapper<RecordDO> wrapper = new QueryWrapper<>();
        // Grouping by job and status gives one row per job-status pair, with its count.
        wrapper.select("job_id, `status`, COUNT(1) as count")
                .in("job_id", failCountQuery.getJobIdList());

        // Both time bounds are optional and exclusive.
        if (Objects.nonNull(failCountQuery.getBeginTime())) {
            wrapper.gt("should_start_time", failCountQuery.getBeginTime());
        }
        if (Objects.nonNull(failCountQuery.getEndTime())) {
            wrapper.lt("should_start_time", failCountQuery.getEndTime());
        }
        wrapper.groupBy("job_id", "`status`");
        List<Map<String, Object>> mapList = listMaps(wrapper);

        Map<Integer, RecordStatusCountDO> resultMap = new HashMap<>();
        // Rows for the same job are folded into one RecordStatusCountDO. For example, rows (7,
        // FAIL, 3) and (7, FINISHED, 5) give job 7 a failCount of 3 and a finishedCount of 5, and
        // the other counts keep their builder values. Jobs with no records in the window get no
        // entry.
        for (Map<String, Object> map : mapList) {
            Integer jobId = MapUtil.getInt(map, "job_id");
            Integer status = MapUtil.getInt(map, "status");
            Integer count = MapUtil.getInt(map, "count");
            RecordStatusCountDO countDO = resultMap.computeIfAbsent(jobId, key -> RecordStatusCountDO.builder().jobId(key).build());

            WMRecordStatusEnum statusEnum = WMRecordStatusEnum.findStatusEnum(status);
            // If findStatusEnum maps a status code to null, requireNonNull throws here and the
            // whole call fails.
            switch (Objects.requireNonNull(statusEnum)) {
                case FINISHED:
                    countDO.setFinishedCount(count);
                    break;
                case STARTED:
                    countDO.setStartedCount(count);
                    break;
                case FAIL:
                    countDO.setFailCount(count);
                    break;
                case UNEXECUTED:
                    countDO.setUnexecutedCount(count);
                    break;
                default:
                    break;
            }
        }

        return resultMap;
    }

    @Override
    public IPage<RecordDO> pageRecords(JobRecordQuery query) {
        LambdaQueryWrapper<RecordDO> wrapper = Wrappers.lambdaQuery(RecordDO.class);
        // Filters are combined with AND and compared exactly, without trimming; when none is
        // given, every record is paged.
        if (StrUtil.isNotBlank(query.getApp())) {
            wrapper.eq(RecordDO::getApp, query.getApp());
        }
        if (StrUtil.isNotBlank(query.getName())) {
            wrapper.eq(RecordDO::getJobName, query.getName());
        }
        if (Objects.nonNull(query.getJobId())) {
            wrapper.eq(RecordDO::getJobId, query.getJobId());
        }
        return page(new Page<>(query.getPageNum(), query.getPageSize()), wrapper);
    }

    /**
     * Deletes only unexecuted records at or after beginTime. Returns false when nothing matched
     * rather than failing.
     */
    @Override
    public boolean deleteRecords(Integer jobId, Date beginTime) {
        log.info("删除未来任务记录 [job id = {}]", jobId);
        LambdaQueryWrapper<RecordDO> wrapper = Wrappers.lambdaQuery(RecordDO.class)
                .eq(RecordDO::getJobId, jobId)
                .ge(RecordDO::getShouldStartTime, beginTime)
                .eq(RecordDO::getStatus, WMRecordStatusEnum.UNEXECUTED.getCode());
        // The number of deleted rows is reduced to whether any row was removed; generateRecords
        // ignores this result.
        return baseMapper.delete(wrapper) > 0;
    }

}
