create table if not exists task_cron_config (
    id bigint auto_increment primary key,
    module_id varchar(100),
    module_name varchar(100),
    sched_name varchar(100),
    task_name varchar(100),
    trigger_name varchar(200),
    cron varchar(100),
    create_time datetime,
    modify_time datetime
);

create table if not exists flow_relate_info (
    id int auto_increment primary key,
    flow_id varchar(100),
    relate_id varchar(100)
);
