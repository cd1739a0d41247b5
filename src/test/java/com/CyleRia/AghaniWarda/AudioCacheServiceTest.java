/*
 * Drives AudioCacheService through its intent actions against a local HTTP server on a free port,
 * then checks cache state, files on disk and the broadcasts sent. Each test calls onStartCommand
 * directly, runs the worker service that the call started on the test thread through runStarted,
 * and idles the main looper so posted results apply. The server serves a normal audio file, the
 * same bytes labelled as HTML, and a slow file whose second half waits for the release latch,
 * which lets one test cancel in the middle of a transfer.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** AudioCacheService's intents, with files served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	/**
	 * Prefix shared by action, extra and broadcast names; callers append the rest, as in X +
	 * "AudioCache.action.DOWNLOAD".
	 */
	private static final String X = "com.CyleRia.AghaniWarda.";
	/**
	 * Body of every response; its 20000 bytes split evenly into two halves of 10000 for the slow
	 * handler.
	 */
	private static final byte[] AUDIO = new byte[20000];

	/**
	 * Holds back the slow handler's second half; counted down by the cancel test and again in
	 * tearDown so no server thread stays blocked.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private Application app;
	private HttpServer server;
	private String base;
	private AudioCacheService service;

	@Before
	public void setUp( ) throws IOException
	{
		app = RuntimeEnvironment.getApplication();
		// Port 0 asks the system for any free port, which is read back below into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.mp3", exchange -> send(exchange, "audio/mpeg", false));
		server.createContext("/page.mp3", exchange -> send(exchange, "text/html; charset=UTF-8", false));
		server.createContext("/slow.mp3", exchange -> send(exchange, "audio/mpeg", true));
		// A pooled executor keeps a blocked slow response from stopping the server answering other
		// requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Created but never bound; every command reaches it through a direct onStartCommand call.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown( )
	{
		// Releases any slow response still waiting before the server is stopped.
		release.countDown();
		server.stop(0);
	}

	/** Sends AUDIO; a slow response sends half, then the rest once released. */
	private void send( HttpExchange exchange, String type, boolean slow ) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		// The full length is declared even for the slow response, so the client sees one
		// 20000-byte body arriving in two parts.
		exchange.sendResponseHeaders(200, AUDIO.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(AUDIO, 0, AUDIO.length / 2);
			out.flush();
			// Waits at most ten seconds; if the latch is never released, the rest is sent anyway.
			if (slow) release.await(10, TimeUnit.SECONDS);
			out.write(AUDIO, AUDIO.length / 2, AUDIO.length - AUDIO.length / 2);
		}
		catch (InterruptedException e)
		{
			// Wrapped because IOException is the only checked exception the handler lambda may
			// throw.
			throw new IOException(e);
		}
	}

	private void command( AudioCacheService target, String action, String extra, String value )
	{
		// Builds one command intent with a single string extra; for example, DOWNLOAD with
		// FROM_URI carries the address to fetch.
		Intent intent = new Intent(X + "AudioCache.action." + action);
		intent.putExtra(X + "extra." + extra, value);
		// Called directly rather than through startService, so the command is handled
		// synchronously on the test thread.
		target.onStartCommand(intent, 0, 1);
	}

	/** Runs the service the cache service started last, as its worker thread would, and delivers its broadcasts. */
	private Intent runStarted( )
	{
		// Takes the oldest start still queued; its class name decides which worker to build, and
		// any name that is not FileDownloader or AudioCacheSaver is run as AudioCacheLoader.
		Intent intent = shadowOf(app).getNextStartedService();
		String name = intent.getComponent().getClassName();
		// onHandleIntent is called on this thread, so the download, save or load has finished
		// before this method goes on.
		if (name.equals(FileDownloader.class.getName())) Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(intent);
		else if (name.equals(AudioCacheSaver.class.getName())) Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(intent);
		else Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(intent);
		// Runs whatever the worker posted to the main thread, so state updates made there are
		// visible to the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return(intent);
	}

	private Intent lastBroadcast( String action )
	{
		Intent found = null;
		// Scans every broadcast sent so far and keeps the last match, so an earlier broadcast of
		// the same action is ignored; the result is null when none was sent.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) if (action.equals(intent.getAction())) found = intent;
		return(found);
	}

	/**
	 * Queues a download of base + path and runs it to the end, returning the full URI that the
	 * assertions then query.
	 */
	private String download( String path )
	{
		String uri = base + path;
		command(service, "DOWNLOAD", "FROM_URI", uri);
		runStarted();
		return(uri);
	}

	@Test
	public void downloadsRemoteFileIntoCache( ) throws IOException
	{
		String uri = download("/a.mp3");

		// A fresh download leaves the URI cached, in state DOWNLOADED, with exactly the served
		// bytes at getFilePath(uri).
		assertTrue(service.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
		assertEquals(uri, lastBroadcast(X + "AudioCache.broadcast.DOWNLOADED").getStringExtra(X + "extra.FROM_URI"));
	}

	@Test
	public void cachedFileIsFoundInsteadOfDownloaded( )
	{
		String uri = download("/a.mp3");

		// A second DOWNLOAD for a URI that is already cached starts no worker, as the null below
		// shows, and reports the existing path instead.
		command(service, "DOWNLOAD", "FROM_URI", uri);

		assertNull(shadowOf(app).getNextStartedService());
		// After a cache hit the state reads READY, while the finished download had left it
		// DOWNLOADED.
		assertEquals(CacheState.READY, service.getStatus(uri));
		assertEquals(service.getFilePath(uri), lastBroadcast(X + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(X + "extra.TO_PATH"));
	}

	@Test
	public void deleteRemovesCachedFile( )
	{
		String uri = download("/a.mp3");
		File file = new File(service.getFilePath(uri));
		// AsyncTask work now runs inline on the calling thread, so any deletion done that way
		// completes by the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		command(service, "DELETE", "FROM_URI", uri);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		// Once deleted, the file is gone, the URI is no longer cached and its state is READY
		// again.
		assertEquals(CacheState.READY, service.getStatus(uri));
		assertEquals(uri, lastBroadcast(X + "AudioCache.broadcast.DELETED").getStringExtra(X + "extra.FROM_URI"));
	}

	@Test
	public void savedCacheMapLoadsIntoAnotherService( )
	{
		String uri = download("/a.mp3");
		// Saving goes through a started worker, like a download, so the SAVED broadcast exists
		// only after runStarted.
		command(service, "SAVE_CACHE", "FILENAME", "test_cache.dat");
		runStarted();
		assertEquals("test_cache.dat", lastBroadcast(X + "AudioCache.broadcast.SAVED").getStringExtra(X + "extra.FILENAME"));

		// Loading into a separate service instance checks that the saved file carries both the URI
		// and its path.
		AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
		command(other, "LOAD_CACHE", "FILENAME", "test_cache.dat");
		runStarted();

		assertTrue(other.isCached(uri));
		assertEquals(service.getFilePath(uri), other.getFilePath(uri));
		assertEquals("test_cache.dat", lastBroadcast(X + "AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
	}

	@Test
	public void missingCacheFileLoadsAsEmptyMap( )
	{
		String uri = download("/a.mp3");

		// Loading a name that was never saved still broadcasts LOADED and leaves a map without the
		// earlier download.
		command(service, "LOAD_CACHE", "FILENAME", "never_saved.dat");
		runStarted();

		assertFalse(service.hasItem(uri));
		assertEquals("never_saved.dat", lastBroadcast(X + "AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
	}

	@Test
	public void htmlResponseIsRefused( )
	{
		// Same bytes as a.mp3, but labelled text/html; that type alone leads to ERROR, no file on
		// disk and a message naming the type.
		String uri = download("/page.mp3");

		assertEquals(CacheState.ERROR, service.getStatus(uri));
		assertFalse(new File(service.getFilePath(uri)).exists());
		Intent error = lastBroadcast(X + "AudioCache.broadcast.ERROR");
		assertEquals(uri, error.getStringExtra(X + "extra.FROM_URI"));
		assertTrue(error.getStringExtra(X + "extra.ERROR_MESSAGE").contains("text/html"));
	}

	@Test
	public void cancelStopsRunningDownload( ) throws Exception
	{
		// The downloader runs by hand on its own thread so the test can act while the transfer is
		// blocked halfway.
		String uri = base + "/slow.mp3";
		command(service, "DOWNLOAD", "FROM_URI", uri);
		Intent request = shadowOf(app).getNextStartedService();
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
		Thread worker = new Thread(() -> downloader.onHandleIntent(request));
		worker.start();
		// Polls up to 500 times, 10 ms apart (about five seconds), idling the looper each time so
		// state changes posted to the main thread take effect.
		for (int i = 0; (i < 500) && (service.getStatus(uri) != CacheState.DOWNLOADING); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Cancelling queues another start for the downloader, which the next line hands straight
		// to the running instance's onStartCommand.
		service.cancelDownload(uri);
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// The second half is released only after the cancel is delivered, so the worker sees the
		// cancel before the body can complete.
		release.countDown();
		// Waits up to ten seconds for the worker thread to return before the final state is
		// checked.
		worker.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		// A cancelled download ends as CANCELLED and leaves no partial file at its path.
		assertEquals(CacheState.CANCELLED, service.getStatus(uri));
		assertFalse(new File(service.getFilePath(uri)).exists());
	}
}
