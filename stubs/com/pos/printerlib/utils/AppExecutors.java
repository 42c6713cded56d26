// Stand-in for the pos printerlib SDK: the background thread that USB writes run on.
package com.pos.printerlib.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();
    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static AppExecutors getInstance() { return INSTANCE; }

    public Executor diskIO() { return diskIO; }
}
