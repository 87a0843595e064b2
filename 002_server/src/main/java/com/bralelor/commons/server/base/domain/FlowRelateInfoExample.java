/*
 * Query options for flow relation mapper calls: only an order-by clause and a distinct flag, with
 * no criteria. The mapper test uses it to select, count, update and delete all rows.
 */
package com.bralelor.commons.server.base.domain;

public class FlowRelateInfoExample {

    private String orderByClause;

    private boolean distinct;

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }
}
