/*
 * Boots the full application on a random port and checks how task cron settings move between
 * stored rows, the live Quartz scheduler and the HTTP cron endpoints. Helpers read the single
 * stored row for the demo trigger, read that trigger's current expression from the scheduler, and
 * post JSON or plain-text bodies. Tests change the stored row or call the endpoints, then compare
 * the database value with the scheduler value, so both sides are checked after each change.
 */
package com.bralelor.commons.server.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralelor.commons.server.base.domain.TaskCronConfig;
import com.bralelor.commons.server.base.mapper.TaskCronConfigMapper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class QuartzCronTest {

    private static final String TRIGGER_NAME = "demoTask.run";

    @Resource
    private TestRestTemplate restTemplate;

    @Resource
    private TaskCronConfigMapper taskCronConfigMapper;

    @Resource
    private QuartzCronConfig quartzCronConfig;

    @Resource
    private Scheduler scheduler;

    /**
     * Looks up rows by trigger name and fails unless exactly one matches, so a duplicate row from
     * startup or re-initialisation breaks every test that uses it.
     */
    private TaskCronConfig storedTask() {
        TaskCronConfig param = new TaskCronConfig();
        param.setTriggerName(TRIGGER_NAME);
        List<TaskCronConfig> rows = taskCronConfigMapper.selectByParam(param);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private String triggerCron() throws SchedulerException {
        // A TriggerKey built from a name alone uses Quartz's default group; the cast relies on the
        // trigger being a cron trigger.
        return ((CronTrigger) scheduler.getTrigger(new TriggerKey(TRIGGER_NAME))).getCronExpression();
    }

    private JsonNode post(String url, String body, MediaType contentType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        headers.setContentType(contentType);
        return restTemplate.postForObject(url, new HttpEntity<>(body, headers), JsonNode.class);
    }

    @Test
    void startStoresTheTaskOfThisModule() throws SchedulerException {
        TaskCronConfig task = storedTask();
        assertEquals("demo", task.getTaskName());
        assertEquals("server", task.getModuleId());
        assertEquals("server", task.getModuleName());
        assertEquals("testScheduler", task.getSchedName());
        // Start-up is expected to copy the trigger's configured expression into the new row.
        assertEquals(triggerCron(), task.getCron());
    }

    @Test
    void storedCronIsAppliedToTheTrigger() throws SchedulerException {
        TaskCronConfig task = storedTask();
        task.setCron("0 0 4 * * ?");
        taskCronConfigMapper.updateByPrimaryKey(task);
        // Re-running initialisation should read the edited row and reschedule the trigger with it.
        quartzCronConfig.initTaskCron();
        assertEquals("0 0 4 * * ?", triggerCron());
        // Called again only for its exactly-one-row check, so initialisation must not insert a
        // second row.
        storedTask();
    }

    @Test
    void listsPageAllModulesAndFilterByModule() {
        TaskCronConfig other = new TaskCronConfig();
        other.setModuleId("other");
        other.setModuleName("other");
        other.setTaskName("otherTask");
        other.setTriggerName("otherTask.run");
        other.setCron("0 0 1 * * ?");
        taskCronConfigMapper.insert(other);

        JsonNode all = post("/cron/all/list/1/1", "{}", MediaType.APPLICATION_JSON);
        assertTrue(all.get("success").asBoolean());
        // Page 1 with size 1 over two rows gives itemCount 2, pageCount 2 (2 / 1), and one item in
        // the page.
        assertEquals(2, all.at("/data/itemCount").asInt());
        assertEquals(2, all.at("/data/pageCount").asInt());
        assertEquals(1, all.at("/data/listObject").size());

        JsonNode filtered = post("/cron/all/list/1/10", "{\"taskName\":\"otherTask\"}", MediaType.APPLICATION_JSON);
        assertEquals(1, filtered.at("/data/itemCount").asInt());
        assertEquals("other", filtered.at("/data/listObject/0/moduleId").asText());

        // The current list keeps only this module's rows, so the other module's row is left out
        // and just the demo task remains.
        JsonNode current = post("/cron/current/list/1/10", "{}", MediaType.APPLICATION_JSON);
        assertEquals(1, current.at("/data/itemCount").asInt());
        assertEquals("demo", current.at("/data/listObject/0/taskName").asText());
    }

    @Test
    void setStoresTheCronAndReschedulesTheTrigger() throws SchedulerException {
        // The cron expression is sent as the raw text/plain body, not as JSON.
        JsonNode result = post("/cron/" + storedTask().getId() + "/set", "0 0 5 * * ?", MediaType.TEXT_PLAIN);
        assertTrue(result.get("success").asBoolean());
        assertEquals("0 0 5 * * ?", storedTask().getCron());
        assertEquals("0 0 5 * * ?", triggerCron());
    }

    @Test
    void invalidCronIsRefused() throws SchedulerException {
        TaskCronConfig before = storedTask();
        JsonNode result = post("/cron/" + before.getId() + "/set", "not a cron", MediaType.TEXT_PLAIN);
        assertFalse(result.get("success").asBoolean());
        assertEquals("时间表达式错误，请重新检查！", result.get("message").asText());
        // A refused expression must leave the stored value unchanged.
        assertEquals(before.getCron(), storedTask().getCron());

        // 合法但永不触发的表达式：定时器拒绝，数据库也不保存
        result = post("/cron/" + before.getId() + "/set", "0 0 0 1 1 ? 2000", MediaType.TEXT_PLAIN);
        assertFalse(result.get("success").asBoolean());
        assertEquals(before.getCron(), storedTask().getCron());
        // The scheduler keeps its previous expression as well.
        assertEquals(before.getCron(), triggerCron());
    }
}
