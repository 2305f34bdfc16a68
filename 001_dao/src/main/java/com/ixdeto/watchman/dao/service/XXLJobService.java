package com.ixdeto.watchman.dao.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.ixdeto.watchman.dao.domain.entity.XXLJobDO;
import com.ixdeto.watchman.sdk.domain.vo.XXLJobVO;

/**
 * @description: XXL-Job监控任务接口
 */
public interface XXLJobService extends IService<XXLJobDO> {
    /**
     * 根据任务ID获取XXL-Job任务数据
     */
    XXLJobVO getJobById(Integer jobId);
}
