/*
 * Keeps two process-wide switches for diagnostics and SQL display, and init2 replaces the active
 * Log4j 2 setup with one built in code. That setup sends each event to a console appender, to
 * logs/rolling.log at INFO or above, and to logs/diagnose.log only when the event carries the
 * DIAGNOSE marker that MARKER_DIAG exposes. The flags are plain statics read and written through
 * the getters and setters, and init2 also turns the diagnose flag on.
 */
package com.gartalix.diagnose;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.FilterComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class Log4jUtil {
    /**
     * Its name must match the marker attribute of the MarkerFilter in init2; an event logged with
     * this marker passes that filter, and that filter denies any other event.
     */
    public static final Marker MARKER_DIAG = MarkerFactory.getMarker("DIAGNOSE");
    private static boolean bDiagnoseEnable = false;
    private static boolean bShowSql = false;
    public static boolean isDiagnoseEnable(){
       return bDiagnoseEnable;
    }

    public static void enableDiagnose(boolean bOpen){
        bDiagnoseEnable = bOpen;
    }

    public static boolean isShowSql(){
       return bShowSql;
    }
    public static void setShowSql(boolean showSql){
         bShowSql = showSql;
    }
    public static void getPid(){

    }
    /**
     * Builds a complete configuration and installs it with Configurator.reconfigure, so the
     * previous appenders are dropped; calling it again rebuilds the same setup.
     */
    public static void init2(){
        bDiagnoseEnable = true;
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.setStatusLevel(Level.INFO)
                .setConfigurationName("RollingBuilder");
        // One layout instance is added to all three appenders; %pid gives the process id, %c{2}
        // the last two parts of the logger name and %M the calling method.
        LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout")
                .addAttribute("pattern", "%d %-5level #%pid[%t] %c{2}..%M - %msg%n%throwable");
        AppenderComponentBuilder appenderBuilder = builder
                .newAppender("Stdout", "CONSOLE")
                .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);
        appenderBuilder.add(layoutBuilder);
        builder.add(appenderBuilder);

        // Rolls a file at midnight by the cron schedule or once it reaches 100M, whichever comes
        // first; both file appenders share this policy.
        ComponentBuilder triggeringPolicy = builder.newComponent("Policies")
                .addComponent(builder.newComponent("CronTriggeringPolicy").addAttribute("schedule", "0 0 0 * * ?"))
                .addComponent(builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", "100M"));

        // Lets INFO and more severe events into rolling.log and denies all others. As for
        // diagnose.log below, the %i counter keeps a second size rollover on one day from
        // overwriting the first archive.
        FilterComponentBuilder filterBuilder = builder.newFilter("ThresholdFilter", Filter.Result.ACCEPT, Filter.Result.DENY)
                .addAttribute("level", Level.INFO );
        appenderBuilder = builder.newAppender("rolling", "RollingFile")
                .addAttribute("fileName", "logs/rolling.log")
                .addAttribute("filePattern", "logs/archive/rolling-%d{MM-dd-yy}_%i.log.gz")
                .addAttribute("immediateFlush", "true").add(layoutBuilder)
                .add(filterBuilder).addComponent(triggeringPolicy);
        builder.add(appenderBuilder);

        FilterComponentBuilder markFilterBuilder = builder.newFilter("MarkerFilter", Filter.Result.ACCEPT, Filter.Result.DENY)
                .addAttribute("marker", "DIAGNOSE");
        appenderBuilder = builder.newAppender("diagnoseRoll", "RollingRandomAccessFile")
                .addAttribute("fileName", "logs/diagnose.log")
                .addAttribute("filePattern", "logs/archive/diagnose-%d{yyyy-MM-dd}_%i.log.gz")
                .add(layoutBuilder)
                .add(markFilterBuilder)
                .addComponent(triggeringPolicy);
        builder.add(appenderBuilder);

        // The console appender has no filter, so it gets every event that passes the root logger's
        // level.
        builder.add(builder.newRootLogger(Level.DEBUG)
                .add(builder.newAppenderRef("rolling"))
                .add(builder.newAppenderRef("diagnoseRoll"))
                .add(builder.newAppenderRef("Stdout")));
        Configuration conf = builder.build();
        Configurator.reconfigure(conf);
        // Must follow reconfigure: the built configuration sets the root to DEBUG and this call
        // raises it to INFO, so DEBUG events, DIAGNOSE-marked ones included, never reach any
        // appender.
        Configurator.setRootLevel(Level.INFO);
        System.out.println("log4j initialized.");
    }

}
