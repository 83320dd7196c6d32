package com.dordato.ipclibrary.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The camera layer's background threads: es for SDK calls, single_es for calls kept in order. */
public class Global {
    public static final ExecutorService es = Executors.newCachedThreadPool(r -> daemon(r, "ipc-sdk"));
    public static final ExecutorService single_es = Executors.newSingleThreadExecutor(r -> daemon(r, "ipc-sdk-single"));

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
