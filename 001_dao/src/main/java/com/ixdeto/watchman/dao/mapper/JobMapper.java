package com.ixdeto.watchman.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ixdeto.watchman.dao.domain.entity.JobDO;

/**
 * @description: 监控任务Mapper
 */
public interface JobMapper extends BaseMapper<JobDO> {
}
