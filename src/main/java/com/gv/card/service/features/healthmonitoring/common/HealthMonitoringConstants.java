/*
 * Shared identifiers for health monitoring: state keys built from a filter and a token, lookup
 * keys for UI text, and the component names used in the status summaries.
 */
package com.gv.card.service.features.healthmonitoring.common;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.key.KeyWorker;

public class HealthMonitoringConstants {

    /**
     * Each key combines a HealthMonitoringFilters filter with a HealthMonitoringTokens token; the
     * dashboard uses the HealthMonitoring filter and the alarm keys use the Alarm filter.
     */
    public static final Key DASHBOARD =  KeyWorker.filter(HealthMonitoringFilters.HEALTH_MONITORING, null).token(HealthMonitoringTokens.DASHBOARD);
    public static final Key ALARM_HARDWARE_OVERHEAT = KeyWorker.filter(HealthMonitoringFilters.ALARM, null).token(HealthMonitoringTokens.HARDWARE_OVERHEAT);
    public static final Key ALARM_HARDWARE_FAILURE = KeyWorker.filter(HealthMonitoringFilters.ALARM, null).token(HealthMonitoringTokens.HARDWARE_FAILURE_ALARM);
    public static final Key ALARM_HARDWARE_FAILURE_DESCRIPTION = KeyWorker.filter(HealthMonitoringFilters.ALARM, null).token(HealthMonitoringTokens.HARDWARE_FAILURE_DESCRIPTION);

    /**
     * These are lookup keys passed to uiMetadataProvider; HARDWARE_FAULT also serves directly as
     * the String.format pattern in getText.
     */
    public static final String HARDWARE_FAULT = "healthMonitoringHardwareFault";
    public static final String HARDWARE_OVERHEATING = "healthMonitoringHardwareOverheating";
    public static final String HARDWARE_NORMAL = "healthMonitoringHardwareNormal";

    // Translation key strings.
    public static final String FPGA ="FPGA";
    public static final String CPU ="CPU";
    public static final String DSP ="DSP";
    public static final String HW ="Hardware";
    public static final String AND =" and ";

}
