/*
 * Query description for task cron config rows: an order-by clause, a distinct flag and a list of
 * Criteria groups. createCriteria builds a group and appends it to that list, so every group made
 * this way takes part in the query. Each Criteria collects keys of column plus operator text
 * mapped to values, in insertion order.
 */
package com.bralelor.commons.server.base.domain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskCronConfigExample {

    private String orderByClause;

    private boolean distinct;

    /**
     * Final and handed out directly by getOredCriteria, so callers add or clear groups on this
     * same list.
     */
    private final List<Criteria> oredCriteria = new ArrayList<>();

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

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    public Criteria createCriteria() {
        Criteria criteria = new Criteria();
        oredCriteria.add(criteria);
        return criteria;
    }

    /**
     * 条件（列名与运算符）到值的映射，条件之间为 and，各 Criteria 之间为 or
     */
    public static class Criteria {

        /**
         * Keyed by column plus operator, so repeating a condition keeps only the last value; for
         * example, andModuleIdEqualTo with m1 and then m2 leaves module_id = mapped to m2.
         * LinkedHashMap keeps the order in which each key was first added.
         */
        private final Map<String, Object> conditions = new LinkedHashMap<>();

        public Map<String, Object> getConditions() {
            return conditions;
        }

        public Criteria andModuleIdEqualTo(String value) {
            conditions.put("module_id =", value);
            return this;
        }

        public Criteria andModuleNameEqualTo(String value) {
            conditions.put("module_name =", value);
            return this;
        }

        public Criteria andSchedNameEqualTo(String value) {
            conditions.put("sched_name =", value);
            return this;
        }
    }
}
