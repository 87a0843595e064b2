/*
 * Wires a test Quartz job: an empty method tagged with QuartzDesc, a job detail that invokes it by
 * bean and method name, and a cron trigger on that job whose name the cron tests look up.
 */
package com.bralelor.commons.server.quartz;

import com.bralelor.commons.server.quartz.annotation.QuartzDesc;

import org.quartz.JobDetail;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;

/**
 * 测试用的定时任务：bean demoTask 的方法 run，触发器名称 demoTask.run
 */
@Configuration
public class DemoTaskConfiguration {

    public static class DemoTask {

        /**
         * The taskName value is what the tests expect to find stored as the task name.
         */
        @QuartzDesc(taskName = "demo")
        public void run() {
        }
    }

    @Bean
    public DemoTask demoTask() {
        return new DemoTask();
    }

    @Bean
    public MethodInvokingJobDetailFactoryBean demoJob() {
        MethodInvokingJobDetailFactoryBean job = new MethodInvokingJobDetailFactoryBean();
        job.setTargetBeanName("demoTask");
        job.setTargetMethod("run");
        return job;
    }

    @Bean
    public CronTriggerFactoryBean demoTrigger(JobDetail demoJob) {
        CronTriggerFactoryBean trigger = new CronTriggerFactoryBean();
        trigger.setName("demoTask.run");
        trigger.setJobDetail(demoJob);
        // Quartz fields are second, minute, hour, day, month and weekday, so this fires daily at
        // 03:00:00.
        trigger.setCronExpression("0 0 3 * * ?");
        return trigger;
    }
}
