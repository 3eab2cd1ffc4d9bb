/*
 * Keeps one lazily created default LogRepository, plus one repository for each contribution name
 * in a concurrent map, and hands out loggers from them. Any getLogger call creates the default
 * repository with a null configuration if none exists yet. register is therefore needed before
 * logging only when a configuration file should apply. Contribution repositories follow the same
 * lazy pattern, and unRegisterContributionConfiguration shuts them down and drops them.
 */
package com.allavan.runtime.core;

import com.allavan.system.logging.LogRepository;
import com.allavan.system.logging.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 跟踪日志记录器工厂，管理默认的日志仓库以及各模块契约的日志仓库。
 * <br>在记录日志之前，可以通过register方法，配置对应的日志仓库的配置文件路径
 *
 */
public class TraceLoggerFactory {

    /**
     * Created on first use by the synchronized getLogRepository and reused after that.
     */
    private static LogRepository repository = null;

    /**
     * 使用指定的配置文件配置日志仓库
     *
     * @param traceLogConfigFileLoaction 配置文件路径
     */
    public static void register(String traceLogConfigFileLoaction) {
        getLogRepository().configure(traceLogConfigFileLoaction);
    }

    /**
     * 关闭日志仓库
     */
    public static void unRegister() {
        // Does nothing if no repository was ever created.
        if (repository != null) {
            repository.shutdown();
        }
    }

    public static synchronized LogRepository getLogRepository() {
        if (repository == null) {
            // Guarded by the method's lock, so concurrent first calls create only one repository.
            repository = LogRepository.create(null);
        }
        return repository;
    }

    /**
     * 根据类型创建日志记录器
     *
     * @param clazz
     * @return
     */
    public static Logger getLogger(Class<?> clazz) {
        return getLogRepository().getLogger(clazz);
    }

    /**
     * 根据名称获取跟踪日志记录器
     *
     * @param loggerName 产生日志的组件名称
     * @return
     */
    public static Logger getLogger(String loggerName) {
        return getLogRepository().getLogger(loggerName);
    }

    //for multi-contribution.
    private static Map<String, LogRepository> contributionLogRepositoryCache
            = new ConcurrentHashMap<String, LogRepository>();

    /**
     * Reuses any repository already held for the name, so configure runs again on that same one.
     */
    public static void registerContributionConfiguration(String contributionName, String resolvedLocation) {
        LogRepository repository = getLogRepository(contributionName);
        repository.configure(resolvedLocation);
        contributionLogRepositoryCache.put(contributionName, repository);
    }

    public static void unRegisterContributionConfiguration(String contributionName) {
        // Removing the entry first means a later lookup for this name builds a new, unconfigured
        // repository.
        LogRepository repository = contributionLogRepositoryCache.remove(contributionName);
        if (repository != null) {
            repository.shutdown();
        }
    }

    /**
     * Synchronized so that two threads asking for a new name do not each create a repository; the
     * concurrent map alone does not stop that check-then-put race.
     */
    private static synchronized LogRepository getLogRepository(String contributionName) {
        LogRepository repository = contributionLogRepositoryCache.get(contributionName);
        if (repository == null) {
            repository = LogRepository.create(null);
            contributionLogRepositoryCache.put(contributionName, repository);
        }
        return repository;
    }

    /**
     * An unknown contribution name gets an unconfigured repository, so loggers are available
     * before registration.
     */
    public static Logger getContributionTraceLogger(String contributionName, String loggerName) {
        return getLogRepository(contributionName).getLogger(loggerName);
    }

    public static Logger getContributionTraceLogger(String contributionName, Class<?> clazz) {
        return getLogRepository(contributionName).getLogger(clazz);
    }

}
