/*
 * Builds the Forest HTTP proxy for JobClient that Spring hands out, using the server address from
 * the watchman.address property, 30-second timeouts, retries, OkHttp and Fastjson.
 */
package com.ixdeto.watchman.sdk.spring;

import com.dtflys.forest.backend.okhttp3.OkHttp3Backend;
import com.dtflys.forest.config.ForestConfiguration;
import com.dtflys.forest.converter.json.ForestFastjsonConverter;
import com.ixdeto.kit.prop.PropConfig;
import com.ixdeto.watchman.sdk.http.client.JobClient;

import org.springframework.beans.factory.FactoryBean;

public class JobClientFactoryBean implements FactoryBean<JobClient> {

	@Override
	public JobClient getObject() throws Exception {
		String address = PropConfig.getProperties("watchman.address");
		ForestConfiguration config = ForestConfiguration.configuration("watchman-config");
		// Forest timeouts are in milliseconds, so 30000 means 30 seconds.
		config.setConnectTimeout(30000);
		config.setReadTimeout(30000);
		// A failed request is retried up to 3 more times, waiting at most 1000 ms between tries.
		config.setMaxRetryCount(3);
		config.setMaxRetryInterval(1000);
		config.setBackend(new OkHttp3Backend());
		// JobClient's request templates can refer to this value under the variable name address.
		config.setVariableValue("address", address);
		config.setJsonConverter(new ForestFastjsonConverter());
		return config.client(JobClient.class);
	}

	@Override
	public Class<?> getObjectType() {
		return JobClient.class;
	}

}
