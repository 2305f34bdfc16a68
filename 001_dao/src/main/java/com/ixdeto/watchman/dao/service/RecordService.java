package com.ixdeto.watchman.dao.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.ixdeto.watchman.dao.domain.entity.RecordDO;
import com.ixdeto.watchman.dao.domain.entity.RecordStatusCountDO;
import com.ixdeto.watchman.dao.domain.query.JobRecordQuery;
import com.ixdeto.watchman.dao.domain.query.RecordCheckQuery;
import com.ixdeto.watchman.dao.domain.query.RecordFailCountQuery;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description: 执行记录接口
 */
public interface RecordService extends IService<RecordDO> {
    /**
     * 获取最新的一条执行应该开始的记录
     */
    RecordDO getLastShouldStartRecord(Integer id);

    /**
     * 根据任务ID和应该开始执行的时间，定位对应的执行记录实体
     */
    RecordDO findShouldStartRecord(Integer jobId, Date shouldStartTime);

    /**
     * 查找任务最后一条执行记录
     */
    RecordDO getLastRecordByJobId(Integer jobId);

    /**
     * 查询出错的任务记录
     */
    List<RecordDO> listErrorRecords(RecordCheckQuery query);

    /**
     * 每个任务在查询时间范围内的执行状态统计
     */
    Map<Integer, RecordStatusCountDO> mapRecordsStatusCount(RecordFailCountQuery failCountQuery);

    /**
     * 分页查询执行记录列表
     */
    IPage<RecordDO> pageRecords(JobRecordQuery query);

    /**
     * 删除未来未执行的执行记录
     */
    boolean deleteRecords(Integer jobId, Date beginTime);
}
