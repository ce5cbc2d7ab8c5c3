/*
 * Derives one card health status from fan status keys, a card hardware failure alarm and an
 * overheating key, and publishes it as a dashboard status entry plus a hardware failure alarm and
 * its description. init must run first: it claims ownership of the dashboard and alarm keys,
 * pushes an initial dashboard state, then registers interest in the monitored keys. The state
 * handler then calls updated, which dispatches on the unit-of-work id, and both paths end in
 * updateDashboard and updateAlarms. The last health state and the overheating flag are kept
 * between events, so each event is combined with the latest result of the other.
 */
package com.gv.card.service.features.healthmonitoring;

import com.gv.card.service.behaviour.api.UiMetadataProvider;
import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.key.KeyUtils;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.common.AbstractFeature;
import com.gv.card.service.features.healthmonitoring.common.HealthMonitoringConstants;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;
import com.miranda.icontrol.service.MTParameter;
import com.miranda.icontrol.service.MTStatus;
import com.miranda.icontrol.service.MTStatusInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class HealthMonitoringFeature extends AbstractFeature {

    private static final Logger log = Logger.getLogger(HealthMonitoringFeature.class);

    private static final String HEALTH_STATUS_UNIT_OF_WORK = "Health Status Unit Of Work";
    private static final String TEMPERATURE_STATUS_UNIT_OF_WORK = "Temperature Status Unit Of Work";
    private static final String OWNED_INFOS = "Health Monitoring Owned Infos";
    private static final String OWNED_VALUES = "Health Monitoring Owned Values";

    private final Key hardwareFailureAlarm;
    private final Key FAN_STATUS_FPGA;
    private final Key FAN_STATUS_DSP;
    private final Key FAN_STATUS_CPU;
    private final Key FPGA_OVERHEATING;


    /**
     * Single-slot status array given to the dashboard MTStatusInfo when ownership is taken;
     * updateDashboard replaces the entry at STATUS_VALUE_INDEX rather than building a new array.
     */
    private final MTStatus[] PARAM_VALUE_HOLDER = { new MTStatus("", "", "", -1) };
    private final int STATUS_VALUE_INDEX = 0;

    private final UiMetadataProvider uiMetadataProvider;

    boolean shouldMonitorFPGA = true;
    boolean shouldMonitorDSP  = true;
    boolean shouldMonitorCPU  = true;
    boolean shouldMonitorTemperature  = true;
    boolean shouldMonitorCardHwFailureAlarm = true;
    /**
     * When true, the FPGA fan key is read as a string compared with "ALARM_ON" instead of as a
     * boolean; the DSP and CPU fan keys are always read as booleans.
     */
    boolean fanKeyIsAlarm = false;
    /**
     * Latest temperature result, folded into every later health status so that a fan event cannot
     * clear an active overheat.
     */
    private boolean overheating = false;
    /**
     * Last state received for the health unit of work, replayed when overheating clears; until the
     * first such event it is an empty message.
     */
    private RuntimeMessage healthState = new RuntimeMessage();

    /**
     * Any key may be null, which switches off monitoring of that source; the matching
     * shouldMonitor flag is set from it and is checked before name() is called on that key.
     */
    public HealthMonitoringFeature(Function<StateObserver, StateHandler> stateHandler,
            UiMetadataProvider uiMetadataProvider, Key hwFailure, Key fpga, Key dsp, Key cpu, Key temperature) {
        super(stateHandler);

        this.uiMetadataProvider = uiMetadataProvider;

        shouldMonitorFPGA = (null != fpga );
        shouldMonitorDSP		   = (null != dsp);
        shouldMonitorCPU		   = (null != cpu);
        shouldMonitorTemperature   = (null != temperature);
        shouldMonitorCardHwFailureAlarm = (null != hwFailure);

        hardwareFailureAlarm = hwFailure;
        FAN_STATUS_FPGA = fpga;
        FAN_STATUS_DSP   		 = dsp;
        FAN_STATUS_CPU           = cpu;
        FPGA_OVERHEATING = temperature;
    }

    public void setFanKeyIsAlarm(boolean fanKeyIsAlarm) {
        this.fanKeyIsAlarm = fanKeyIsAlarm;
    }

    /**
     * Ownership is taken before interests are registered, so the dashboard entry has already been
     * set when the first event reaches updateDashboard and reads it back.
     */
    public void init() {
        takeOwnerships();
        addInterests();
    }

    private void takeOwnerships() {

        StateHandler stateHandler = getStateHandler();

        RuntimeMessage runtimeMessage = new RuntimeMessage();
        // The dashboard parameter wraps an MTStatusInfo labelled from the UI metadata and backed
        // by PARAM_VALUE_HOLDER.
        MTStatusInfo healthMonitoringStatus = new MTStatusInfo(uiMetadataProvider.getLabel(HealthMonitoringConstants.DASHBOARD.name()), PARAM_VALUE_HOLDER);
        runtimeMessage.addParameter(HealthMonitoringConstants.DASHBOARD.info(), new MTParameter(healthMonitoringStatus, 23, true, 1));

        // Both lists are taken before the initial dashboard value is added below, so each holds
        // only the dashboard entry: infoKeys holds the info key, and keys holds the value key that
        // KeyUtils derives from it.
        List<String> infoKeys = new ArrayList<>(runtimeMessage.getAllParameters().keySet());
        List<String> keys = runtimeMessage.getAllParameters().keySet().stream().map(infoKey -> KeyUtils.getKeyFromInfo(infoKey)).collect(Collectors.toList());

        stateHandler.requestOwnership(Collections.singleton(new UnitOfWork(OWNED_INFOS, infoKeys)), StateHandler.PushStrategyType.FORCE_SET);
        stateHandler.requestOwnership(Collections.singleton(new UnitOfWork(OWNED_VALUES, keys)), StateHandler.PushStrategyType.FORCE_SET);

        // The alarm and its description each get their own single-key unit of work; updateAlarms
        // later writes both in one message.
        stateHandler.requestOwnership(Collections.singleton(new UnitOfWork("Hardware Failure Alarm Value", Collections.singletonList(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE.name()))), StateHandler.PushStrategyType.FORCE_SET);
        stateHandler.requestOwnership(Collections.singleton(new UnitOfWork("Hardware Failure Description Alarm Value", Collections.singletonList(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE_DESCRIPTION.name()))), StateHandler.PushStrategyType.FORCE_SET);

        // Initial status
        runtimeMessage.addParameter(HealthMonitoringConstants.DASHBOARD.name(), 0);
        // The message now carries both the dashboard info parameter and its value 0, so one set
        // publishes both.
        stateHandler.set(runtimeMessage);
    }

    private void addInterests() {
        // Fan and card hardware alarm keys share one unit of work, so a change to any of them
        // triggers a full recomputation. Temperature has its own unit so updated can tell the two
        // apart by id. The health unit is registered even when keyList ends up empty.
        Set<UnitOfWork> interests = new HashSet<>();
        List<String> keyList = new ArrayList<String>();

        if (shouldMonitorFPGA) {
            keyList.add(FAN_STATUS_FPGA.name());
        }
        if (shouldMonitorDSP) {
            keyList.add(FAN_STATUS_DSP.name());
        }
        if (shouldMonitorCPU) {
            keyList.add(FAN_STATUS_CPU.name());
        }
        if (shouldMonitorTemperature) {
            interests.add(new UnitOfWork(TEMPERATURE_STATUS_UNIT_OF_WORK, Arrays.asList(FPGA_OVERHEATING.name())));
        }
        if (hardwareFailureAlarm != null) {
            keyList.add(hardwareFailureAlarm.name());
        }

        interests.add(new UnitOfWork(HEALTH_STATUS_UNIT_OF_WORK, keyList));
        getStateHandler().addInterests(interests);
    }

    @Override
    public void updated(StateChangeEvent event) {
        log.debug("updated - " + event);
        String id = event.getId();
        switch (id) {
            case HEALTH_STATUS_UNIT_OF_WORK:
                updateHealthMonitoringStatusInfo(event.getState());
                break;

            case TEMPERATURE_STATUS_UNIT_OF_WORK:
                // 3 = error, 1 = ok
                int status = event.getState().getParameter(FPGA_OVERHEATING.name()).equals("ALARM_ON") ? 3 : 1;
                // The flag is stored before either branch, so a recomputation in the else branch
                // already sees overheating as false.
                overheating = status == 3;
                // Overheat pushes its own text key and looked-up friendly text straight to the
                // dashboard and alarms, bypassing the fan summary.
                if (status == 3) {
                    final String text = HealthMonitoringConstants.HARDWARE_OVERHEATING;
                    String friendlyText = uiMetadataProvider.getValue(HealthMonitoringConstants.DASHBOARD.name(), text);
                    updateDashboard(text, status, friendlyText);
                    updateAlarms(status, friendlyText);
                }
                else {
                    // When overheating clears, the saved health state is evaluated again, so fan
                    // and card alarms that are still active keep the status at error.
                    updateHealthMonitoringStatusInfo(healthState);
                }
                break;
            default:
                // Any other id is only logged; no state changes.
                log.warn("updated - Unsupported event: " + id);
                break;
        }
    }

    /**
     * Builds the raw status text by joining the alarmed components with " and " in the fixed order
     * FPGA, DSP, CPU, Hardware; the separator goes only before items after the first. For example,
     * FPGA and CPU alarmed gives "FPGA and CPU", which String.format receives with the
     * HARDWARE_FAULT constant itself as the pattern. With no alarms the result is HARDWARE_NORMAL.
     */
    private String getText(boolean fanFpgaAlarm, boolean fanDspAlarm, boolean fanCpuAlarm, boolean overheat) {
        String text = "";
        String and = "";

        StringBuilder sb = new StringBuilder("");

        if (fanFpgaAlarm) {
            sb.append("FPGA");
            and = " and ";
        }
        if (fanDspAlarm) {
            sb.append(and).append("DSP");
            and = " and ";
        }
        if (fanCpuAlarm) {
            sb.append(and).append("CPU");
            and = " and ";
        }
        if (overheat) {
            sb.append(and).append("Hardware");
        }
        if (sb.toString().equals("")) {
            text = HealthMonitoringConstants.HARDWARE_NORMAL;
        }
        else {
            text = String.format(HealthMonitoringConstants.HARDWARE_FAULT,sb.toString());
        }
        return text;
    }

    /**
     * Uses the same joining as getText, but each component name, the separator and the normal and
     * fault patterns come from uiMetadataProvider, with the constant passed as both lookup
     * arguments; the fault pattern returned there receives the joined list through String.format.
     */
    private String getFriendlyText(boolean fanFpgaAlarm, boolean fanDspAlarm, boolean fanCpuAlarm, boolean overheat) {
        String text = "";
        String and = "";

        String fpgaStr = uiMetadataProvider.getValue(HealthMonitoringConstants.FPGA, HealthMonitoringConstants.FPGA);
        String cpuStr = uiMetadataProvider.getValue(HealthMonitoringConstants.CPU, HealthMonitoringConstants.CPU);
        String dspStr = uiMetadataProvider.getValue(HealthMonitoringConstants.DSP, HealthMonitoringConstants.DSP);
        String hwStr = uiMetadataProvider.getValue(HealthMonitoringConstants.HW, HealthMonitoringConstants.HW);

        StringBuilder sb = new StringBuilder("");

        if (fanFpgaAlarm) {
            sb.append(fpgaStr);
            and = uiMetadataProvider.getValue(HealthMonitoringConstants.AND, HealthMonitoringConstants.AND);
        }
        if (fanDspAlarm) {
            sb.append(and).append(dspStr);
            and = uiMetadataProvider.getValue(HealthMonitoringConstants.AND, HealthMonitoringConstants.AND);
        }
        if (fanCpuAlarm) {
            sb.append(and).append(cpuStr);
            and = uiMetadataProvider.getValue(HealthMonitoringConstants.AND, HealthMonitoringConstants.AND);
        }
        if (overheat) {
            sb.append(and).append(hwStr);
        }
        if (sb.toString().equals("")) {
            text = uiMetadataProvider
                    .getValue(HealthMonitoringConstants.HARDWARE_NORMAL, HealthMonitoringConstants.HARDWARE_NORMAL);
        }
        else {
            text = String.format(uiMetadataProvider
                    .getValue(HealthMonitoringConstants.HARDWARE_FAULT, HealthMonitoringConstants.HARDWARE_FAULT),
                    sb.toString());
        }
        return text;
    }

    /**
     * Returns false when FPGA monitoring is off, so FAN_STATUS_FPGA is never dereferenced while it
     * is null.
     */
    private boolean getFanFpgaAlarm(RuntimeMessage state) {
    	if(!shouldMonitorFPGA) {
    		return false;
    	}

        if (fanKeyIsAlarm) {
            return "ALARM_ON".equals(state.getParameter(FAN_STATUS_FPGA.name()));
        }
        else {
            return state.getBooleanParameter(FAN_STATUS_FPGA.name());
        }
    }

    /**
     * Saves the state first so the temperature path can replay it. Status is 1 only when no fan,
     * card hardware or overheat alarm is present, and 3 otherwise. Card hardware failure and
     * overheating are both reported as the single "Hardware" component; for example, an FPGA fan
     * alarm plus overheating gives status 3 and the list "FPGA and Hardware".
     */
    private void updateHealthMonitoringStatusInfo(RuntimeMessage state) {
        healthState = state;
        boolean fanFpgaAlarm = getFanFpgaAlarm(state);
        boolean fanDspAlarm = shouldMonitorDSP ? state.getBooleanParameter(FAN_STATUS_DSP.name()) : false;
        boolean fanCpuAlarm = shouldMonitorCPU ? state.getBooleanParameter(FAN_STATUS_CPU.name()) : false;
        boolean cardHwAlarm = false;

        if(shouldMonitorCardHwFailureAlarm) {
        	cardHwAlarm = "ALARM_ON".equals(state.getParameter(hardwareFailureAlarm.name()));
        }

        // 1 = ok, 3 = error
        int status = !fanFpgaAlarm && !fanDspAlarm && !fanCpuAlarm && !cardHwAlarm && !overheating ? 1 : 3;
        String text = getText(fanFpgaAlarm, fanDspAlarm, fanCpuAlarm, cardHwAlarm || overheating);
        String friendlyText = getFriendlyText(fanFpgaAlarm, fanDspAlarm, fanCpuAlarm, cardHwAlarm || overheating);

        updateDashboard(text, status, friendlyText);
        updateAlarms(status, friendlyText);

    }

    /**
     * Status 1 maps to ALARM_OFF and any other value maps to ALARM_ON. The description is the
     * friendly text with surrounding spaces trimmed, and both alarm keys change in one set.
     */
    private void updateAlarms(int status, String error) {
        RuntimeMessage state = new RuntimeMessage();
        state.addParameter(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE.name(), status == 1 ? "ALARM_OFF" : "ALARM_ON");
        state.addParameter(HealthMonitoringConstants.ALARM_HARDWARE_FAILURE_DESCRIPTION.name(), error.trim());
        getStateHandler().set(state);
    }

    /**
     * Reads the current dashboard parameter back from the state handler, overwrites its single
     * status slot in place, and sets the same MTParameter again. If the stored value is missing or
     * is not an MTParameter holding an MTStatusInfo, nothing is pushed, though the result is still
     * logged.
     */
    private void updateDashboard(String text, int status, String friendlyText) {
        Object dashboard = getStateHandler().get(HealthMonitoringConstants.DASHBOARD.info());
        if (dashboard instanceof MTParameter) {
            MTParameter mtParam = (MTParameter) dashboard;
            Object value = mtParam.getValue();
            if (value instanceof MTStatusInfo) {
                MTStatusInfo healthMonitoringStatus = (MTStatusInfo) value;
                healthMonitoringStatus.status[STATUS_VALUE_INDEX] = new MTStatus(text, status, friendlyText);

                RuntimeMessage stateChange = new RuntimeMessage();
                stateChange.addParameter(HealthMonitoringConstants.DASHBOARD.info(), mtParam);
                getStateHandler().set(stateChange);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("updateDashboard - result, Status: " + (status == 1 ? "OK " : "Error ") + "/" + friendlyText);
        }
    }

    @Override
    public String getInfo() {
        return getClass().getSimpleName();
    }
}
