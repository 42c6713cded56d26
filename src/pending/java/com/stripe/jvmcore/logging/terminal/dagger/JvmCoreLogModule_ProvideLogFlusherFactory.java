/*
 * Builds a LogFlusher from a delay in milliseconds, a log uploader, a log writer and a scheduled
 * executor by calling JvmCoreLogModule.INSTANCE. The factory keeps one provider per input, and
 * get() reads all four before delegating to the static provideLogFlusher. Callers that already
 * hold the values can use that static method directly.
 */
package com.stripe.jvmcore.logging.terminal.dagger;

import com.stripe.jvmcore.logging.terminal.log.LogFlusher;
import com.stripe.jvmcore.logging.terminal.log.LogUploader;
import com.stripe.jvmcore.logwriter.LogWriter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class JvmCoreLogModule_ProvideLogFlusherFactory implements Factory<LogFlusher> {
  /**
   * Yields a boxed Long while provideLogFlusher takes a primitive long; a null value would throw
   * NullPointerException when get() unboxes it.
   */
  private final Provider<Long> delayMsProvider;

  private final Provider<LogUploader> logUploaderProvider;

  private final Provider<LogWriter> logWriterProvider;

  private final Provider<ScheduledExecutorService> executorServiceProvider;

  public JvmCoreLogModule_ProvideLogFlusherFactory(Provider<Long> delayMsProvider,
      Provider<LogUploader> logUploaderProvider, Provider<LogWriter> logWriterProvider,
      Provider<ScheduledExecutorService> executorServiceProvider) {
    this.delayMsProvider = delayMsProvider;
    this.logUploaderProvider = logUploaderProvider;
    this.logWriterProvider = logWriterProvider;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public LogFlusher get() {
    // Providers are queried left to right, delay first. Each call builds through the module
    // afresh, so whether repeated get() calls yield the same flusher depends on the module.
    return provideLogFlusher(delayMsProvider.get(), logUploaderProvider.get(), logWriterProvider.get(), executorServiceProvider.get());
  }

  public static JvmCoreLogModule_ProvideLogFlusherFactory create(
      Provider<Long> delayMsProvider, Provider<LogUploader> logUploaderProvider,
      Provider<LogWriter> logWriterProvider,
      Provider<ScheduledExecutorService> executorServiceProvider) {
    return new JvmCoreLogModule_ProvideLogFlusherFactory(delayMsProvider, logUploaderProvider, logWriterProvider, executorServiceProvider);
  }

  /**
   * delayMs reaches JvmCoreLogModule.INSTANCE unchanged, and the result passes through Preconditions.checkNotNullFromProvides before
   * the cast.
   */
  public static LogFlusher provideLogFlusher(long delayMs, LogUploader logUploader,
      LogWriter logWriter, ScheduledExecutorService executorService) {
    return (LogFlusher) Preconditions.checkNotNullFromProvides(JvmCoreLogModule.INSTANCE.provideLogFlusher(delayMs, logUploader, logWriter, executorService));
  }
}
