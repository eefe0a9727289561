/*
 * Tests Log4jUtil's diagnose logging, in which only lines marked MARKER_DIAG reach
 * logs/diagnose.log, and size rollovers of the "rolling" appender into compressed archives. It
 * also tests the ProfilingUtil switch and the JSON of GlobalMetrics counters. The logs directory
 * is deleted afterwards, even on failure.
 */
package com.gartalix.diagnose;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DiagnoseTest {

    @Test
    void diagnoseMarkedLogsLandInDiagnoseLog() throws Exception {
        Path logs = new File("logs").toPath();
        try {
            // init2 must set up the configuration before the logger is used.
            Log4jUtil.init2();
            assertTrue(Log4jUtil.isDiagnoseEnable());
            Logger logger = LoggerFactory.getLogger(DiagnoseTest.class);
            logger.info(Log4jUtil.MARKER_DIAG, "marked line");
            logger.info("plain line");
            String text = Files.readString(logs.resolve("diagnose.log"));
            assertTrue(text.contains("marked line"));
            assertFalse(text.contains("plain line"));

            // two size rollovers on one day keep two archives
            RollingFileAppender rolling = LoggerContext.getContext(false).getConfiguration().getAppender("rolling");
            for (int i = 0; i < 2; i++) {
                logger.info("line before rollover " + i);
                rolling.getManager().rollover();
            }
            File archive = logs.resolve("archive").toFile();
            // the archives are compressed on another thread, as .log until the .log.gz is written
            for (int i = 0; i < 100 && Stream.of(archive.list()).anyMatch(n -> n.endsWith(".log")); i++) {
                Thread.sleep(50);
            }
            assertEquals(2, archive.list((d, n) -> n.startsWith("rolling-")).length);
        } finally {
            try (Stream<Path> walk = Files.walk(logs)) {
                // Reverse order deletes files before their directories.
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

        // A fresh GlobalMetrics starts every counter at 0, so nGridTimeoutTimes must read 0.
        GlobalMetrics.Current = new GlobalMetrics();
        GlobalMetrics.Current.getnTaskStartCalled().incrementAndGet();
        GlobalMetrics.Current.getnTaskStartCalled().incrementAndGet();
        GlobalMetrics.Current.getnMgPoolCreated().incrementAndGet();
        // Stripping whitespace lets pretty-printed JSON match the compact fragments.
        String json = GlobalMetrics.getCurrentJson().replaceAll("\\s", "");
        assertTrue(json.contains("\"nTaskStartCalled\":2"), json);
        assertTrue(json.contains("\"nMgPoolCreated\":1"), json);
        assertTrue(json.contains("\"nGridTimeoutTimes\":0"), json);
    }
}
