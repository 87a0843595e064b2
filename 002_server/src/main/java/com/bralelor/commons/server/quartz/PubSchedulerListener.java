/*
 * Quartz scheduler listener that runs QuartzCronConfig.initTaskCron once the scheduler reports it
 * has started. Every other scheduler event keeps the no-op defaults of SchedulerListenerSupport.
 */
package com.bralelor.commons.server.quartz;

import org.quartz.listeners.SchedulerListenerSupport;

/**
 * 公共监听器：定时器启动后初始化任务时间表达式
 */
public class PubSchedulerListener extends SchedulerListenerSupport {

    private final QuartzCronConfig quartzCronConfig;

    public PubSchedulerListener(QuartzCronConfig quartzCronConfig) {
        this.quartzCronConfig = quartzCronConfig;
    }

    @Override
    public void schedulerStarted() {
        quartzCronConfig.initTaskCron();
    }
}
