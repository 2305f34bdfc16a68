package com.ixdeto.watchman.dao.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.ixdeto.watchman.dao.domain.entity.AlertDO;

import java.util.List;

/**
 * @description: 报警组接口
 */
public interface AlertService extends IService<AlertDO> {
    /**
     * 查找任务对应的报警配置
     */
    AlertDO getByJobId(Integer id);

    /**
     * 查找多个任务对应的报警配置
     */
    List<AlertDO> listEnableAlertByJobIds(List<Integer> ids);

    /**
     * 获取所有开启报警的任务
     */
    List<AlertDO> listEnableAlert();

}
