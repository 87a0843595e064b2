/*
 * Mutable bean for one stored cron setting of a scheduled task. It records the owning module (id
 * and name), the scheduler, task and trigger names it applies to, the cron expression, and its
 * creation and modification times. A new instance has every field null until it is set.
 */
package com.bralelor.commons.server.base.domain;

import java.util.Date;

public class TaskCronConfig {

    /**
     * Long key, whereas FlowRelateInfo uses an Integer id.
     */
    private Long id;

    /**
     * TaskCronConfigExample matches this through the module_id column, moduleName through
     * module_name.
     */
    private String moduleId;

    private String moduleName;

    /**
     * TaskCronConfigExample queries this through the sched_name column.
     */
    private String schedName;

    private String taskName;

    private String triggerName;

    /**
     * Held as plain text; nothing in this class checks that it parses as a cron expression.
     */
    private String cron;

    private Date createTime;

    private Date modifyTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSchedName() {
        return schedName;
    }

    public void setSchedName(String schedName) {
        this.schedName = schedName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
