/*
 * Downloads one URI per queued start intent on the IntentService worker thread and reports each
 * stage by broadcast. A cancel is caught earlier, on the main thread: onStartCommand compares the
 * cancel's FROM_URI with currentUri and sets cancelled, and the copy loop in onHandleIntent checks
 * that flag after every read. Status broadcasts carry FROM_URI, TO_PATH and AUTOPLAY so a receiver
 * can act on the finished file; error broadcasts carry FROM_URI and ERROR_MESSAGE instead. Each
 * action string is BROADCAST plus the stage name.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time, and reports DOWNLOADING,
 * DOWNLOADED, CANCELLED or ERROR by broadcast with the URI under FROM_URI. A response whose
 * Content-Type is one of UNACCEPTABLE_MIME_TYPES is refused as an error. The CANCEL action stops
 * the download of its FROM_URI that is running; a cancelled or failed download leaves no file.
 */
public class FileDownloader extends IntentService
{
	/**
	 * Package-visible so callers can build the cancel intent; onStartCommand reads only its
	 * FROM_URI extra.
	 */
	static final String CANCEL_ACTION = "com.CyleRia.AghaniWarda.FileDownloader.action.CANCEL";
	private static final String BROADCAST = "com.CyleRia.AghaniWarda.FileDownloader.broadcast.";
	private static final String EXTRA = "com.CyleRia.AghaniWarda.extra.";

	/**
	 * The URI being downloaded and whether it was cancelled. Volatile because onStartCommand sets
	 * them on the main thread while the download runs on the worker thread.
	 */
	private volatile String currentUri;
	private volatile boolean cancelled;

	public FileDownloader( )
	{
		super("FileDownloader");
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the running download
	 * at once. The cancel intent is still queued, where onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ((intent != null) && CANCEL_ACTION.equals(intent.getAction()))
		{
			String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");

			// A cancel for a URI that is not the one running is dropped, including one that is
			// still queued, so only the download in progress can be stopped.
			if ((fromUri != null) && fromUri.equals(currentUri)) cancelled = true;
		}

		return(super.onStartCommand(intent, flags, startId));
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		if ((intent == null) || CANCEL_ACTION.equals(intent.getAction())) return;

		String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
		String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		String acceptHeader = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
		boolean autoPlay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
		ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");

		// Set before connecting and cleared in finally, so a cancel that arrives while connecting
		// still matches; cancelled is reset so a flag left from the last job cannot stop this one.
		currentUri = fromUri;
		cancelled = false;

		File file = new File(toPath);
		HttpURLConnection connection = null;

		try
		{
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);

			int code = connection.getResponseCode();

			// Any status outside 200..299 returns here before the output file is opened, so
			// nothing is written.
			if ((code < 200) || (code >= 300))
			{
				broadcastError(fromUri, "HTTP " + code + " " + connection.getResponseMessage());
				return;
			}

			// The type without its parameters, e.g. "text/html" of "text/html; charset=UTF-8"
			String contentType = connection.getContentType();
			String mimeType = contentType != null ? contentType.split(";")[0].trim().toLowerCase() : "";

			// Checked before DOWNLOADING goes out, so a refused type produces only an ERROR
			// broadcast.
			if ((unacceptableTypes != null) && unacceptableTypes.contains(mimeType))
			{
				broadcastError(fromUri, "Unacceptable MIME type: " + mimeType);
				return;
			}

			broadcast("DOWNLOADING", fromUri, toPath, autoPlay);

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);

			try
			{
				// Each pass reads up to 8192 bytes, and the flag is tested after the read, so the
				// chunk read when the cancel lands is never written.
				byte[] buffer = new byte[8192];
				int count;

				while (((count = in.read(buffer)) != -1) && !cancelled) out.write(buffer, 0, count);
			}
			finally
			{
				out.close();
				in.close();
			}

			// The file is deleted only after both streams are closed in the finally block above.
			if (cancelled)
			{
				file.delete();
				broadcast("CANCELLED", fromUri, toPath, autoPlay);
			}
			else
			{
				broadcast("DOWNLOADED", fromUri, toPath, autoPlay);
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a bad URL or a failed write, deletes what was written and
			// sends e.toString() as the message.
			file.delete();
			broadcastError(fromUri, e.toString());
		}
		finally
		{
			if (connection != null) connection.disconnect();
			currentUri = null;
		}
	}

	private void broadcast( String what, String fromUri, String toPath, boolean autoPlay )
	{
		Intent intent = new Intent(BROADCAST + what);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", fromUri);
		intent.putExtra(EXTRA + "TO_PATH", toPath);
		intent.putExtra(EXTRA + "AUTOPLAY", autoPlay);

		sendBroadcast(intent);
	}

	private void broadcastError( String fromUri, String message )
	{
		Intent intent = new Intent(BROADCAST + "ERROR");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", fromUri);
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);

		sendBroadcast(intent);
	}
}
