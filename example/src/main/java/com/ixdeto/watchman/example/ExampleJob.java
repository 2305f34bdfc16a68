package com.ixdeto.watchman.example;

import com.ixdeto.watchman.sdk.anno.WatchmanJob;

import org.springframework.stereotype.Component;

/**
 * A scheduled job as a client app writes it: each run is reported to Watchman.
 */
@Component
public class ExampleJob {

    public static final String NAME = "example-sync";

    @WatchmanJob(id = "9101", uatId = "9102", name = NAME)
    public void sync(String mode) {
        if ("fail".equals(mode)) {
            throw new IllegalStateException("told to fail");
        }
    }
}
