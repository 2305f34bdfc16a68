/*
 * Boots the Spring back end, scans the mapper package for MyBatis-Plus mappers, and registers two
 * beans: a pagination interceptor for MariaDB and a Jackson customizer for dates.
 */
package com.ixdeto.watchman.dao;

import cn.hutool.core.date.DatePattern;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import java.util.TimeZone;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;

/**
 * Watchman 后端启动类
 */
@SpringBootApplication
@MapperScan("com.ixdeto.watchman.dao.mapper")
public class WatchmanApplication {

    public static void main(String[] args) {
        SpringApplication.run(WatchmanApplication.class, args);
    }

    /**
     * 分页插件: page() and SqlRunner's selectPage count and limit through it.
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The pagination inner interceptor turns paged queries into a count query plus a LIMIT in
        // MariaDB syntax, which is how page() fills both the total and the page.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    /**
     * The SDK's Forest fastjson converter sends dates as "yyyy-MM-dd HH:mm:ss" in local time.
     */
    @Bean
    public Jackson2ObjectMapperBuilderCustomizer dateFormatCustomizer() {
        // Jackson reads and writes java.util.Date as "yyyy-MM-dd HH:mm:ss" in the JVM's default
        // zone, so a date the SDK sends in that pattern parses to the same local time here.
        return builder -> builder.simpleDateFormat(DatePattern.NORM_DATETIME_PATTERN).timeZone(TimeZone.getDefault());
    }
}
