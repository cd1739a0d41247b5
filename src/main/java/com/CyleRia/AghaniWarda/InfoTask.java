/*
 * Lets a screen hold any of these tasks under one type and stop it without knowing which kind it
 * is.
 */
package com.CyleRia.AghaniWarda;

/**
 * A running track-info task as a screen holds it: the tag tasks (MetadataLoadTask, StreamFetchTask) and the
 * Shoutcast status task (MetadataFetchTask). A screen cancels it when it goes away or the user cancels
 * dialog 3; AsyncTask's own cancel(boolean) implements it.
 */
interface InfoTask {

    boolean cancel(boolean mayInterruptIfRunning);
}
