/*
 * Serializable query object holding a method string and a start time.
 */
package com.ixdeto.watchman.sdk.domain.query;

import java.io.Serializable;
import java.util.Date;

public class WMRecordQuery implements Serializable {

    private String method;

    private Date startTime;
}
