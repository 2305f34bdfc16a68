package com.ixdeto.watchman.dao.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.ixdeto.watchman.dao.domain.entity.AlertRecordDO;

/**
 * @description: 报警记录接口
 */
public interface AlertRecordService extends IService<AlertRecordDO> {
}
