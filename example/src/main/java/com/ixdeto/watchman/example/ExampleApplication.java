/*
 * Starts the Spring context, runs the ExampleJob bean once for each argument, then prints the
 * job's data fetched over a JobClient and closes the context.
 */
package com.ixdeto.watchman.example;

import com.alibaba.fastjson.JSON;
import com.ixdeto.kit.prop.PropConfig;
import com.ixdeto.watchman.sdk.http.client.JobClient;
import com.ixdeto.watchman.sdk.spring.JobClientFactoryBean;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs ExampleJob once per argument (ok or fail), then looks its job up with a JobClient from
 * JobClientFactoryBean, which reads -Dwatchman.address and -Dapp.id.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        ExampleJob job = context.getBean(ExampleJob.class);
        for (String mode : args) {
            // A fail run throws, so the exception is caught here and the remaining arguments still
            // run.
            try {
                job.sync(mode);
                System.out.println("run [" + mode + "] finished");
            } catch (RuntimeException e) {
                System.out.println("run [" + mode + "] threw: " + e);
            }
        }
        // Built by hand outside the context, so it does not depend on Spring wiring.
        JobClient jobClient = new JobClientFactoryBean().getObject();
        // Looks the job up by app id and ExampleJob.NAME, the name given in its @WatchmanJob
        // annotation.
        System.out.println("job: " + JSON.toJSONString(jobClient.getJobByAppAndName(PropConfig.getAppId(), ExampleJob.NAME).getData()));
        context.close();
    }
}
