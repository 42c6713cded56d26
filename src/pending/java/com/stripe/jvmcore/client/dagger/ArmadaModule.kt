/*
 * Dagger module that wires the Armada-qualified CrpcClient and the API wrappers built on it. The
 * URL provider reads the environment's Armada URL, and the client joins it with the shared
 * OkHttpClient, request-context provider, log writer and a trace-reporting interceptor.
 * ReaderEventApi, ArmadaApi and AuthenticationApi are each built from that one client.
 */
package com.stripe.jvmcore.client.dagger

import com.stripe.jvmcore.crpcclient.CrpcClient
import com.stripe.jvmcore.crpcclient.CrpcClient.BaseUrlProvider
import com.stripe.jvmcore.crpcclient.CrpcClient.CrpcRequestContextProvider
import com.stripe.jvmcore.crpcclient.CustomCrpcInterceptor
import com.stripe.jvmcore.dagger.Armada
import com.stripe.jvmcore.dagger.ReportTraces
import com.stripe.jvmcore.environment.EnvironmentProvider
import com.stripe.jvmcore.logwriter.LogWriter
import com.stripe.proto.api.armada.ArmadaApi
import com.stripe.proto.event_channel.pub.api.ReaderEventApi
import com.stripe.proto.terminalauth.pub.api.AuthenticationApi
import dagger.Module
import dagger.Provides
import dagger.Reusable
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
object ArmadaModule {
    @Provides
    @Reusable
    fun provideReaderEventApi(
        @Armada
        crpcClient: CrpcClient,
    ): ReaderEventApi {
        // @Reusable lets Dagger cache this wrapper loosely without promising one instance, unlike
        // the @Singleton APIs below.
        return ReaderEventApi(crpcClient)
    }

    @Provides @Singleton
    fun provideArmadaApi(
        @Armada
        crpcClient: CrpcClient,
    ): ArmadaApi {
        return ArmadaApi(crpcClient)
    }

    @Provides
    @Singleton
    @Armada
    fun provideCrpcClient(
        httpClient: OkHttpClient,
        @Armada
        serviceUrlProvider: BaseUrlProvider,
        @Armada
        crpcRequestContextProvider: CrpcRequestContextProvider,
        @ReportTraces
        traceLoggingInterceptor: CustomCrpcInterceptor,
        logWriter: LogWriter,
    ): CrpcClient {
        // Being @Singleton, this client and its interceptor chain are shared by every API this
        // module provides.
        return CrpcClient.Builder(httpClient, serviceUrlProvider, crpcRequestContextProvider, logWriter)
            .addCustomCrpcInterceptor(traceLoggingInterceptor)
            .build()
    }

    @Provides
    @Singleton
    fun provideAuthenticationApi(
        @Armada
        crpcClient: CrpcClient,
    ): AuthenticationApi {
        return AuthenticationApi(crpcClient)
    }

    @Armada
    @Provides
    fun provideServiceUrlProvider(environmentProvider: EnvironmentProvider): BaseUrlProvider {
        // The lambda reads the environment each time it is invoked, not once, so the URL follows
        // later changes to the environment.
        return BaseUrlProvider { environmentProvider.environment.armadaApiUrl }
    }
}
