/*
 * Reads and changes the cron schedules of stored tasks and applies changes to the running Quartz
 * scheduler. The bean exists only when the property quartz.enabled is "true". Both queries call
 * PageHelper.startPage right before the mapper select so that the select is paged. The module
 * query forces its filter to this server's module. setTaskCron saves the new expression and then
 * swaps in a rebuilt trigger, rethrowing any scheduler failure so the transaction can roll back.
 */
package com.bralelor.commons.server.service;

import com.bralelor.commons.server.base.domain.TaskCronConfig;
import com.bralelor.commons.server.base.mapper.TaskCronConfigMapper;
import com.bralelor.commons.server.module.ServerInfo;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.PageUtils;
import com.bralelor.commons.utils.Pager;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@ConditionalOnProperty(prefix = "quartz", value = "enabled", havingValue = "true")
public class TaskCronConfigService {

    @Resource
    private TaskCronConfigMapper taskCronConfigMapper;

    @Resource
    private ServerInfo serverInfo;

    @Resource
    private Scheduler scheduler;

    public Pager<List<TaskCronConfig>> getAll(int currentPage, int pageSize, TaskCronConfig taskCronConfig) {
        // startPage affects only the next query on this thread, so nothing may run between it and
        // selectByParam.
        Page page = PageHelper.startPage(currentPage, pageSize);
        return PageUtils.setPageInfo(page, taskCronConfigMapper.selectByParam(taskCronConfig));
    }

    public Pager<List<TaskCronConfig>> getTaskCronConfigByModule(int currentPage, int pageSize, TaskCronConfig taskCronConfig) {
        Page page = PageHelper.startPage(currentPage, pageSize);
        LogUtil.info("********当前的模块是："+serverInfo.getModule().getName()+"********");
        // Overwrites any module id or name the caller supplied; taskCronConfig must not be null.
        taskCronConfig.setModuleId(serverInfo.getModule().getId());
        taskCronConfig.setModuleName(serverInfo.getModule().getName());
        return PageUtils.setPageInfo(page, taskCronConfigMapper.selectByParam(taskCronConfig));
    }

    @Transactional
    public void setTaskCron(Long id, String cron) {
        // An unknown id gives null here, and the next line then throws.
        TaskCronConfig taskCronConfig = taskCronConfigMapper.selectByPrimaryKey(id);
        taskCronConfig.setCron(cron);
        taskCronConfig.setModifyTime(new Date());
        taskCronConfigMapper.updateByPrimaryKeySelective(taskCronConfig);

        try {
            // A name-only key uses Quartz's default group, and the new trigger below gets the same
            // name in that group.
            TriggerKey triggerKey = new TriggerKey(taskCronConfig.getTriggerName());
            Trigger trigger = scheduler.getTrigger(triggerKey);
            Trigger newTrigger = TriggerBuilder.newTrigger()
                .withIdentity(taskCronConfig.getTriggerName())
                .withSchedule(CronScheduleBuilder.cronSchedule(cron))
                .build();
            // Replaces the stored trigger with the new one. A null trigger or an invalid cron
            // expression ends up in the catch.
            scheduler.rescheduleJob(trigger.getKey(), newTrigger);
            CronTrigger cronTrigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            LogUtil.info("修改任务【" + taskCronConfig.getTaskName() + "】的执行时间成功，修改结果为：" + cronTrigger.getCronExpression());
        } catch (Exception e) {
            LogUtil.error("修改定时任务【" + taskCronConfig.getTaskName() + "】执行时间报错！", e);
            // An unchecked exception, so under @Transactional the cron update saved above is
            // rolled back.
            throw new RuntimeException("修改定时任务【" + taskCronConfig.getTaskName() + "】执行时间报错！");
        }
    }


}
