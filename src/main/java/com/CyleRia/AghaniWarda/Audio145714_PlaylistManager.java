package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages loading, saving, and expanding {@link Playlist}s outside the application's main thread.
 */
public class Audio145714_PlaylistManager extends IntentService
{//:~
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread, while
	 * onHandleIntent reads and replaces them on the worker thread.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage storage;
	private volatile boolean cancelled;
	
	/**
	 * This field is static, so the playlist outlives any single service instance and is shared
	 * with callers through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Audio145714_PlaylistManager( )
	{
		super( Audio145714_PlaylistManager.class.getSimpleName( ) );
	}//Constructor():
	
	/**
	 * Gets the current playlist.
	 * @return The current playlist, which can be null.
	 */
	static Playlist getCurrentPlaylist( )
	{
		return currentPlaylist;
	}//getCurrentPlaylist():
	
	// Period began..........................
	// LOAD PLAYLIST
	/**
	 * Loads the playlist from the specified file and records the outcome in {@link #status}.
	 * @param fileName Name of the file to load.
	 * @param maxAge Maximum age of the saved playlist in milliseconds; zero or less accepts any age.
	 * @return Returns the loaded playlist, or null.
	 */
	private Playlist loadPlaylist( String fileName, long maxAge)
	{
		Playlist loadedPl = null;
		storage = new PlaylistStorage( );
		if ( storage != null )
		{//:~
			try
			{//:~
				// The time is taken before reading, so slow I/O does not add to the playlist's
				// age.
				long loadAt = System.currentTimeMillis( );
				storage.load( this, fileName );
				// A cancelled load sets no status here. The status stays at whatever the caller set
				// (LOADING in onHandleIntent), and null is returned. A failed load sets
				// ERROR_LOADING.
				if ( !storage.isCancelled( ) && !storage.isFailed( ) )
				{//:~
					// With maxAge 86400000, a file saved 3600000 ms before loadAt has an age of
					// 3600000 and is FRESH. One saved 90000000 ms before is STALE.
					long age = loadAt - storage.timestamp;
					// A negative age, where timestamp lies after loadAt, counts as STALE unless
					// maxAge is zero or less.
					if ( maxAge <= 0 || ( age >= 0 && age <= maxAge ) )
					{//:~
						loadedPl = storage.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}//:~
					
					else
					{//:~
						setStatus( PlaylistStatus.STALE );
					}//:~
				}//:~

				else if ( storage.isFailed( ) )
				{//:~
					setStatus( PlaylistStatus.ERROR_LOADING );
				}//:~
			}//:~
			
			catch ( FileNotFoundException e )
			{
				// This handler must come before the IOException one, because FileNotFoundException
				// is a subclass and a later catch would not compile.
				setStatus( PlaylistStatus.NOT_FOUND );
			}//CATCH:
			
			catch ( IOException e )
			{
				e.printStackTrace( );
				setStatus( PlaylistStatus.ERROR_LOADING );
			}//CATCH:
		}//:~
		
		return loadedPl;
	}//loadPlaylist():
	// Period ended..........................
	// End LOAD PLAYLIST
	// Period began..........................
	// STATUS
	/**
	 * Gets the status of the playlist.
	 * @param context A {@link ContextWrapper} used to access the {@link SharedPreferences}.
	 * @return The status of the playlist, or {@link PlaylistStatus#UNKNOWN}.
	 */
	static PlaylistStatus getStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Each manager class uses its own preferences file, so the two managers' statuses never
		// mix.
		SharedPreferences prefs = context.getSharedPreferences( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager", MODE_PRIVATE );
		if ( prefs != null )
		{//:~
			// An absent key yields UNKNOWN. A stored name that is not a PlaylistStatus constant
			// makes valueOf throw IllegalArgumentException.
			if ( prefs.contains( "STATUS" ) )
			{//:~
				status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name( ) ) );
			}//:~
		}//:~
		
		return status;
	}//getStatus():
	// End STATUS
	
	/**
	 * Set the specified playlist as the current playlist.
	 * @param pl The playlist, which can be null.
	 */
	static void setCurrentPlaylist( Playlist pl )
	{
		currentPlaylist = pl;
	}//setCurrentPlaylist():
	
	// Period began..........................
	// SAVE PLAYLIST
	/**
	 * Saves the playlist to the specified file name.
	 * @param pl The playlist to save.
	 * @param filename Name of the file to save the playlist.
	 */
	private void savePlaylist( Playlist pl, String filename )
	{
		// A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
		// broadcast.
		if ( pl != null && filename != null && !"".equals( filename ) )
		{//:~
			setStatus( PlaylistStatus.SAVING );
			storage = new PlaylistStorage( pl );
			if ( storage == null )
			{//:~
				return;
			}//:~
			
			try
			{//:~
				storage.save( this, filename );
				if ( storage.isCancelled( ) )
				{
					setStatus( PlaylistStatus.ERROR_SAVING );
					broadcastError( filename, null );
					return;
				}
				setStatus( PlaylistStatus.SAVED );
				
				Intent doneIntent = new Intent( );
				doneIntent.setAction( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.broadcast.PLAYLIST_SAVED" );
				doneIntent.addCategory( Intent.CATEGORY_DEFAULT );
				doneIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename );
				sendBroadcast( doneIntent );
				// Returning here skips the error status and broadcast below. An IOException falls
				// through to them instead.
				return;
			}//:~
			
			catch ( IOException e )
			{
				e.printStackTrace( );
			}//CATCH:
		}//:~
		
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}//savePlaylist():
	// End SAVE PLAYLIST
	
	// Period began..........................
	// COMMON METHODS
	private void setStatus( PlaylistStatus status )
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager", MODE_PRIVATE );
		if ( prefs != null )
		{//:~
			SharedPreferences.Editor ed = prefs.edit( );
			if ( ed != null )
			{//:~
				ed.putString( "STATUS", status.name( ) );
				// commit writes synchronously, so getStatus called from another component sees the
				// new value as soon as this returns.
				ed.commit( );
			}//:~
		}//:~
	}//setStatus():
	
	private void broadcastError( String filename, String plId )
	{
		Intent errIntent = new Intent( );
		errIntent.setAction( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.broadcast.ERROR" );
		errIntent.addCategory( Intent.CATEGORY_DEFAULT );
		// The broadcast reports the current status field, so setStatus must be called before
		// broadcastError.
		errIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS"
			, status.name( ) );
		
		if ( filename != null )
		{//:~
			errIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename );
		}//:~
		
		if ( plId != null )
		{//:~
			errIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", plId );
		}//:~
		
		sendBroadcast( errIntent );
	}//broadcastError():
	
	/**
	 * Determines whether files are being expanded by the service.
	 * @param context Context of the application.
	 * @return Whether files are being expanded by the service.
	 */
	static boolean isExpanding( ContextWrapper context )
	{
		return getStatus( context ) == PlaylistStatus.EXPANDING;
	}//isExpanding():
	
	/**
	 * Determines whether a playlist is being loaded by the service.
	 * @param context Context of the application.
	 * @return Whether a playlist is being loaded by the service.
	 */
	static boolean isLoading( ContextWrapper context )
	{
		PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}//isLoading():
	
	/**
	 * Determines whether a playlist is being saved by the service.
	 * @param context Context of the application.
	 * @return Whether a playlist is being saved by the service.
	 */
	static boolean isSaving( ContextWrapper context )
	{
		PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}//isSaving():
	
	@Override
	public void onCreate( )
	{
		super.onCreate( );
	}//onCreate():
	
	@Override
	public void onDestroy( )
	{
		// A running save is never cancelled here. Only a pending or running load is marked
		// cancelled.
		if ( status != PlaylistStatus.SAVING )
		{//:~
			if ( storage != null )
			{//:~
				if ( storage.isPending( ) || storage.isRunning( ) )
				{
					storage.state = TaskState.CANCELLED;
				}//:~
			}//:~
		}//:~
		
		if ( expander != null )
		{//:~
			if ( expander.isPending( ) || expander.isRunning( ) )
			{
				expander.cancel( );
			}//:~
		}//:~
		
		super.onDestroy( );
	}//onDestroy():
	
	
	/**
	 * Handle the loading, expanding, and saving of the playlist.
	 * @param intentRequest The request sent by the called intent.
	 */
	@Override
	protected void onHandleIntent( Intent intentRequest )
	{
		if ( intentRequest != null )
		{//:~
			String actionRequest = intentRequest.getAction( );
			if ( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.action.LOAD".equals( actionRequest ) )
			{//:~
				Playlist pl;
				
				setStatus( PlaylistStatus.LOADING );
				
				String fileName = intentRequest.getStringExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME" );
				// The default maxAge is 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
				long maxAge = intentRequest.getLongExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
				if ( fileName != null && !"".equals( fileName ) )
				{//:~
					pl = loadPlaylist( fileName, maxAge );
					// cancelled is set by onStartCommand and stays true for the rest of this
					// service instance. An expander left from an earlier EXPAND request also
					// counts.
					if ( cancelled || storage != null && storage.isCancelled( ) || expander != null && expander.isCancelled( ) )
					{//:~
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( fileName, null );
					}//:~
					
					else
					{//:~
						if ( pl == null )
						{//:~
							Intent notLoadedIntent = new Intent( );
							notLoadedIntent.setAction( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							notLoadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// The status tells receivers why nothing was loaded: NOT_FOUND,
							// STALE or ERROR_LOADING.
							notLoadedIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name( ) );
							notLoadedIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName );
							sendBroadcast( notLoadedIntent );
						}//:~
						
						else
						{//:~
							if ( pl != null )
							{//:~
								Intent loadIntent = new Intent( );
								loadIntent.setAction( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.broadcast.PLAYLIST_LOADED" );
								loadIntent.addCategory( Intent.CATEGORY_DEFAULT );
								// The playlist is published before the broadcast so that receivers
								// calling getCurrentPlaylist get the new one.
								currentPlaylist = pl;
								loadIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName );
								sendBroadcast( loadIntent );
							}//:~
						}//:~
					}//:~
				}//:~
				
				else
				{//:~
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( fileName, null );
				}//:~
			}//:~
			
			else if ( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.action.EXPAND".equals( actionRequest ) )
			{//:~
				Playlist pl;
				Resources appRes;
				setStatus( PlaylistStatus.EXPANDING );
				
				boolean expSave = false;
				
				pl = currentPlaylist;	// Saves the playlist at the moment it is sent for expanding.
				if ( pl != null )
				{//:~
					// The id is kept separately because pl may become null below, and the error
					// broadcasts still need it.
					String plId = pl.getId( );
					// An absent extra leaves an id of 0, which getStringArray cannot resolve, so
					// it throws Resources.NotFoundException.
					int filesResId = intentRequest.getIntExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0 );
					int titlesResId = intentRequest.getIntExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0 );
					int descrsResId = intentRequest.getIntExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					int trackTypesResId = intentRequest.getIntExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					
					String filename = intentRequest.getStringExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME" );
					if ( !"".equals( filename ) )
					{//:~
						if ( intentRequest.getBooleanExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) )
						{//:~
							expSave = true;
						}//:~
					}//:~
					
					if ( cancelled )
					{//:~
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, pl.getId( ) );
						pl = null;
					}//:~
					
					else if ( pl == null )
					{//:~
						pl = null;
					}//:~
					
					else
					{//:~
						appRes = getResources( );
						if ( appRes != null )
						{//:~
							expander = new PlaylistBuilder( pl.getId( ), pl.getName( ) );
							if ( expander != null )
							{//:~
								String[] files = appRes.getStringArray( filesResId )
									, titles = appRes.getStringArray( titlesResId )
									, descriptions = appRes.getStringArray( descrsResId )
									, trackTypes = appRes.getStringArray( trackTypesResId );
								
								// The builder starts from the snapshot's description and tracks,
								// then expands tracks from the four parallel resource arrays.
								pl = expander.setDescription( pl.getDescription( ) )
									.setTracks( pl.getTracks( ) )
									.addTracks( files, titles, descriptions, trackTypes )
									.build( );
							}//:~
							
							else
							{//:~
								pl = null;
							}//:~
						}//:~
						
						else
						{//:~
							pl = null;
						}//:~
					}//:~
					
					// A cancel that arrives during expansion is detected here after build returns,
					// and it takes precedence over a non-null result.
					if ( status == PlaylistStatus.CANCELLED_EXPANDING )
					{//:~
						// The cancellation was already reported above.
					}//:~

					else if ( expander != null && expander.isCancelled( ) )
					{//:~
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, plId );
					}//:~
					
					else if ( pl != null )
					{//:~
						setStatus( PlaylistStatus.EXPANDED );
						
						if ( pl != null )
						{//:~
							Intent expIntent = new Intent( );
							expIntent.setAction( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							expIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// The playlist is published before the broadcast so that receivers
							// calling getCurrentPlaylist get the expanded one.
							currentPlaylist = pl;
							expIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", pl.getId( ) );
							sendBroadcast( expIntent );
						}//:~
						
						// Saving happens after EXPANDED is broadcast. savePlaylist rejects a null
						// filename and reports ERROR_SAVING.
						if ( expSave )
						{//:~
							savePlaylist( pl, filename );
						}//:~
					}//:~
					
					else
					{//:~
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, plId );
					}//:~
				}//:~
				
				else
				{//:~
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}//:~
			}//:~
			
			else if ( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.action.SAVE".equals( actionRequest ) )
			{//:~
				setStatus( PlaylistStatus.SAVING );
				// The current playlist is read when this request is handled, not when it was sent.
				savePlaylist( currentPlaylist, intentRequest.getStringExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME" ) );
			}//:~
			
			else if ( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.action.CANCEL".equals( actionRequest ) )
			{//:~
				// Cancellation is carried out in onStartCommand on the main thread, so nothing is
				// left to do when the queued request reaches here.
				;
			}//:~
		}//:~
	}//onHandleIntent():
	// End COMMON METHODS
	// Period began..........................
	// HANDLE INTENT COMMANDS
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null )
		{//:~
			// Detects if the user sends the Cancel command, and performs it immediately.
			String command = intent.getAction( );
			if ( "com.CyleRia.AghaniWarda.Audio145714.PlaylistManager.action.CANCEL".equals( command ) )
			{//:~
				// onStartCommand runs on the main thread before the intent is queued, so this
				// takes effect while the worker may still be busy with an earlier request.
				cancelled = true;
				if ( storage != null )
				{//:~
					storage.state = TaskState.CANCELLED;
				}//:~
				
				if ( expander != null )
				{//:~
					expander.cancel( );
				}//:~
				
				// super.onStartCommand below still queues this CANCEL intent, and onHandleIntent
				// ignores it.
				stopSelf( );
			}//:~
		}//:~
		
		return super.onStartCommand( intent, flags, startId );
	}//onStartCommand():
	
	// End HANDLE INTENT COMMANDS
}//:~Audio145714_PlaylistManager
