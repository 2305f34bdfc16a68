package com.ixdeto.watchman.dao.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.ixdeto.watchman.dao.domain.entity.AlertRecordDO;
import com.ixdeto.watchman.dao.mapper.AlertRecordMapper;
import com.ixdeto.watchman.dao.service.AlertRecordService;

import org.springframework.stereotype.Service;

/**
 * @description: 报警记录接口实现
 */
@Service
public class AlertRecordServiceImpl extends ServiceImpl<AlertRecordMapper, AlertRecordDO> implements AlertRecordService {

}
