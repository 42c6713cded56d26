/*
 * Produces the DefaultLogInitializer by passing six dependencies (a trace manager, trace and
 * metric loggers, a clock, a Gson instance and a log writer) to JvmCoreLogModule.INSTANCE. The
 * factory form stores one provider per dependency, and get() resolves all six before the module
 * call. The static provideDefaultLogInitializer lets callers skip the providers. The module result
 * is checked for null and cast to DefaultLogInitializer.
 */
package com.stripe.jvmcore.logging.terminal.dagger;

import com.google.gson.Gson;
import com.stripe.jvmcore.logging.terminal.log.DefaultLogInitializer;
import com.stripe.jvmcore.logging.terminal.log.TraceManager;
import com.stripe.jvmcore.loggingmodels.MetricLogger;
import com.stripe.jvmcore.loggingmodels.TraceLogger;
import com.stripe.jvmcore.logwriter.LogWriter;
import com.stripe.jvmcore.time.Clock;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class JvmCoreLogModule_ProvideDefaultLogInitializerFactory implements Factory<DefaultLogInitializer> {
  private final Provider<TraceManager> traceManagerProvider;

  private final Provider<TraceLogger> traceLoggerProvider;

  private final Provider<MetricLogger> metricLoggerProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LogWriter> logWriterProvider;

  /**
   * Only stores the providers; none is called until get(), so building the factory resolves
   * nothing.
   */
  public JvmCoreLogModule_ProvideDefaultLogInitializerFactory(
      Provider<TraceManager> traceManagerProvider, Provider<TraceLogger> traceLoggerProvider,
      Provider<MetricLogger> metricLoggerProvider, Provider<Clock> clockProvider,
      Provider<Gson> gsonProvider, Provider<LogWriter> logWriterProvider) {
    this.traceManagerProvider = traceManagerProvider;
    this.traceLoggerProvider = traceLoggerProvider;
    this.metricLoggerProvider = metricLoggerProvider;
    this.clockProvider = clockProvider;
    this.gsonProvider = gsonProvider;
    this.logWriterProvider = logWriterProvider;
  }

  @Override
  public DefaultLogInitializer get() {
    // All six providers are queried left to right on each call, with no caching here, so whether
    // the initializer or its parts are shared depends on the providers and the module.
    return provideDefaultLogInitializer(traceManagerProvider.get(), traceLoggerProvider.get(), metricLoggerProvider.get(), clockProvider.get(), gsonProvider.get(), logWriterProvider.get());
  }

  public static JvmCoreLogModule_ProvideDefaultLogInitializerFactory create(
      Provider<TraceManager> traceManagerProvider, Provider<TraceLogger> traceLoggerProvider,
      Provider<MetricLogger> metricLoggerProvider, Provider<Clock> clockProvider,
      Provider<Gson> gsonProvider, Provider<LogWriter> logWriterProvider) {
    return new JvmCoreLogModule_ProvideDefaultLogInitializerFactory(traceManagerProvider, traceLoggerProvider, metricLoggerProvider, clockProvider, gsonProvider, logWriterProvider);
  }

  /**
   * The module is reached through its static INSTANCE object, so no module parameter is needed; a
   * null result from it triggers checkNotNullFromProvides.
   */
  public static DefaultLogInitializer provideDefaultLogInitializer(TraceManager traceManager,
      TraceLogger traceLogger, MetricLogger metricLogger, Clock clock, Gson gson,
      LogWriter logWriter) {
    return (DefaultLogInitializer) Preconditions.checkNotNullFromProvides(JvmCoreLogModule.INSTANCE.provideDefaultLogInitializer(traceManager, traceLogger, metricLogger, clock, gson, logWriter));
  }
}
