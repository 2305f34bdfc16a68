/*
 * Overall job health states, each pairing a display label with an integer code that MyBatis-Plus
 * stores in the database through @EnumValue.
 */
package com.ixdeto.watchman.dao.domain.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Arrays;
import java.util.Objects;

@Getter
@AllArgsConstructor
public enum JobOverallStatusEnum {

    UNEXECUTED("未执行", 0),
    SUCCESS_FINISHED("执行正常", 2),
    ERROR_FAIL("存在异常", 3),
    ERROR_UNEXECUTED("存在漏执行", 4),
    PAUSED("任务已停止", 5);

    private final String name;
    @EnumValue
    private final int code;

    @Override
    public String toString() {
        // Prints the label instead of the constant name.
        return name;
    }

    /**
     * Scans the values in order and returns null for an unknown code, such as find(1).
     */
    public static JobOverallStatusEnum find(int code) {
        return Arrays.stream(JobOverallStatusEnum.values())
                .filter(item -> Objects.equals(code, item.code))
                .findFirst().orElse(null);
    }
}
