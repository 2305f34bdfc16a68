package com.ixdeto.watchman.dao.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.ixdeto.watchman.dao.domain.entity.JobDO;
import com.ixdeto.watchman.dao.domain.entity.JobStatusItemDO;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.domain.query.JobQuery;
import com.ixdeto.watchman.dao.domain.query.JobStatusListQuery;
import com.ixdeto.watchman.sdk.domain.dto.WMJobEndDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMJobStartDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMRegisterJobDTO;

import java.util.List;

/**
 * @description: 监控任务接口
 */
public interface JobService extends IService<JobDO> {
    /**
     * 查询任务
     */
    JobDO findJob(String app, String name);

    /**
     * 分页查询监控任务
     */
    IPage<JobDO> pageJob(JobQuery jobQuery);

    /**
     * 任务状态列表
     */
    IPage<JobStatusItemDO> pageJobStatusItem(JobStatusListQuery query);

    /**
     * 获取所有开启状态的监控任务
     */
    List<JobDO> listEnableJobs();

    /**
     * 查询任务, 不存在时抛出业务异常
     */
    JobDO getJob(Integer jobId);

    /**
     * 注册任务, cron 与描述取自 XXL-Job
     */
    JobDO registerJob(WMRegisterJobDTO registerJobDTO);

    /**
     * 按 cron 生成未来24小时应该执行的记录
     */
    int generateRecords(Integer jobId);

    /**
     * 记录任务开始执行
     */
    RecordDO startJob(WMJobStartDTO jobStartDTO);

    /**
     * 记录任务执行结束
     */
    RecordDO endJob(WMJobEndDTO jobEndDTO);
}
