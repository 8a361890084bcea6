/*
 * Gathers client metrics of three kinds and sends them in batches to an eventing service. Callers
 * add execution timings, counters and log-report events; each is keyed by a dotted name built from
 * a prefix of service, SDK version and org/client/user ids. Timings are kept as per-name sample
 * buffers and summarized at flush time, counters are summed per name, and log events are queued
 * without duplicates; timings and counters also go to a JMX manager. Once init has been given an
 * executor, a task drains the three buffers at a fixed delay and posts them; destroy stops that
 * task, flushes once and clears everything.
 */
package com.cisco.thunderhead.metrics;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.eventing.EventBean;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientMetricsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientMetricsManager.class);

    /**
     * Lazily created singleton. The buffers below are static, so they outlive any one instance and
     * are shared by all.
     */
    private static ClientMetricsManager instance = null;
    /**
     * Per-name timing samples gathered since the last flush; each flush turns them into summary
     * beans and empties the map.
     */
    private static Map<String, DescriptiveStatistics> executions = new ConcurrentHashMap<>();
    private static Map<String, EventBean> counterEventBeanMap = new ConcurrentHashMap<>();
    /**
     * Log-report events waiting for the next flush; unlike the two maps this belongs to the
     * instance.
     */
    Queue<EventBean> logReportingEventBeanList = new ConcurrentLinkedQueue<>();
    /**
     * Delay before the first scheduled flush; only the package-private init overload changes it.
     */
    private static long startExecutorTimeInMs = 2000;
    private static volatile boolean initialized = false;
    private static long processMetricsQueueIntervalInMs = ClientMetricsConstants.DEFAULT_CLIENT_METRICS_FLUSH_INTERVAL_IN_MILLISECONDS;
    /**
     * Version segment of the metric prefix; setSdkVersion turns "2.0.1" into "v2_0_1".
     */
    private static String sdkVersion = "v1_0";
    private Credentials credentials = null;
    private CSJmxServiceManager csJmxServiceManger = null;

    /**
     * Values rejected because a buffer was full, summed across threads and read and reset on each
     * flush.
     */
    private static AtomicLong metricsDropped = new AtomicLong(0);

    private ScheduledExecutorService executorService = null;
    private RESTClient eventingClient = null;
    private ScheduledFuture future;

    private ClientMetricsManager() {
        initCSJmxServiceManager();
    }

    public static synchronized ClientMetricsManager getInstance() {
        if (instance == null) {
            instance = new ClientMetricsManager();
        }
        return instance;
    }

    /**
     * Only drops the singleton reference: the scheduled task, the static buffers and the
     * initialized flag are left untouched; destroy is what stops and clears them.
     */
    public static void destroyInstance() {
        instance = null;
    }

    /**
     * Replaces every literal dot with an underscore, so "timeout.read" becomes
     * "error.timeout_read" and stays one segment of a dotted name.
     */
    private synchronized String getErrorName(String errorType) {
        return "error." + errorType.replaceAll("\\.", "_");
    }

    /**
     * Routes a bean to its buffer by type and returns false for a null bean or an unknown type. It
     * locks the same monitor as the create*ProcessingList methods, so no value can slip in between
     * a buffer being copied and being cleared.
     */
    public synchronized boolean addMetricEventBeanToQueue(EventBean eventBean) {
        if (eventBean == null) {
            LOGGER.error(ExceptionUtils.getStackTrace(new Exception("passed a null eventBean when calling addMetricEventBeanToQueue")));
            return false;
        }

        if (eventBean.getType().equals(ClientMetricsConstants.LOGGER_TYPE)) {
            addEventBeanToLogReportingList(eventBean);
            return true;
        } else if (eventBean.getType().equals(ClientMetricsConstants.EXECUTION_TYPE)) {
            addEventBeanToExecutionList(eventBean);
            return true;
        } else if (eventBean.getType().equals(ClientMetricsConstants.COUNTER_TYPE)) {
            addEventBeanToCounterList(eventBean);
            return true;
        }

        return false;
    }

    /**
     * The JMX key is just "type.operationName", while the queued bean's name also carries the
     * prefix and the upper-cased type.
     */
    public void addExecutionMetric(String operationName, String type, Long operationTotalTimeMs, String serviceName, UserAuthInfo userAuthInfo) {
        EventBean createMetricBeanExecution = getMetricEventBean(type, operationName, operationTotalTimeMs, ClientMetricsConstants.EXECUTION_TYPE, serviceName, userAuthInfo);
        csJmxServiceManger.addStatsValues(StringUtils.join(new String[]{type, operationName}, "."), operationTotalTimeMs);
        addMetricEventBeanToQueue(createMetricBeanExecution);
    }

    public void addLogReporting(String operationName, String type, String errorName, String logMsg, String serviceName, UserAuthInfo authInfo) {
        EventBean createLogReportingBean = getLogEventBean(type, operationName, ClientMetricsConstants.LOGGER_TYPE, errorName, logMsg, serviceName, authInfo);
        addMetricEventBeanToQueue(createLogReportingBean);
    }

    public void addCounterMetric(String operationName, String type, String serviceName, UserAuthInfo userAuthInfo) {
        // Each call counts a single occurrence; the counter buffer adds these up until the next
        // flush.
        EventBean createMetricBeanCounter = getMetricEventBean(type, operationName, 1, ClientMetricsConstants.COUNTER_TYPE, serviceName, userAuthInfo);
        csJmxServiceManger.addCount(StringUtils.join(new String[]{type, operationName}, "."), 1);
        addMetricEventBeanToQueue(createMetricBeanCounter);
    }

    public void addErrorCounterMetric(String operationName, String type, String errorType, String serviceName, UserAuthInfo authInfo) {
        // The error segment is appended after the operation name, both in the bean name and in the
        // JMX key.
        EventBean createMetricBeanCounter = getErrorMetricEventBean(type, operationName, 1, getErrorName(errorType), ClientMetricsConstants.COUNTER_TYPE, serviceName, authInfo);
        csJmxServiceManger.addCount(StringUtils.join(new String[]{type, operationName, getErrorName(errorType)}, "."), 1);
        addMetricEventBeanToQueue(createMetricBeanCounter);
    }

    private synchronized void setSdkVersion(String version) {
        LOGGER.info("Setting SDK version: " + version);
        if (version != null) {
            sdkVersion = "v" + version.replaceAll("\\.", "_");
        }
    }

    /**
     * Builds "prefix.OBJECT.shortName" with dots in the object name turned into underscores, so
     * prefix P, object "pod.api" and short name "create" give "P.POD_API.create". When the prefix
     * is empty the name starts with a dot.
     */
    private EventBean getMetricEventBean(String objectName, String shortName, long value, String metricType, String serviceName,
                                         UserAuthInfo authInfo) {
        return new EventBean(StringUtils.join(new String[]{getMetricPrefixName(serviceName, authInfo), objectName.replaceAll("\\.", "_").toUpperCase(), shortName}, "."),
                metricType, value);
    }

    /**
     * Unlike getMetricEventBean, the object name is only upper-cased here, so dots in it stay as
     * separators.
     */
    private EventBean getLogEventBean(String objectName, String shortName, String type, String error, String logMsg, String serviceName, UserAuthInfo authInfo) {
        return new EventBean(StringUtils.join(new String[]{getMetricPrefixName(serviceName, authInfo), objectName.toUpperCase(), shortName, error}, "."),
                type, logMsg);
    }

    private EventBean getErrorMetricEventBean(String objectName, String shortName, long value, String error, String metricType, String serviceName,
                                              UserAuthInfo authInfo) {
        return new EventBean(StringUtils.join(new String[]{getMetricPrefixName(serviceName, authInfo), objectName.toUpperCase(), shortName, error}, "."),
                metricType, value);
    }

    /**
     * The first value for a name creates its buffer; later values are added until the buffer holds
     * DEFAULT_CLIENT_METRICS_QUEUE_MAX_SIZE samples, after which they are only counted as dropped.
     * The get-then-put depends on the caller holding the lock.
     */
    private void addEventBeanToExecutionList(EventBean eventBean) {
        DescriptiveStatistics statsBuffer = executions.get(eventBean.getName());
        if (statsBuffer == null) {
            statsBuffer = new DescriptiveStatistics();
            statsBuffer.addValue(eventBean.getValue());

            executions.put(eventBean.getName(), statsBuffer);
        } else if (statsBuffer.getN() < ClientMetricsConstants.DEFAULT_CLIENT_METRICS_QUEUE_MAX_SIZE) {
            statsBuffer.addValue(eventBean.getValue());
        } else {
            metricsDropped.incrementAndGet();
        }
    }

    /**
     * The first bean for a name is stored as is and later beans add their value to it, so three
     * calls with value 1 leave one bean worth 3.
     */
    private void addEventBeanToCounterList(EventBean eventBean) {
        EventBean bean = counterEventBeanMap.get(eventBean.getName());
        if (bean != null) {
            bean.setValue(bean.getValue() + eventBean.getValue());
        } else {
            counterEventBeanMap.put(eventBean.getName(), eventBean);
        }
    }

    /**
     * The queue is capped at DEFAULT_CLIENT_LOGGER_QUEUE_MAX_SIZE; a bean equal to one already
     * queued is silently skipped and is not counted as dropped.
     */
    private void addEventBeanToLogReportingList(EventBean eventBean) {
        if (logReportingEventBeanList.size() < ClientMetricsConstants.DEFAULT_CLIENT_LOGGER_QUEUE_MAX_SIZE) {
            if (!logReportingEventBeanList.contains(eventBean)) {
                logReportingEventBeanList.add(eventBean);
            }
        } else {
            metricsDropped.incrementAndGet();
        }
    }

    private void logMetricDroppedCounter() {
        // Read and reset in one step, so drops counted meanwhile are kept for the next report.
        long dropped = metricsDropped.getAndSet(0);
        if (dropped > 0) {
            LOGGER.warn("The client metric queue size (10000) was too small for the load that occurred during the last interval (" +
                    processMetricsQueueIntervalInMs + " ms). " +
                    "As a result " + dropped + " metric changes were dropped.");
        }
    }

    /**
     * Copies the summed counters and empties the map under the lock, so each flush sends every
     * delta exactly once.
     */
    private synchronized List<EventBean> createCounterProcessingList() {
        List<EventBean> processingCounterBeanList = Collections
                .synchronizedList(new ArrayList<EventBean>(counterEventBeanMap.size()));
        processingCounterBeanList.addAll(counterEventBeanMap.values());
        counterEventBeanMap.clear();
        return processingCounterBeanList;
    }

    private synchronized List<EventBean> createLogReportingProcessingList() {
        List<EventBean> processingLogReportingBeanList = Collections
                .synchronizedList(new ArrayList<EventBean>(logReportingEventBeanList.size()));
        processingLogReportingBeanList.addAll(logReportingEventBeanList);
        LOGGER.debug("logReportingEventBeanList size= " + logReportingEventBeanList.size());
        logReportingEventBeanList.clear();
        return processingLogReportingBeanList;
    }

    /**
     * Each name with samples becomes six beans, suffixed MIN, MAX, AVG, STDDEV, MEDIAN and NINETY,
     * with values cast down to long. For samples 10, 20 and 30 that gives 10, 30, 20, 10 (sample
     * standard deviation), 20 and 30. The map is then cleared, so each interval's statistics start
     * fresh.
     */
    private synchronized List<EventBean> createExecutionProcessingList() {
        List<EventBean> metrics = new ArrayList<EventBean>();
        for (Map.Entry<String, DescriptiveStatistics> metric : executions.entrySet()) {
            if (metric.getValue().getN() > 0) {
                metrics.add(new EventBean((metric.getKey() + "." + ClientMetricsConstants.MIN), ClientMetricsConstants.EXECUTION_TYPE, (long) metric.getValue().getMin()));
                metrics.add(new EventBean((metric.getKey() + "." + ClientMetricsConstants.MAX), ClientMetricsConstants.EXECUTION_TYPE, (long) metric.getValue().getMax()));
                metrics.add(new EventBean((metric.getKey() + "." + ClientMetricsConstants.AVG), ClientMetricsConstants.EXECUTION_TYPE, (long) metric.getValue().getMean()));
                metrics.add(new EventBean((metric.getKey() + "." + ClientMetricsConstants.STDDEV), ClientMetricsConstants.EXECUTION_TYPE, (long) metric.getValue().getStandardDeviation()));
                metrics.add(new EventBean((metric.getKey() + "." + ClientMetricsConstants.MEDIAN), ClientMetricsConstants.EXECUTION_TYPE, (long) metric.getValue().getPercentile(50)));
                metrics.add(new EventBean((metric.getKey() + "." + ClientMetricsConstants.NINETY), ClientMetricsConstants.EXECUTION_TYPE, (long) metric.getValue().getPercentile(90)));
            }
        }
        List<EventBean> processingExecutionBeanList = Collections
                .synchronizedList(new ArrayList<EventBean>(metrics.size()));
        processingExecutionBeanList.addAll(metrics);
        LOGGER.debug("processingExecutionBeanList metrics size= " + metrics.size());
        LOGGER.debug("processingExecutionBeanList size= " + processingExecutionBeanList.size());
        executions.clear();
        return processingExecutionBeanList;
    }

    /**
     * A null version or null credentials leaves the earlier value in place.
     */
    public synchronized void setInitData(final String sdkVersion, final Credentials clientCredentials) {
        setSdkVersion(sdkVersion);
        if (clientCredentials != null) {
            this.credentials = clientCredentials;
        }
    }

    /**
     * Sets the start delay and the flush interval only while not yet initialized, so an instance
     * that is already running keeps its schedule.
     */
    synchronized boolean init(RESTClient eventingClient, ScheduledExecutorService executorService, long delayInterval, long processInterval) {
        if (!initialized) {
            setStartExecutorTimeInMs(delayInterval);
            setProcessMetricsQueueIntervalInMs(processInterval);
            return init(eventingClient, executorService);
        } else {
            LOGGER.warn("Already initialized");
        }
        return false;
    }

    /**
     * With a null executor, the manager is still marked initialized and keeps the client, but
     * nothing is scheduled and buffers are only sent by destroy. A fixed delay means each run
     * starts one interval after the previous one ends, so slow posts never overlap.
     */
    public synchronized boolean init(RESTClient eventingClient, ScheduledExecutorService executorService) {
        if (!initialized) {
            initialized = true;
            this.eventingClient = eventingClient;

            if (executorService != null) {
                this.executorService = executorService;
                future = this.executorService.scheduleWithFixedDelay(new ProcessRawEventBeans(), startExecutorTimeInMs,
                        processMetricsQueueIntervalInMs, TimeUnit.MILLISECONDS);
            }
            return true;
        } else {
            LOGGER.warn("Already initialized");
        }
        return false;
    }

    /**
     * The service defaults to "java-api" when blank. With an org UUID in the auth info, the prefix
     * reads
     * "clientmetrics.context-service-sdk-extension.0.<service>.<version>.<org>.<clientId>.<user>";
     * the client id still comes from credentials, so setInitData must have supplied them first.
     * Otherwise credentials supply org, client and CIS UUID, and with neither the prefix is empty.
     */
    private String getMetricPrefixName(String serviceName, UserAuthInfo userAuthInfo) {
        String service = "java-api";
        String prefix = "";

        if (StringUtils.isNotBlank(serviceName)) {
            service = serviceName;
        }

        if (userAuthInfo != null && userAuthInfo.getOrgUUID() != null) {
            prefix = StringUtils.join(new String[]{
                            "clientmetrics",
                            "context-service-sdk-extension",
                            "0",
                            service,
                            sdkVersion,
                            userAuthInfo.getOrgUUID(),
                            credentials.getClientId(),
                            userAuthInfo.getUserUUID()
                    },
                    ".");
        } else if (credentials != null) {
            prefix = StringUtils.join(new String[]{
                            "clientmetrics",
                            "context-service-sdk-extension",
                            "0",
                            service,
                            sdkVersion,
                            credentials.getOrgId(),
                            credentials.getClientId(),
                            credentials.getCisUuid()
                    },
                    ".");
        }

        return prefix;

    }

    /**
     * Returns the live static map, not a copy; whatever a caller changes in it changes the next
     * flush.
     */
    public Map<String, DescriptiveStatistics> getExecutionEventBeanList() {
        return executions;
    }

    public Map<String, EventBean> getCounterEventBeanMap() {
        return counterEventBeanMap;
    }

    public Queue<EventBean> getLogReportingEventBeanMap() {
        return logReportingEventBeanList;
    }

    /**
     * With no eventing client it returns without draining, so the buffers keep filling up to their
     * caps. Each buffer is snapshotted and cleared before any post, so if a post throws, the lists
     * after it in that round are neither sent nor put back. Each response is closed right after
     * the post.
     */
    private void handleEventBeanQueue() {
        try {
            if (eventingClient == null) {
                LOGGER.info("Eventing client is null. handleEventBeanQueue is not processed");
                return;
            }
            // The drop count is logged first, so it covers what was lost before this snapshot.
            logMetricDroppedCounter();
            List<EventBean> processingExecutionBeanList = createExecutionProcessingList();
            List<EventBean> processingCounterBeanList = createCounterProcessingList();
            List<EventBean> processingLogReportingBeanList = createLogReportingProcessingList();

            if (CollectionUtils.isNotEmpty(processingLogReportingBeanList)) {
                eventingClient.create("/eventing/eventing/v1/setLogEvents", processingLogReportingBeanList).close();
            }

            if (CollectionUtils.isNotEmpty(processingExecutionBeanList)) {
                eventingClient.create("/eventing/eventing/v1/setEvents", processingExecutionBeanList).close();
            }

            if (CollectionUtils.isNotEmpty(processingCounterBeanList)) {
                eventingClient.create("/eventing/eventing/v1/deltaEvents", processingCounterBeanList).close();
            }

        } catch (RestApiException e) {
            LOGGER.error(ExceptionUtils.getStackTrace(e));
            LOGGER.error("Eventing request failed to post to Eventing API with Exception e=" + e.getMessage());
        } catch (UniformInterfaceException e) {
            LOGGER.error(ExceptionUtils.getStackTrace(e));
            LOGGER.error("Eventing request failed with UniformInterfaceException e=" + e.getMessage());
        } catch (Exception e) {
            LOGGER.error(ExceptionUtils.getStackTrace(e));
            LOGGER.error("Eventing request failed with Exception e=" + e.getMessage());
        }
    }

    /**
     * Cancelling with interruption may cut short a flush already running on the executor; the
     * synchronous flush below then sends what is buffered.
     */
    public synchronized void destroy() {

        if (future != null) {
            future.cancel(true);
        }

        // It is essential that we flush the metric queue
        // as part of the destroy
        LOGGER.info("Flushing metrics on destroy");
        handleEventBeanQueue();

        // Clear out all maps
        executions.clear();
        counterEventBeanMap.clear();
        logReportingEventBeanList.clear();
        executorService = null;
        initialized = false;

        if (csJmxServiceManger != null) {
            csJmxServiceManger.destroy();
            csJmxServiceManger = null;
        }
    }

    /**
     * Catches everything because a scheduled task whose run throws is not run again by the
     * executor, which would stop all later flushes.
     */
    private class ProcessRawEventBeans implements Runnable {
        @Override
        public void run() {
            try {
                ClientMetricsManager.this.handleEventBeanQueue();

            } catch (Exception e) {
                LOGGER.error(ExceptionUtils.getStackTrace(e));
                LOGGER.error("ClientMetricsManager handleEventBeanQueue operation failed, e=" + e.getMessage());
            }
        }
    }

    /**
     * Records one operation as both a timing sample and a count; any failure is logged and
     * swallowed so metrics never break the calling operation.
     */
    public void addMetricEventBeanToQueue(String operationName, String type, long operationalTimeInMs, String serviceName,
                                          UserAuthInfo authInfo) {
        try {
            addExecutionMetric(operationName, type, operationalTimeInMs, serviceName, authInfo);
            addCounterMetric(operationName, type, serviceName, authInfo);
        } catch (Exception e) {
            LOGGER.error("The Client Metric wasn't able to be added to the queue", e);
        }
    }

    /**
     * Wall-clock milliseconds elapsed since the given start time taken from
     * System.currentTimeMillis.
     */
    public long operationTotalTime(long operationStartTime) {
        return System.currentTimeMillis() - operationStartTime;
    }

    private void setProcessMetricsQueueIntervalInMs(long intervalInMs) {
        processMetricsQueueIntervalInMs = intervalInMs;
    }

    private void setStartExecutorTimeInMs(long intervalInMs) {
        startExecutorTimeInMs = intervalInMs;
    }

    /**
     * Creates and starts the JMX manager only once; the constructor calls it and destroy sets the
     * field back to null.
     */
    protected void initCSJmxServiceManager() {
        if (csJmxServiceManger == null) {
            LOGGER.info("Initializing JMX Service.");
            csJmxServiceManger = new CSJmxServiceManager();
            csJmxServiceManger.init();
        }
    }
}
