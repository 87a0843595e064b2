/*
 * Keeps every cron-triggered Quartz job of the running module in step with a per-module table of
 * cron expressions. After construction it attaches a PubSchedulerListener that holds a reference
 * back to this object. initTaskCron is public and is not run here, so it must be called after the
 * triggers are registered. It loads the rows matching the module's id, name and scheduler name,
 * then walks every trigger group. For a cron trigger whose bean method has a QuartzDesc task name,
 * a stored row replaces the trigger's schedule; if there is no row, one is inserted with the
 * trigger's current expression.
 */
package com.bralelor.commons.server.quartz;

import com.bralelor.commons.server.base.domain.TaskCronConfig;
import com.bralelor.commons.server.base.domain.TaskCronConfigExample;
import com.bralelor.commons.server.base.mapper.TaskCronConfigMapper;
import com.bralelor.commons.server.module.ServerInfo;
import com.bralelor.commons.server.quartz.annotation.QuartzDesc;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.quartz.util.QuartzBeanFactory;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 收集定时任务表达式，缓存到 {@link TaskCronConfig} 中
 * <p>
 * 因为收集的是当前模块的即 {@link ServerInfo#getModule()}, 所以不同的微服务可以单独设置自己微服务实例下的定时任务
 */
@Component
@ConditionalOnProperty(prefix = "quartz", value = "enabled", havingValue = "true")
public class QuartzCronConfig {

    @Resource
    private Scheduler scheduler;
    /**
     * 定时器实例名称
     */
    @Value("${quartz.scheduler-name:#{null}}")
    private String schedName;

    @Resource
    private ServerInfo serverInfo;

    @Resource
    private TaskCronConfigMapper taskCronConfigMapper;

    /**
     * 初始化监听器
     */
    @PostConstruct
    public void initListener() {
        //实例化一个监听器
        try {
            // If registration fails, the error is only logged and startup continues without the
            // listener.
            scheduler.getListenerManager().addSchedulerListener(new PubSchedulerListener(this));
            LogUtil.info("*********添加公共监听器成功*********");
        } catch (Exception e) {
            LogUtil.info("添加一个监听器！");
        }
    }


    /**
     * 加载实现了{@link QuartzDesc} 的任务(精确到方法级别)
     */
    public void initTaskCron() {
        LogUtil.info("********初始化任务时间开始*********");
        // 查询当前模块微服务的定时任务表达式
        TaskCronConfigExample taskCronConfigExample = new TaskCronConfigExample();
        taskCronConfigExample.createCriteria().andModuleIdEqualTo(serverInfo.getModule().getId())
                .andModuleNameEqualTo(serverInfo.getModule().getName()).andSchedNameEqualTo(schedName);
        List<TaskCronConfig> taskCronConfigList = taskCronConfigMapper.selectByExample(taskCronConfigExample);
        // toMap throws IllegalStateException when two rows share a trigger name. This line is
        // outside the try block, so that exception propagates out of initTaskCron.
        Map<String, TaskCronConfig> taskCronConfigMap = taskCronConfigList.stream()
                .collect(Collectors.toMap(TaskCronConfig::getTriggerName, c -> c));
        try {
            // 获取所有任务组
            List<String> groupNames = scheduler.getTriggerGroupNames();
            for (String g : groupNames) {
                Set<TriggerKey> triggerKeys = scheduler.getTriggerKeys(GroupMatcher.groupEquals(g));
                for (TriggerKey triggerKey : triggerKeys) {
                    Trigger trigger = scheduler.getTrigger(triggerKey);
                    if (trigger instanceof CronTrigger) {
                        // 触发器名称格式为 bean名.方法名
                        String[] keys = triggerKey.getName().split("\\.");
                        Class cz = QuartzBeanFactory.getBean(keys[0]).getClass();
                        // getMethod finds only public methods with no parameters, so the annotated
                        // job method must be public and take no arguments.
                        Method method = cz.getMethod(keys[1]);
                        QuartzDesc qs = method.getDeclaredAnnotation(QuartzDesc.class);
                        if (qs != null && StringUtils.isNotBlank(qs.taskName())) {
                            String taskName = qs.taskName();
                            String triggerName = triggerKey.getName();
                            String cron = ((CronTrigger) trigger).getCronExpression();
                            // A stored row takes precedence over the expression set in code, so
                            // values edited in the table override it each time this method runs.
                            if (taskCronConfigMap.containsKey(triggerName)) {
                                // 存在则按数据库中的表达式重新调度
                                TaskCronConfig config = taskCronConfigMap.get(triggerName);
                                // withIdentity given only a name places the trigger in Quartz's
                                // default group. rescheduleJob attaches the new trigger to the old
                                // trigger's job.
                                Trigger t = TriggerBuilder.newTrigger().withIdentity(triggerKey.getName()).withSchedule(CronScheduleBuilder.cronSchedule(config.getCron())).build();
                                scheduler.rescheduleJob(trigger.getKey(), t);
                            } else {
                                // 不存在插入最新值到数据库中
                                TaskCronConfig config = new TaskCronConfig();
                                config.setCreateTime(new Date());
                                config.setCron(cron);
                                config.setModifyTime(new Date());
                                config.setModuleId(serverInfo.getModule().getId());
                                config.setModuleName(serverInfo.getModule().getName());
                                config.setSchedName(schedName);
                                config.setTaskName(taskName);
                                config.setTriggerName(triggerName);
                                // The row starts out equal to the code's expression. Later edits
                                // to the row take effect the next time this method runs.
                                taskCronConfigMapper.insertSelective(config);
                            }
                            // The trigger is re-read so the log shows the expression now in
                            // effect, which is the stored one after a reschedule.
                            CronTrigger cronTrigger = (CronTrigger) scheduler.getTrigger(triggerKey);
                            LogUtil.info("当前任务【" + taskName + "】的时间表达式：" + cronTrigger.getCronExpression());

                        }
                    }
                }
                // This message is logged once per trigger group, not once overall.
                LogUtil.info("********初始化任务时间成功*******");
            }
        } catch (Exception e) {
            // Any failure, such as a missing bean or method, stops the remaining triggers from
            // being processed. Triggers already rescheduled and rows already inserted stay as they
            // are.
            LogUtil.error("初始化任务时间失败：", e);
        }
    }
}
