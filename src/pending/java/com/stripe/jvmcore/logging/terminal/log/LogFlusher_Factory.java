/*
 * Builds LogFlusher objects from a delay in milliseconds, a LogUploader, a LogWriter and a
 * ScheduledExecutorService, each taken from its own provider. get() reads all four providers in
 * argument order on every call and hands the values to newInstance, which runs the constructor, so
 * this factory never reuses a LogFlusher.
 */
package com.stripe.jvmcore.logging.terminal.log;

import com.stripe.jvmcore.logwriter.LogWriter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class LogFlusher_Factory implements Factory<LogFlusher> {
  private final Provider<Long> delayMsProvider;

  private final Provider<LogUploader> logUploaderProvider;

  private final Provider<LogWriter> logWriterProvider;

  private final Provider<ScheduledExecutorService> executorProvider;

  public LogFlusher_Factory(Provider<Long> delayMsProvider,
      Provider<LogUploader> logUploaderProvider, Provider<LogWriter> logWriterProvider,
      Provider<ScheduledExecutorService> executorProvider) {
    this.delayMsProvider = delayMsProvider;
    this.logUploaderProvider = logUploaderProvider;
    this.logWriterProvider = logWriterProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public LogFlusher get() {
    // delayMsProvider yields a boxed Long that is unboxed to long for newInstance, so a provider
    // returning null makes this call throw NullPointerException.
    return newInstance(delayMsProvider.get(), logUploaderProvider.get(), logWriterProvider.get(), executorProvider.get());
  }

  public static LogFlusher_Factory create(Provider<Long> delayMsProvider,
      Provider<LogUploader> logUploaderProvider, Provider<LogWriter> logWriterProvider,
      Provider<ScheduledExecutorService> executorProvider) {
    return new LogFlusher_Factory(delayMsProvider, logUploaderProvider, logWriterProvider, executorProvider);
  }

  /**
   * Builds a LogFlusher directly from ready values, with no providers involved; the delay is taken
   * as a primitive long here.
   */
  public static LogFlusher newInstance(long delayMs, LogUploader logUploader, LogWriter logWriter,
      ScheduledExecutorService executor) {
    return new LogFlusher(delayMs, logUploader, logWriter, executor);
  }
}
