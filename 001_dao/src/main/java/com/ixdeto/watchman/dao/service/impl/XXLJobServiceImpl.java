/*
 * Looks up one job row by id in the xxljob data source and returns it as the SDK's view object.
 */
package com.ixdeto.watchman.dao.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.ixdeto.watchman.dao.domain.entity.XXLJobDO;
import com.ixdeto.watchman.dao.mapper.XXLJobMapper;
import com.ixdeto.watchman.dao.service.XXLJobService;
import com.ixdeto.watchman.sdk.domain.vo.XXLJobVO;

import org.springframework.stereotype.Service;

/**
 * Sends this service's queries to the data source registered as xxljob instead of the default one.
 */
@DS("xxljob")
@Service
public class XXLJobServiceImpl extends ServiceImpl<XXLJobMapper,XXLJobDO> implements XXLJobService {


    @Override
    public XXLJobVO getJobById(Integer id) {
        XXLJobDO xxlJobDO=getById(id);
        // Copies same-named properties from the entity into a new XXLJobVO.
        return BeanUtil.toBean(xxlJobDO,XXLJobVO.class);
    }
}
