package com.qiyukf.unicorn.util;

/**
 * Background work on a thread of the given name.
 */
public abstract class NamedAsyncTask<Params, Progress, Result> {

    private final String name;

    public NamedAsyncTask(String name) {
        this.name = name;
    }

    protected abstract Result doInBackground(Params[] params);

    @SafeVarargs
    public final void execute(final Params... params) {
        // Starts a new thread on every call. The result is dropped and nothing runs on the main
        // thread.
        new Thread(() -> doInBackground(params), name).start();
    }
}
