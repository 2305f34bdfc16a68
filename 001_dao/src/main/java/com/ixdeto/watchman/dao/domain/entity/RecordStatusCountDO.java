/*
 * Per-job tally of record statuses, mapped to the record table; the builder starts every count at
 * zero, so unset counts are never null.
 */
package com.ixdeto.watchman.dao.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
@TableName("record")
public class RecordStatusCountDO {

    private Integer jobId;

    @Builder.Default
    private Integer unexecutedCount = 0; // 数量

    @Builder.Default
    private Integer startedCount = 0; // 数量

    @Builder.Default
    private Integer finishedCount = 0; // 数量

    @Builder.Default
    private Integer failCount = 0; // 数量
}
