/*
 * Starts the Spring Boot application and scans every package under com.bralelor, so plugin manager
 * and utility beans are picked up. MyBatis mappers are registered from the base mapper package.
 */
package com.bralelor.commons.server;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.bralelor")
@MapperScan("com.bralelor.commons.server.base.mapper")
public class ServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(ServerApplication.class, args);
    }
}
