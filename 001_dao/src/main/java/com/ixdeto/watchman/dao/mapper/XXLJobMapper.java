package com.ixdeto.watchman.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ixdeto.watchman.dao.domain.entity.XXLJobDO;

/**
 * @description: XXL-Job监控任务Mapper
 */
public interface XXLJobMapper extends BaseMapper<XXLJobDO> {
}
