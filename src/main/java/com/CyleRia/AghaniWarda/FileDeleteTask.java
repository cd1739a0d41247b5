/*
 * Deletes paths[0] on a worker thread and passes File.delete's result to the callback on the main
 * thread, so false also covers a file that was not there.
 */
package com.CyleRia.AghaniWarda;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells its DeleteCallback whether it was deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCallback callback;

	FileDeleteTask( DeleteCallback callback )
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground( String... paths )
	{
		return(new File(paths[0]).delete());
	}

	@Override
	protected void onPostExecute( Boolean deleted )
	{
		callback.onDeleted(deleted);
	}
}
