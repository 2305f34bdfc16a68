/*
 * Spring configuration that is active only when the watchman.enable property is true. It builds
 * the Forest-backed JobClient and registers the WatchmanAop aspect and WatchmanScanner beans.
 */
package com.ixdeto.watchman.sdk.http.configuration;

import com.dtflys.forest.backend.okhttp3.OkHttp3Backend;
import com.dtflys.forest.config.ForestConfiguration;
import com.dtflys.forest.converter.json.ForestFastjsonConverter;
import com.ixdeto.watchman.sdk.aop.WatchmanAop;
import com.ixdeto.watchman.sdk.http.client.JobClient;
import com.ixdeto.watchman.sdk.scanner.WatchmanScanner;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@ConditionalOnProperty(prefix = "watchman", name = "enable", havingValue = "true")
public class WatchmanConfiguration {

    @Bean
    public JobClient jobClient(Environment environment) {
        // The address read here fills the {address} placeholder in JobClient's base URL.
        String address = environment.getProperty("watchman.address");

        // A named Forest configuration holds this client's own settings for timeouts, retries,
        // backend and JSON conversion.
        ForestConfiguration configuration = ForestConfiguration.configuration("watchman-config");
        configuration.setConnectTimeout(30000);
        configuration.setReadTimeout(30000);
        // Forest retries a failed request up to 3 times, waiting at most 1000 ms between tries;
        // this is separate from WatchmanAop's re-registration count.
        configuration.setMaxRetryCount(3);
        configuration.setMaxRetryInterval(1000L);
        configuration.setBackend(new OkHttp3Backend());
        configuration.setVariableValue("address", address);
        configuration.setJsonConverter(new ForestFastjsonConverter());
        return configuration.client(JobClient.class);
    }

    @Bean
    @ConditionalOnMissingBean
    public WatchmanAop watchmanAop() {
        return new WatchmanAop();
    }

    @Bean
    @ConditionalOnMissingBean
    public WatchmanScanner watchmanScanner() {
        return new WatchmanScanner();
    }

}
