/*
 * Looks up alert settings for monitored jobs. Each method builds one MyBatis-Plus lambda query
 * over AlertMapper and runs it through the CRUD methods inherited from ServiceImpl. Nothing is
 * kept between calls.
 */
package com.ixdeto.watchman.dao.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.ixdeto.watchman.dao.domain.entity.AlertDO;
import com.ixdeto.watchman.dao.mapper.AlertMapper;
import com.ixdeto.watchman.dao.service.AlertService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @description: 报警组接口实现
 */
@Service
public class AlertServiceImpl extends ServiceImpl<AlertMapper, AlertDO> implements AlertService {
    @Override
    public AlertDO getByJobId(Integer id) {
        // If several alerts share the job id, getOne with false returns the first row instead of
        // throwing; when there is no row it returns null.
        LambdaQueryWrapper<AlertDO> wrapper = Wrappers.lambdaQuery(AlertDO.class)
                .eq(AlertDO::getJobId, id);
        return getOne(wrapper, false);
    }

    @Override
    public List<AlertDO> listEnableAlertByJobIds(List<Integer> ids) {
        // Only enabled alerts are returned, so a job whose alert is disabled is missing from the
        // result, as is a job with no alert.
        LambdaQueryWrapper<AlertDO> wrapper = Wrappers.lambdaQuery(AlertDO.class)
                .eq(AlertDO::getEnable, true)
                .in(AlertDO::getJobId, ids);
        return list(wrapper);
    }

    @Override
    public List<AlertDO> listEnableAlert() {
        LambdaQueryWrapper<AlertDO> wrapper = Wrappers.lambdaQuery(AlertDO.class)
                .eq(AlertDO::getEnable, true);
        return list(wrapper);
    }
}
