/*
 * Mutable bean for one flow relation row: an Integer id and two string columns, flowId and
 * relateId. Every field starts null, and selective mapper calls treat a null field as not set.
 */
package com.bralelor.commons.server.base.domain;

public class FlowRelateInfo {

    private Integer id;

    private String flowId;

    private String relateId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getRelateId() {
        return relateId;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }
}
