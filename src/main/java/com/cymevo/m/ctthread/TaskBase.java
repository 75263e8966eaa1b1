package com.cymevo.m.ctthread;

/**
 * A piece of work run by ThreadManager off the main thread.
 */
public abstract class TaskBase implements Runnable {
}
