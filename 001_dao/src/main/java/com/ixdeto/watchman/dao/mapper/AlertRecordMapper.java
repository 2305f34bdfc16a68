package com.ixdeto.watchman.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ixdeto.watchman.dao.domain.entity.AlertRecordDO;

/**
 * @description: 报警记录Mapper
 */
public interface AlertRecordMapper extends BaseMapper<AlertRecordDO> {
}
