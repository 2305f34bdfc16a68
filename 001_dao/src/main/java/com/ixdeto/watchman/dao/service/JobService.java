package com.ixdeto.watchman.dao.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.ixdeto.watchman.dao.domain.entity.JobDO;
import com.ixdeto.watchman.dao.domain.entity.JobStatusItemDO;
import com.ixdeto.watchman.dao.domain.query.JobQuery;
import com.ixdeto.watchman.dao.domain.query.JobStatusListQuery;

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
}
