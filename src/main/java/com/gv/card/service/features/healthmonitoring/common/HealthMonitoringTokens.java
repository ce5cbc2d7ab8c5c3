/*
 * Tokens naming the individual health monitoring keys; unlike the filters, tokenName returns the
 * stored text with no prefix.
 */
package com.gv.card.service.features.healthmonitoring.common;

import com.gv.card.service.commons.key.Token;

public enum HealthMonitoringTokens implements Token {
    DASHBOARD("Dashboard"),
    HARDWARE_OVERHEAT("HardwareOverheat"),
    HARDWARE_FAILURE_ALARM("HardwareFailureAlarm"),
    HARDWARE_FAILURE_DESCRIPTION("HardwareFailureDescription");

    private String token;

    HealthMonitoringTokens(String token) {
        this.token = token;
    }

    @Override
    public String tokenName() {
        return token;
    }

    @Override
    public boolean equalsName(String name) {
        return this.token.equals(name);
    }
}
