/*
 * Runs the flow relation mapper against the application's data source in a single test. It covers
 * insert, select, count, selective and full updates by key and by example, and deletes. It first
 * deletes by an empty example so that rows left from earlier runs cannot change the counts.
 */
package com.bralelor.commons.server.base.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralelor.commons.server.base.domain.FlowRelateInfo;
import com.bralelor.commons.server.base.domain.FlowRelateInfoExample;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FlowRelateInfoMapperTest {

    @Resource
    private FlowRelateInfoMapper flowRelateInfoMapper;

    /**
     * Builds an unsaved row with a null id; the test later reads back the ids that the inserts set
     * on these objects.
     */
    private static FlowRelateInfo row(String flowId, String relateId) {
        FlowRelateInfo row = new FlowRelateInfo();
        row.setFlowId(flowId);
        row.setRelateId(relateId);
        return row;
    }

    @Test
    void storesReadsUpdatesAndDeletesRows() {
        FlowRelateInfoExample example = new FlowRelateInfoExample();
        flowRelateInfoMapper.deleteByExample(example);
        FlowRelateInfo first = row("flow-1", "relate-1");
        // A null relateId exercises insertSelective with a column left unset.
        FlowRelateInfo second = row("flow-2", null);
        flowRelateInfoMapper.insert(first);
        flowRelateInfoMapper.insertSelective(second);

        // Descending id order puts the later insert first, so the expected order is second, then
        // first.
        example.setOrderByClause("id desc");
        assertEquals(Arrays.asList(second.getId(), first.getId()), flowRelateInfoMapper.selectByExample(example).stream()
                .map(FlowRelateInfo::getId).collect(Collectors.toList()));
        assertEquals(2, flowRelateInfoMapper.countByExample(example));

        first.setFlowId("flow-1b");
        first.setRelateId(null);
        // The selective update skips the null relateId, so relate-1 stays while flowId changes to
        // flow-1b.
        flowRelateInfoMapper.updateByPrimaryKeySelective(first);
        FlowRelateInfo read = flowRelateInfoMapper.selectByPrimaryKey(first.getId());
        assertEquals("flow-1b", read.getFlowId());
        assertEquals("relate-1", read.getRelateId());
        // The full update writes every column, so the null relateId now clears the stored value.
        flowRelateInfoMapper.updateByPrimaryKey(first);
        assertNull(flowRelateInfoMapper.selectByPrimaryKey(first.getId()).getRelateId());

        // An example with no criteria updates both rows; the null flowId is skipped, so the second
        // row keeps flow-2 and gets relateId all.
        flowRelateInfoMapper.updateByExampleSelective(row(null, "all"), example);
        read = flowRelateInfoMapper.selectByPrimaryKey(second.getId());
        assertEquals("flow-2", read.getFlowId());
        assertEquals("all", read.getRelateId());
        // The full update by example writes both columns on every row, so flowId becomes same and
        // relateId becomes null.
        flowRelateInfoMapper.updateByExample(row("same", null), example);
        read = flowRelateInfoMapper.selectByPrimaryKey(second.getId());
        assertEquals("same", read.getFlowId());
        assertNull(read.getRelateId());

        assertEquals(1, flowRelateInfoMapper.deleteByPrimaryKey(first.getId()));
        // After the first row is deleted by key only the second remains, so the example delete
        // reports 1 and the final count is 0.
        assertEquals(1, flowRelateInfoMapper.deleteByExample(example));
        assertEquals(0, flowRelateInfoMapper.countByExample(example));
    }
}
