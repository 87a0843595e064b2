/*
 * Declares MyBatis data-access operations for FlowRelateInfo rows keyed by an Integer id. Counts,
 * deletes, selects and updates can be filtered through a FlowRelateInfoExample criteria object,
 * and each method binds by name to a mapped SQL statement.
 */
package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.FlowRelateInfo;
import com.bralelor.commons.server.base.domain.FlowRelateInfoExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface FlowRelateInfoMapper {
    long countByExample(FlowRelateInfoExample example);

    int deleteByExample(FlowRelateInfoExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(FlowRelateInfo row);

    int insertSelective(FlowRelateInfo row);

    List<FlowRelateInfo> selectByExample(FlowRelateInfoExample example);

    FlowRelateInfo selectByPrimaryKey(Integer id);

    int updateByExampleSelective(@Param("record") FlowRelateInfo row, @Param("example") FlowRelateInfoExample example);

    int updateByExample(@Param("record") FlowRelateInfo row, @Param("example") FlowRelateInfoExample example);

    int updateByPrimaryKeySelective(FlowRelateInfo row);

    int updateByPrimaryKey(FlowRelateInfo row);
}
