package com.ixdeto.watchman.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;

/**
 * @description: 任务监控记录Mapper
 */
public interface JobRecordMapper extends BaseMapper<RecordDO> {
}
