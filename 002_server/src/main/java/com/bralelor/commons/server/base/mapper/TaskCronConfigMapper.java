/*
 * Declares MyBatis data-access operations for TaskCronConfig rows keyed by a Long id. Most methods
 * filter through a TaskCronConfigExample criteria object, and one extra query uses a plain
 * TaskCronConfig as its filter.
 */
package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.TaskCronConfig;
import com.bralelor.commons.server.base.domain.TaskCronConfigExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TaskCronConfigMapper {
    long countByExample(TaskCronConfigExample example);

    int deleteByExample(TaskCronConfigExample example);

    int deleteByPrimaryKey(Long id);

    int insert(TaskCronConfig row);

    int insertSelective(TaskCronConfig row);

    List<TaskCronConfig> selectByExample(TaskCronConfigExample example);

    TaskCronConfig selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") TaskCronConfig row, @Param("example") TaskCronConfigExample example);

    int updateByExample(@Param("record") TaskCronConfig row, @Param("example") TaskCronConfigExample example);

    int updateByPrimaryKeySelective(TaskCronConfig row);

    int updateByPrimaryKey(TaskCronConfig row);

    /**
     * Unlike the Example-based queries, this takes a TaskCronConfig whose field values act as the
     * filter. The mapped statement decides which of those fields are matched.
     */
    List<TaskCronConfig> selectByParam(TaskCronConfig param);
}
