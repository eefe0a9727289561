package com.gartalix.diagnose;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DiagnoseTest {

    @Test
    void diagnoseMarkedLogsLandInDiagnoseLog() throws Exception {
        Path logs = new File("logs").toPath();
        try {
            Log4jUtil.init2();
            assertTrue(Log4jUtil.isDiagnoseEnable());
            Logger logger = LoggerFactory.getLogger(DiagnoseTest.class);
            logger.info(Log4jUtil.MARKER_DIAG, "marked line");
            logger.info("plain line");
            String text = Files.readString(logs.resolve("diagnose.log"));
            assertTrue(text.contains("marked line"));
            assertFalse(text.contains("plain line"));
        } finally {
            try (Stream<Path> walk = Files.walk(logs)) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test
    void profilingSwitchAndMetricsJson() {
        ProfilingUtil.enableProfiling(true);
        assertTrue(ProfilingUtil.isProfilingEnabled());
        ProfilingUtil.enableProfiling(false);
        assertFalse(ProfilingUtil.isProfilingEnabled());

        GlobalMetrics.Current = new GlobalMetrics();
        GlobalMetrics.Current.getnTaskStartCalled().incrementAndGet();
        GlobalMetrics.Current.getnTaskStartCalled().incrementAndGet();
        GlobalMetrics.Current.getnMgPoolCreated().incrementAndGet();
        String json = GlobalMetrics.getCurrentJson().replaceAll("\\s", "");
        assertTrue(json.contains("\"nTaskStartCalled\":2"), json);
        assertTrue(json.contains("\"nMgPoolCreated\":1"), json);
        assertTrue(json.contains("\"nGridTimeoutTimes\":0"), json);
    }
}
