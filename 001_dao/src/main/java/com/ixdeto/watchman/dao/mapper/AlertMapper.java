package com.ixdeto.watchman.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ixdeto.watchman.dao.domain.entity.AlertDO;

/**
 * @description: 报警组Mapper
 */
public interface AlertMapper extends BaseMapper<AlertDO> {
}
