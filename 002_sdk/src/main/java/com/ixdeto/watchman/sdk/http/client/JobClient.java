/*
 * Declares the monitoring service's HTTP API as a Forest client interface; Forest builds the
 * implementation, and configuration fills the address variable in the base URL. Each method maps
 * to one endpoint and returns the server's Res envelope. WatchmanAop calls startJob, registerJob
 * and endJob, and endJob closes the record whose id startJob returned.
 */
package com.ixdeto.watchman.sdk.http.client;

import com.dtflys.forest.annotation.BaseRequest;
import com.dtflys.forest.annotation.Get;
import com.dtflys.forest.annotation.JSONBody;
import com.dtflys.forest.annotation.LogEnabled;
import com.dtflys.forest.annotation.Post;
import com.dtflys.forest.annotation.Query;
import com.dtflys.forest.annotation.Var;
import com.ixdeto.watchman.sdk.domain.dto.WMJobEndDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMJobStartDTO;
import com.ixdeto.watchman.sdk.domain.dto.WMRegisterJobDTO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobEndResultVO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobGenerateResultVO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobStartResultVO;
import com.ixdeto.watchman.sdk.domain.vo.WMJobVO;
import com.ixdeto.watchman.sdk.http.response.Res;

/**
 * Connect and read timeouts are both 30000 ms, matching the values set in WatchmanConfiguration.
 */
@BaseRequest(baseURL = "http://{address}/api", connectTimeout = 30000, readTimeout = 30000)
public interface JobClient {

    @Get("/job/{jobId}")
    Res<WMJobVO> getJob(@Var("jobId") Integer jobId);

    @Get("/job")
    Res<WMJobVO> getJobByAppAndName(@Query("app") String app, @Query("name") String name);

    @Post("/job/reg")
    Res<WMJobVO> registerJob(@JSONBody WMRegisterJobDTO registerJobDTO);

    @Post("/job/{jobId}/gen")
    Res<WMJobGenerateResultVO> generateJobRecords(@Var("jobId") Integer jobId);

    /**
     * Response content is logged only for the start and end calls.
     */
    @Post("/job/start")
    @LogEnabled(logResponseContent = true)
    Res<WMJobStartResultVO> startJob(@JSONBody WMJobStartDTO jobStartDTO);

    @Post("/job/end")
    @LogEnabled(logResponseContent = true)
    Res<WMJobEndResultVO> endJob(@JSONBody WMJobEndDTO jobEndDTO);

}
