/*
 * Filters that namespace the health monitoring keys; filterName prefixes each with PREFIX, so
 * ALARM yields "HealthMonitoringFeature-Alarm".
 */
package com.gv.card.service.features.healthmonitoring.common;

import com.gv.card.service.commons.key.Filter;

public enum  HealthMonitoringFilters implements Filter {

    HEALTH_MONITORING("HealthMonitoring"),
    ALARM("Alarm");

    public static final String PREFIX = "HealthMonitoringFeature-";

    private String filter;

    HealthMonitoringFilters(String filter) {
        this.filter = filter;
    }

    @Override
    public String filterName() {
        return PREFIX+filter;
    }
}
