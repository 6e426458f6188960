package net.talveren.gamelib.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared state of the game library.
 */
public final class Core
{
    /**
     * Runs storage work off the caller's thread, one task at a time and in the order given.
     */
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * No instance can be made from outside, so all use goes through the static members.
     */
    private Core()
    {
    }
}
