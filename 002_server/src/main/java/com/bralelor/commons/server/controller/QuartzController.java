/*
 * Serves HTTP endpoints under /cron for listing scheduled-task cron settings and changing them,
 * and exists only when quartz.enabled is true. The listing endpoints pass the page number and page
 * size from the path, plus a TaskCronConfig filter from the JSON body, to TaskCronConfigService.
 * The setter checks the expression with Quartz before handing it on.
 */
package com.bralelor.commons.server.controller;

import com.bralelor.commons.server.base.domain.TaskCronConfig;
import com.bralelor.commons.server.service.TaskCronConfigService;
import com.bralelor.commons.utils.Pager;
import com.bralelor.commons.utils.ResultHolder;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.annotation.Resource;

import org.quartz.CronExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/cron", headers = "Accept=application/json")
@ConditionalOnProperty(prefix = "quartz", value = "enabled", havingValue = "true")
public class QuartzController {

    @Resource
    private TaskCronConfigService taskCronConfigService;

    @PostMapping("all/list/{goPage}/{pageSize}")
    @ApiModelProperty("查询所有的定时器任务")
    public Pager<List<TaskCronConfig>> getAllList(@PathVariable int goPage, @PathVariable int pageSize, @RequestBody TaskCronConfig config) {
        return taskCronConfigService.getAll(goPage, pageSize, config);
    }

    @PostMapping("current/list/{goPage}/{pageSize}")
    @ApiModelProperty("查询当前模块的定时器任务")
    public Pager<List<TaskCronConfig>> getCurrentList(@PathVariable int goPage, @PathVariable int pageSize, @RequestBody TaskCronConfig config) {
        // This differs from getAllList only in which service method it calls. Paging and filter
        // inputs are passed the same way.
        return taskCronConfigService.getTaskCronConfigByModule(goPage, pageSize, config);
    }

    @PostMapping("{id}/set")
    @ApiModelProperty("设置任务的执行时间表达式")
    public ResultHolder setTaskCron(@PathVariable Long id, @RequestBody String cron) {
        if (!CronExpression.isValidExpression(cron)) {
            throw new RuntimeException("时间表达式错误，请重新检查！");
        }
        taskCronConfigService.setTaskCron(id, cron);
        return ResultHolder.success("修改任务执行时间成功！");
    }
}
