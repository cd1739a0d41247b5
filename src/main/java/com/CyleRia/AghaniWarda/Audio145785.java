/*
 * A list screen that shows a playlist of bundled tracks and controls playback through
 * AudioService, which it binds for direct calls and drives by starting it with play, pause, stop,
 * next and previous intents. onStart binds the service and registers three broadcast receivers
 * that call back into the package-private fields and methods here. onStop saves, unbinds,
 * unregisters and drops cached views. The playlist either comes from the playlist manager service
 * (saved JSON, else expanded from resource arrays) or is built at once from those arrays. Repeat
 * and shuffle modes live in shared preferences. Context menu entries set ringtones, share, fetch
 * track info through dialogs and background tasks, and manage cached downloads.
 */
package com.CyleRia.AghaniWarda;

import com.actionbarsherlock.widget.ShareActionProvider;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio145785 extends SherlockListActivity implements View.OnClickListener {


	private static boolean debugEnabled = true;

	/**
	 * Dialog ids
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	// Broadcast receivers
	private Audio145785$AudioServiceReceiver audioServiceReceiver;
	private Audio145785$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145785$PlaylistManagerReceiver playlistManagerReceiver;

	// Views
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Package-private so the service receiver can stop the blink and force the view visible;
	 * looked up lazily by setCurrentTimeText.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private View trackInfoView;

	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.getThemeId only while
	 * it is still -1.
	 */
	int themeId = -1;

	private static ThemeHelper homeUpChecker = new ThemeHelper();

	// Service variables
	AudioService audioService;
	/**
	 * Non-null once the cache service connection sets it; download and delete actions fall back to
	 * intents while it is null.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * audioServiceConnection is the binding made in onStart and playTrackAt and released in
	 * onStop.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnectionPlaylist(this);
	private ServiceConnection cacheServiceConnection = new ServiceConnectionCache(this);
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTaskLegacy cacheSyncTask;

	/**
	 * isServiceBound tracks an active binding; bindRequested is set as soon as bindService is
	 * called, so onStart and playTrackAt do not bind twice.
	 */
	boolean isServiceBound = false;
	private boolean bindRequested = false;

	// Variables that control what features are shown
	private boolean ringtoneEnabled = true;
	/**
	 * Feature flags, all true here, that gate the ringtone, notification, alarm and share context
	 * entries; shareMenuEnabled keeps or removes the action-bar share item.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;

	// Track info
	AudioItem pendingItem;
	/**
	 * Running track-info fetch; cancelled in onDestroy and cleared when its result is posted.
	 */
	InfoTask trackInfoTask;

	// Variables we save/restore
	Playlist playlist;
	PlaylistLoader playlistLoader;

	/**
	 * Shared with the service receiver; onStop clears it, and updateSeekBar or the receiver's
	 * Stopped case look it up again.
	 */
	SeekBar seekBar;
	/**
	 * Last text given to setTrackTitle; receivers compare it with the no_track string, and it
	 * survives rotation under StatusText.
	 */
	String statusText;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * Saved under LastBad7Html; isNewTrackHtml compares uris with it. volatile makes writes from
	 * other threads visible here.
	 */
	volatile String lastBadHtml;
	/**
	 * Set from the bundle in onRestoreInstanceState, applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * True only after a fresh onCreate; updateListAdapter consumes it once a playlist and the
	 * service are both available.
	 */
	boolean autoPlayPending;
	/**
	 * Saved across rotation; while true, onCreate loads the saved playlist with max age 0.
	 */
	boolean showingTrackInfo;

	/**
	 * Text for the track-info dialog, filled by setTrackInfo, saved and restored across rotation
	 * and shown by onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	int trackInfoScrollY;

	// Action bar progress
	private MenuItem refreshMenuItem;
	/**
	 * Keeps the refresh item in the options menu.
	 */
	private boolean needsRefreshAction;
	/**
	 * Holds a spinner request made before the menu item existed.
	 */
	private boolean progressPending;
	/**
	 * Marks a playlist owned by the playlist manager; onRestart and onStop act on the manager only
	 * when it is set.
	 */
	private boolean playlistExpandable;

	// Toast for messages
	private Toast toast = null;

	/**
	 * Started while the service is paused on this playlist and stopped on other states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * Created with the activity, so its posts run on the thread that built it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted on the seek bar 1000 ms after each updateSeekBar call while audio plays.
	 */
	Runnable seekBarRunnable = new ProgressUpdateRunnable(this);

	// remember our rotation
	private int lastRotation = -1;

	/**
	 * Added to every list position to get a playlist index.
	 */
	private int listOffset;

	/**
	 * Set in onRetainNonConfigurationInstance, cleared in onPause.
	 */
	private boolean isRetainingConfig;


	/**
	 * Builds the share text for one item. Title "Song" with year "1999" and artist "B" gives
	 * "Song (1999, B)". If shouldShareUri is set, " " plus the uri is appended. With an empty title
	 * only the uri is used, and a null item gives an empty label. The result is always wrapped in
	 * the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String result = "";
		if (item != null)
		{
			result = item.getTitle();
			if (result != null && result.length() > 0)
			{
				String year = item.getYear();
				String trackAlbum = item.getAlbum();
				String trackArtist = item.getArtist();
				boolean hasYear = (year != null && year.length() > 0);
				boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
				boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);

				// Example with title "Song": year "1999" alone gives "Song (1999)"; album "A" and
				// artist "B" without a year give "Song (A, B)"; none of the three leaves "Song"
				// with no brackets.
				if (hasYear || hasAlbum || hasArtist)
				{
					result += " (";
					if (hasYear) {
						result += year;
						if (hasAlbum) {
							result += ", " + trackAlbum;}
						if (hasArtist) {
							result += ", " + trackArtist;}
					}
					else if (hasAlbum) {
						result += trackAlbum;
						if (hasArtist) {
							result += ", " + trackArtist;}
					}
					else if (hasArtist) {
						result += trackArtist;
					}
					result += ")";
				}

				// The uri is appended only on this non-empty-title path.
				if (item.shouldShareUri())
				{
					if (result.length() > 0) {
						result += " ";}
					result += item.getUri();
				}
			}
			else {
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					result = item.getUri();}
				else {
					result = "";}
			}
		}
		return getString(R.string.listening_to, result);
	}


	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the track is not a live stream, then for the ringtone type alone that isPhoneIdle holds. The
	 * first failure shows a long toast, and two of those toasts call getRingtoneTypeName, which
	 * throws for types other than the three RingtoneManager ones. Otherwise it gives the item, the
	 * playlist id as folder and the type to SetRingtoneService, whose broadcasts reach
	 * SetRingtoneReceiver.
	 */
	private void setRingtoneFromItem(int position, int ringtoneType)
	{
		String externalStorageState = Environment.getExternalStorageState();
		if (! Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			Toast.makeText(Audio145785.this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		else if (playlist != null)
		{
			AudioItem item = null;
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}

			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					Toast.makeText(Audio145785.this, getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				}
				else if (! isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(Audio145785.this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				}
				else {

					Intent intent = new Intent(Audio145785.this, SetRingtoneService.class);
					intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
					intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			}
			else {
				Toast.makeText(Audio145785.this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Audio145785.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}


	// Asks the playlist manager to load the saved playlist if it is not older than maxAgeMillis
	private void startPlaylistLoad(long maxAgeMillis)
	{
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the second makes the
		// playlist receiver call expandPlaylist. onCreate passes 0 while track info is shown or
		// restored.
		Intent i = new Intent("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.LOAD", null,
				this, Audio145785_PlaylistManager.class);
		i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145785_playlist.json");
		i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}


	// Function to update entire list
	void updateListAdapter(ListView list)
	{
		// A null list does nothing, and autoPlayPending then stays set.
		if (list != null)
		{

			// The first call creates the adapter over playlist; later calls swap playlist into the
			// existing adapter so the ListView keeps it.
			if (getListAdapter() == null)
			{
				// Set new list adapter
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145785));
			}
			else
			{
				// Update the existing list adapter
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {

					// Swap the contents of the adapter with the new contents
					adapter.setPlaylist(playlist);
				}
			}

			// Restore position saved in SharedPreferences
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			// listIndex and listTop are written by savePlaybackPosition; both default to 0, the
			// top of the list.
			if (prefs != null) {
				int viewIndex = prefs.getInt("listIndex", 0);
				int viewTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(viewIndex, viewTop);
			}

			// If the service or playlist is not ready yet, the flag stays set and a later call,
			// such as the one from the playlist receiver, decides.
			if (autoPlayPending && playlist != null && audioService != null)
			{
				// Determine whether to start playing from the first track
				boolean shouldHighlightFirstTrack = false;

				boolean servicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// A stopped service starts track 0, and so does a service paused on another
				// playlist; a service paused on this playlist, or in any other state, is left
				// alone.
				if (audioService.isStopped())
				{
					shouldHighlightFirstTrack = true;
				}
				else if (audioService.isPaused())
				{
					// The service has another playlist, so we choose the first item.
					if (! servicePlayingPlaylist) {
						shouldHighlightFirstTrack = true;}
				}

				if (shouldHighlightFirstTrack) {
					playTrackAt(0);}

				autoPlayPending = false;
			}
		}
	}


	/**
	 * Fills the track-info fields shown by onPrepareDialog. metadata is compared by reference with
	 * the object TrackMetadata.empty() returns. item must be non-null. Example: item title "Radio"
	 * and song title "Tune" give "Radio", two line separators, then "Tune"; an empty song title
	 * leaves just "Radio".
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();}
			else {
				trackInfoTitle = item.getTitle();}
			// Status 0 reads as offline and any other value as online; listener counts and bitrate
			// follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections for
		// info set here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}


	void postShowTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		// Clearing pendingItem first means a later onSaveInstanceState no longer records a fetch
		// in progress.
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			// The dialog step is posted through handler rather than run inline.
			handler.post(new ShowTrackRunnable(this, item, metadata));}
	}


	void updateShuffleIndicator(ShuffleMode shuffleMode)
	{
		ImageView shuffleIndicator =
			(ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			// Any mode other than SHUFFLE shows the off icon.
			switch (shuffleMode) {
				case SEQUENTIAL :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}


	/**
	 * Applies a shuffle mode to the activity's playlist and to the service's playlist, redraws the
	 * indicator, stores the mode name under PLAYLIST_MODE for getPlaylistMode, then toasts msg if
	 * it is non-empty; menu paths pass null for no toast.
	 */
	private void setShuffleMode(ShuffleMode newShuffleMode, String msg) {

		if (playlist != null) {
			playlist.setShuffleMode(newShuffleMode);
			if (newShuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
		{
			servicePlaylist.setShuffleMode(newShuffleMode);
			if (newShuffleMode == ShuffleMode.SHUFFLE) {
				// The service list is shuffled only when there is no local playlist or
				// hasSameOrder reports a different order, so a list that already matches the fresh
				// local shuffle is not shuffled again.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();}
			}
		}

		// Update the UI
		updateShuffleIndicator(newShuffleMode);

		// Persist the setting
		SharedPreferences prefs =
				getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newShuffleMode.name());
				// commit writes synchronously, so a getPlaylistMode call right after sees the new
				// value.
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);}
	}


	void updateRepeatIndicator(RepeatMode repeat_mode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeat_mode) {
				case OFF :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default :
					repeatIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}


	/**
	 * Same pattern as setShuffleMode: the service and the playlist both get the mode, and its name
	 * is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {

		// Apply the new setting to the service and the playlist
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);}

		// Update the UI
		updateRepeatIndicator(repeatMode);

		// Save the setting.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);}
	}


	void updatePlayPauseButtons(boolean showPause)
	{
		// Pause shows only when requested and the service holds this playlist. Example: with the
		// service on another playlist, the play button stays visible even while audio plays.
		// Exactly one of the two buttons is visible, and a button missing from the layout is
		// skipped.
		boolean showingPause = (showPause && isServicePlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);}
		if (playButton != null)
		{
			if (showingPause) {
				playButton.setVisibility(View.GONE);}
			else {playButton.setVisibility(View.VISIBLE);}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);}
		if (pauseButton != null)
		{
			if (showingPause) {pauseButton.setVisibility(View.VISIBLE);}
			else {pauseButton.setVisibility(View.GONE);}
		}
	}


	/**
	 * True only with a bound cache service, a non-empty uri, and an existing file at the path the
	 * cache service maps that uri to.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getFilePath(uri)).exists();
	}


	/**
	 * False for null and for a value equal to lastBadHtml; onPrepareDialog passes a live stream's
	 * uri and, on false, shows empty metadata instead of fetching again.
	 */
	boolean isNewTrackHtml(String html) {
		return (html != null && ! html.equals(lastBadHtml));
	}


	/**
	 * Selects index in the playlist, hands the whole playlist to the service and starts it with
	 * the play action and TRACK_INDEX. The item is read through the list adapter, so an adapter
	 * must already be set. With a null item or no service, nothing happens beyond setting the
	 * index. Clearing trackTitleView makes the next updateSeekBar copy the service's now-playing
	 * text into the title.
	 */
	void playTrackAt(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent serviceStartIntent =
				new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
			serviceStartIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
			startService(serviceStartIntent);

			// Drop the cached title view so it is looked up again
			trackTitleView = null;

			// When not bound, binding reuses the start intent and sets bindRequested so onStart
			// won't bind again; when bound, the seek bar refreshes at once.
			if (! isServiceBound)
			{
				bindRequested = true;
				bindService(serviceStartIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();}
		}
	}


	// Playlist currently in the service is replaced by newPlaylist, keeping its current track
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// With no service or a null newPlaylist nothing happens; if the service has no playlist
		// yet, newPlaylist is set directly without copying any state.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// If the service already holds the activity's own list, only the player
				// state is copied. A different playlist is left untouched by the early return.
				if (servicePlaylist != playlist)
				{
					if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;}

					// Save the current track number, we'll find the matching list item
					int savedTrack = servicePlaylist.getCurrentIndex();
					// Example: service index 3. If newPlaylist has index 3 and that item matches
					// the service's current item, 3 is kept. Otherwise the item is searched with
					// indexOf, then by uri. If neither finds it, or the service has no current
					// item, savedTrack is -1 and the new list's index stays as it was.
					if (savedTrack == -1 || ! newPlaylist.isValidIndex(savedTrack)
							|| ! AudioItem.isSame(newPlaylist.getItem(savedTrack),
							audioService.getCurrentItem()))
					{
						AudioItem savedItem = audioService.getCurrentItem();
						if (savedItem != null)
						{
							// Find saved item in new playlist
							savedTrack = newPlaylist.indexOf(savedItem);
							if (savedTrack == -1) {
								// Try again, matching only on the uri
								savedTrack = newPlaylist.indexOfUri(savedItem.getUri());}
						}
						else {savedTrack = -1;}
					}

					if (newPlaylist.isValidIndex(savedTrack)) {
						newPlaylist.setCurrentIndex(savedTrack);}
				}
				// The player state is copied both when the service holds the activity's own list
				// and when a matching list was found.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}


	/**
	 * One Toast is created lazily and reused with new text; null or empty text shows nothing.
	 */
	private void showToast(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}


	private void setTotalTimeText(String newTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);}
		if (totalTimeView != null) {
			totalTimeView.setText(newTime);}
	}


	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}


	final void setCurrentTimeText(String newTime)
	{
		if (currentTimeView== null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);}
		if (currentTimeView != null) {
			currentTimeView.setText(newTime);}
	}


	/**
	 * Asks the playlist manager to build the playlist from the resource arrays and save it to the
	 * JSON file afterwards. An empty playlist with the name, source, modes and owner is registered
	 * as the manager's current playlist before the intent goes out. The reply, PLAYLIST_EXPANDED
	 * or an ERROR with ERROR_EXPANDING, reaches the playlist receiver, which hides the spinner
	 * started here.
	 */
	final void expandPlaylist()
	{
		Intent i = new Intent("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145785_PlaylistManager.class);

		Playlist newPlaylist =
				new PlaylistBuilder(this)
		.setName("Audio145785/playlist_609341_499528_145785")
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (newPlaylist != null) {
			Audio145785_PlaylistManager.setCurrentPlaylist(newPlaylist);
			i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145785_track_files);
			i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145785_track_titles);
			i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145785_track_descriptions);
			i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145785_track_types);
			i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145785_playlist.json");
			i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);

			// Show the progress bar in the action bar until the playlist is expanded
			showProgressAction();
		}
		else
		{
			// If building fails, the list is redrawn with whatever playlist the activity already
			// has.
			Toast.makeText(Audio145785.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
			.show();
			updateListAdapter(getListView());
		}

	}


	final void setTrackTitle(String title)
	{
		// statusText is set even when the view is missing, because the receivers compare it with
		// no_track and onSaveInstanceState stores it.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);}
		if (trackTitleView != null) {
			trackTitleView.setText(title);}
	}


	/**
	 * Preferences win, and a missing key yields OFF. Enum valueOf returns a constant or throws on
	 * an unknown name, so the playlist, service and OFF fallbacks run only when
	 * getSharedPreferences gives null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			String prefsValue = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(prefsValue);
		}
		if (result == null)
		{
			if (playlist != null) {
				result = playlist.getRepeatMode();}
			else if (audioService != null) {
				result = audioService.getRepeatMode();}
			else {
				result = RepeatMode.OFF;}
		}
		return result;
	}


	/**
	 * Same as getRepeatMode for shuffle: preferences first, SEQUENTIAL for a missing key, and
	 * valueOf throws on an unknown stored name.
	 */
	final ShuffleMode getPlaylistMode()
	{
		ShuffleMode result = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			String modeName = prefs.getString("PLAYLIST_MODE",
					ShuffleMode.SEQUENTIAL.name());
			result = ShuffleMode.valueOf(modeName);
		}
		if (result == null)
		{
			if (playlist != null) {
				result = playlist.getShuffleMode();}
			else if (audioService != null) {
				result = audioService.getShuffleMode();}
			else {
				result = ShuffleMode.SEQUENTIAL;}
		}
		return result;
	}


	/**
	 * Stores the list scroll position for updateListAdapter to restore, plus the playlist's player
	 * state and current index when a playlist exists. Example: with row 5 first visible and its
	 * top 20 px above the list edge, listIndex is 5 and listTop is -20, which setSelectionFromTop
	 * reproduces.
	 */
	private void savePlaybackPosition()
	{
		int currentPosition = getListView().getFirstVisiblePosition();

		// Default view-top value is 0 which is top edge of the list
		View v = getListView().getChildAt(0);
		int viewTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", currentPosition);
				editor.putInt("listTop", viewTop);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}


	/**
	 * True when the bound service holds a playlist that isSamePlaylist matches with ours, whatever
	 * its play state; paused or stopped still count.
	 */
	final boolean isServicePlayingPlaylist() {

		return (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}


	// True unless the device reports that it has no phone radio
	private boolean isPhoneIdle()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}


	/**
	 * The share text comes from the first source that yields one: the service's now-playing text
	 * (unless it is no_track) plus the item's uri if shareable, else buildTrackLabel for the
	 * playlist's current item, else the app name. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		// Compose the message
		String message = "";
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					! trackTitle.equals(getString(R.string.no_track)))
			{
				message = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.shouldShareUri())
				{
					if (message.length() > 0) {
						message += " ";}
					message += item.getUri();
				}
			}
		}
		else {
			// Reached when there is no service or no loaded track; a current index of -1 leaves
			// the message empty.
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				message = buildTrackLabel(item);
			}
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));}

		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, message);
		return result;
	}


	/**
	 * Before onCreateOptionsMenu has stored refreshMenuItem, the request is only remembered in
	 * progressPending, which that method replays and onSaveInstanceState keeps.
	 */
	private void showProgressAction()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}


	/**
	 * Clears the spinner and any pending request; with no menu item yet only the flag is cleared.
	 */
	final void hideProgressAction()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);}
		progressPending = false;
	}


	/**
	 * Rebinds the seek bar to the service, looking it up again on each call because onStop clears
	 * seekBar. The bar is enabled only while the service holds this playlist. Its change listener
	 * is replaced on each call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			boolean hasServicePlaylist = false;

			if (audioService != null && isServicePlayingPlaylist())
			{
				hasServicePlaylist = true;
			}

			if (hasServicePlaylist)
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// The duration becomes the max, so positions from the service and from
					// POSITION_CHANGED broadcasts land on the same scale.
					int streamDuration = audioService.getDuration();
					seekBar.setMax(streamDuration);

					// Title view not resolved yet, so show the service's text
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());}

					int currentPosition = audioService.getPosition();
					// -1 means no position is known, shown as 0 and "0:00".
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);

						// Update the display
						String timeCurrent = TimeFormatter.format(currentPosition);
						setCurrentTimeText(timeCurrent);
					}
					else {
						// Reset the time display
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int totalDuration = audioService.getDuration();
					if (totalDuration != -1)
					{
						String timeTotal = TimeFormatter.format(totalDuration);
						setTotalTimeText(timeTotal);
					}
					else {
						// Just display the default
						setTotalTimeText("0:00");
					}

					boolean streamIsPlaying = audioService.isPlaying();
					if (streamIsPlaying) {
						seekBar.postDelayed(seekBarRunnable, 1000L); }
				}
				else {
					seekBar.setProgress(0);}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				// Pause shows only while the service reports playing.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				// With another playlist or none in the service, the bar stays disabled with its
				// old progress.
				seekBar.setEnabled(false);}
		}
	}


	final void savePlaylist()
	{
		Intent i = new Intent("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.SAVE", null,
				this, Audio145785_PlaylistManager.class);
		i.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145785_playlist.json");
		// The intent carries only the file name, so the playlist must be set on the manager before
		// the service starts.
		Audio145785_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {

		Intent serviceIntent;

		if (v != null) {
			switch (v.getId()) {

				// Play re-hands the playlist to the service and starts at the playlist's current
				// index, or at 0 when there is no playlist.
				case R.id.play :
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();

						serviceIntent =
							new Intent(audioService.getPlayAction(), null,
									this, audioService.getClass());
						int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
						serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", currentTrack);
						serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

						startService(serviceIntent);
					}
					break;

				case R.id.pause :
					if (audioService != null) {
						serviceIntent =
							new Intent(audioService.getPauseAction(), null,
									Audio145785.this, audioService.getClass());
						startService(serviceIntent);
					}
					break;

				case R.id.stop :
					if (audioService != null) {
						serviceIntent =
							new Intent(audioService.getStopAction(), null,
									Audio145785.this, audioService.getClass());
						startService(serviceIntent);
					}
					break;

				case R.id.prev :
					// If the service plays this list it moves; otherwise only the list selection moves.
					if (isServicePlayingPlaylist()) {
						serviceIntent =
							new Intent(audioService.getPreviousAction(), null,
									Audio145785.this, audioService.getClass());
						startService(serviceIntent);
					}
					else if (playlist != null) {
						playlist.previous();

						// Update UI
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();}
					}
					else {
						Toast.makeText(Audio145785.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}
					break;

				case R.id.next :
					if (isServicePlayingPlaylist()) {
						serviceIntent =
							new Intent(audioService.getNextAction(), null,
									Audio145785.this, audioService.getClass());
						startService(serviceIntent);
					}
					else if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						// Update UI
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();}
					}
					else {
						Toast.makeText(Audio145785.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}
					break;

				case R.id.indicator_shuffle_box :
					ShuffleMode playlistMode = getPlaylistMode();
					// SEQUENTIAL turns shuffle on; any other stored mode turns it off.
					if (playlistMode == ShuffleMode.SEQUENTIAL) {
						setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));}
					else {
						setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));}
					break;

				case R.id.indicator_repeat_box :
					RepeatMode repeatMode = getRepeatMode();
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
					switch (repeatMode)
					{
						case OFF :
							setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK :
							setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS :
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
						default :
							break;
					}
					break;
			}
		}
	}


	/**
	 * Dispatches a context menu choice: the group id picks the action and the item id is the
	 * adapter position, which is shifted by listOffset. Handled groups return true even when a
	 * feature flag or null check stops them; unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// The item id holds the list position and the group id the action
		int id = item.getGroupId();
		int position = item.getItemId();

		// An item id of -1 goes straight to super without the offset.
		if (position != -1)
		{
			position += listOffset;

			boolean consumed = true;

			switch (id)
			{
				case 1 :
					if (ringtoneEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);}
					break;

				case 2 :
					if (notificationEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);}
					break;

				case 3 :
					if (alarmEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);}
					break;

				// Shares the chosen row's item, unlike createShareIntent, which uses the current
				// track.
				case 4 :
					if (shareEnabled)
					{
						Intent shareIntent;
						if (playlist != null)
						{
							AudioItem item1 = playlist.getItem(position);
							if (item1 != null)
							{
								String message = buildTrackLabel(item1);
								if (message.length() == 0) {
									message = getString(R.string.listening_to,
											ActionBarHelper.getAppName(this, themeId));}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);}
					}
					break;

				case 6 : {
					if (playlist != null)
					{
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null)
						{
							item1.getTrackType().isLiveStream();
							// onPrepareDialog for GETTING_TRACK_INFO_DIALOG reads pendingItem to
							// start the fetch.
							pendingItem = item1;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				}

				// Groups 11 and 12 download a cacheable, non-live item, with autoplay true and
				// false. A bound cache service is called directly; otherwise the same request goes
				// to AudioCacheService as a DOWNLOAD intent.
				case 11 :
				{
					if (playlist != null)
					{
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null && item1.isCacheable() &&
								! item1.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.requestDownload(item1.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent(
										"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}

				case 12 :
				{
					if (playlist != null)
					{
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null && item1.isCacheable() &&
								! item1.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.requestDownload(item1.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent(
										"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}

				// Cancel works only through a bound cache service; there is no intent fallback.
				case 13 :
				{
					if (playlist != null && audioCacheService != null)
					{
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null)
						{
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					break;
				}

				// Groups 14 and 15 both play the item at position.
				case 14 :
					playTrackAt(position);
					break;

				case 15 :
					playTrackAt(position);
					break;

				// Groups 16 and 17 pause or stop only when the chosen row is the service's current
				// item in this playlist; other rows do nothing.
				case 16 :
					if (audioService != null && playlist != null)
					{
						final boolean wasPlaylistPlaying =
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);

						if (wasPlaylistPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent serviceIntent =
								new Intent(audioService.getPauseAction(), null,
										Audio145785.this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;

				case 17 :
					if (audioService != null && playlist != null)
					{
						final boolean wasPlaylistPlaying =
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);

						if (wasPlaylistPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent serviceIntent =
								new Intent(audioService.getStopAction(), null,
										Audio145785.this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;

				// For the playing row, the service seeks to 0 and the cached progress is zeroed;
				// for other rows only the cached progress is zeroed, which needs a bound cache
				// service. The list redraws when something changed.
				case 18 :
				{
					if (audioService != null && playlist != null)
					{
						boolean reset = false;

						final boolean wasPlaylistPlaying =
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position);
						if (wasPlaylistPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							reset = true;
						}
						else if (audioCacheService != null)
						{
							// Update the saved position
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							reset = true;
						}

						if (reset)
						{
							BaseAdapter listAdapter =
								(BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				// Deletes the cached file, directly or through a DELETE intent when the cache
				// service is not bound.
				case 19 :
				{
					if (playlist != null)
					{
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCachedFile(item1.getUri());
							}
							else
							{
								Intent intent = new Intent(
										"com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
					break;
				}

				default :
					consumed = super.onContextItemSelected(item);
					break;
			}

			return consumed;
		}
		else {
			return super.onContextItemSelected(item);
		}
	}


	/**
	 * Builds the screen, wires the buttons, restores per-instance state, then gets the playlist.
	 * That step is skipped while the manager is already loading or expanding, since its reply will
	 * deliver the list. Otherwise an expandable playlist is loaded from the saved JSON, and a
	 * plain one is built at once from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.audio_list);

		// The controls are inflated into the stub; a failed inflate hides the stub.
		ViewStub titleBar = (ViewStub) findViewById(R.id.music_controls);
		if (titleBar != null)
		{
			titleBar.setLayoutResource(R.layout.music_controls);
			titleBar.setInflatedId(ViewStub.NO_ID);
			View view1 = titleBar.inflate();
			if (view1 == null) {
				titleBar.setVisibility(View.GONE);}
			else {

				TextView trackTitle = (TextView) view1.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// If ColorParser throws IllegalArgumentException, the title keeps its layout
					// color.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}

		// Set up button listeners
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);}
		if (playButton != null) {
			playButton.setOnClickListener(this);}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);}

		// Set up playlist mode listener
		View shuffleArea = findViewById(R.id.indicator_shuffle_box);
		if (shuffleArea != null) {
			shuffleArea.setOnClickListener(this);}

		// Set up repeat mode listener
		View repeatArea = findViewById(R.id.indicator_repeat_box);
		if (repeatArea != null) {
			repeatArea.setOnClickListener(this);}

		// themeId is resolved once, then reused by the action-bar calls.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);}

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null)
		{
			ActionBarHelper.configure(supportActionBar,
					false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, themeId);
		}

		// Handles context menu in list view
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
				R.drawable.audio145785_background_image);
		}

		// If orientation has changed then restore old state
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			// Track-info state is restored first, because below it decides the max age of a saved
			// playlist.
			boolean oldIsShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String debugMessage = "got mLastBad7Html: " + lastBadHtml;

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was in progress (pendingItem was saved) or, failing that, when the
			// info dialog was showing.
			restoringTrackInfo = pendingItem != null ? true : oldIsShowingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// A saved title is put back into the view at once.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		// Only a fresh start may pick the track to play from the service state
		autoPlayPending = savedInstanceState == null;

		// If loading or expanding playlist don't try load/expand new playlist
		if (! Audio145785_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Expandable playlists go through the manager asynchronously and show the refresh
			// action; others are built in place and listed immediately.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145785_track_types,
					R.array.Audio145785_track_files);
			if (playlistExpandable)
			{
				needsRefreshAction = true;

				// Maximum age is one day unless track info is being shown
				boolean loadOnStart = !showingTrackInfo && !restoringTrackInfo;
				// 86400000 ms is 24 × 60 × 60 × 1000.
				startPlaylistLoad(loadOnStart ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
						.setName("Audio145785/playlist_609341_499528_145785")
						.setTracks(this, R.array.Audio145785_track_files,
								R.array.Audio145785_track_titles,
								R.array.Audio145785_track_descriptions,
								R.array.Audio145785_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else
		{
			// On a fresh start during a load or expand, the flags are recomputed; after a restore
			// they came from the bundle above.
			if (savedInstanceState == null) {
				needsRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio145785_track_types, R.array.Audio145785_track_files);}

			// An expand is in progress so show the progress action
			if (Audio145785_PlaylistManager.isExpanding(this)) {
				showProgressAction();}
		}

		// Volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);

		Display display =
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}


	/**
	 * Builds the per-row menu. Each entry's item id is the adapter position and its group id the
	 * action onContextItemSelected switches on. menuInfo is cast to AdapterContextMenuInfo,
	 * matching the ListView registered in onCreate. Rows outside the playlist get no entries, and
	 * the ringtone entry also needs isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int actualPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(actualPosition))
		{
			AudioItem trackItem = playlist.getItem(actualPosition);
			if (trackItem != null)
			{
				menu.setHeaderTitle(trackItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);}

			if (ringtoneEnabled && isPhoneIdle()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);}
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

			case ABOUT_DIALOG :

				dialog = AboutDialogs.createAboutDialog(this);
				break;

			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			case TRACK_INFO_DIALOG :
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
				.setOnCancelListener(new ClearFlagCancelListener(this))
				.create();
				break;

			case GETTING_TRACK_INFO_DIALOG :
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
				break;

			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Set up the Share menu item if enabled
		if (shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{

				ShareActionProvider shareProvider =
					(ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is computed here, so the provider offers the track that was
					// current when the menu was created.
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Rotation spinner in action bar
		if (needsRefreshAction)
		{
			// The refresh item is kept only when needsRefreshAction, and a pending spinner request
			// is shown on it now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Cancels a running track-info task with interruption allowed, drops pendingItem and the
	 * service reference, and releases the background image drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		final AudioService safeToStopService = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingItem = null;

		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int actualPosition = position + listOffset;
		// Rows map to playlist indexes by adding listOffset; a negative result is ignored.
		if (actualPosition >= 0) {
			playTrackAt(actualPosition);}
		super.onListItemClick(l, v, position, id);
	}


	/**
	 * Shuffle items return false, and so do repeat items when there is no playlist, so those
	 * choices then go on to ActionBarHelper.handleOptionsItem and super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed;

		// Handle item selection
		switch (item.getItemId()) {

			case R.id.stop:

				if (audioService != null)
				{
					Intent i = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(i);
				}
				consumed = true;
				break;

			case R.id.refresh:

				// The list position is saved before expanding, so updateListAdapter can restore it
				// when the new playlist arrives.
				savePlaybackPosition();
				expandPlaylist();
				consumed = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				consumed = true;
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				consumed = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				consumed = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				else {
					consumed = false;}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				else {
					consumed = false;}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				else {
					consumed = false;}
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;

			default:
				consumed = false;
				break;
		}

		return consumed || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Save position
		savePlaybackPosition();

		// Runs on every pause, after the list position has been stored.
		isRetainingConfig = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case TRACK_INFO_DIALOG :
				// Each section (artist, album, year, stream status, description) is shown with its
				// heading and divider only when its text is non-empty, and hidden otherwise; the
				// title falls back to track_has_no_title.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView titleText =
						(TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);}
						else {titleText.setText(getString(R.string.track_has_no_title));}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeading != null) {artistHeading.setVisibility(View.VISIBLE);}
						if (artistLine != null) {artistLine.setVisibility(View.VISIBLE);}
						if (artistText != null)
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null) {artistHeading.setVisibility(View.GONE);}
						if (artistLine != null) {artistLine.setVisibility(View.GONE);}
						if (artistText != null) {artistText.setVisibility(View.GONE);}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null) {albumHeading.setVisibility(View.VISIBLE);}
						if (albumLine != null) {albumLine.setVisibility(View.VISIBLE);}
						if (albumText != null)
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null) {albumHeading.setVisibility(View.GONE);}
						if (albumLine != null) {albumLine.setVisibility(View.GONE);}
						if (albumText != null) {albumText.setVisibility(View.GONE);}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeading != null) {yearHeading.setVisibility(View.VISIBLE);}
						if (yearLine != null) {yearLine.setVisibility(View.VISIBLE);}
						if (yearText != null)
						{
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null) {yearHeading.setVisibility(View.GONE);}
						if (yearLine != null) {yearLine.setVisibility(View.GONE);}
						if (yearText != null) {yearText.setVisibility(View.GONE);}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null) {shoutcastHeading.setVisibility(View.VISIBLE);}
						if (shoutcastLine != null) {shoutcastLine.setVisibility(View.VISIBLE);}
						if (shoutcastText != null)
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null) {shoutcastHeading.setVisibility(View.GONE);}
						if (shoutcastLine != null) {shoutcastLine.setVisibility(View.GONE);}
						if (shoutcastText != null) {shoutcastText.setVisibility(View.GONE);}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText =
						(TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeading != null) {descriptionHeading.setVisibility(View.VISIBLE);}
						if (descriptionLine != null) {descriptionLine.setVisibility(View.VISIBLE);}
						if (descriptionText != null)
						{
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							final ScrollView scrollview =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollview != null)
							{
								// Posted to the scroll view, so it runs after the current message,
								// once the new text is in place.
								scrollview.post(new ScrollToEndLegacyRunnable(this, scrollview));
							}
						}
					}
					else
					{
						if (descriptionHeading != null) {descriptionHeading.setVisibility(View.GONE);}
						if (descriptionLine != null) {descriptionLine.setVisibility(View.GONE);}
						if (descriptionText != null) {descriptionText.setVisibility(View.GONE);}
					}
				}
				break;

			// Starts the fetch for pendingItem when the progress dialog appears. A live stream
			// uses MetadataFetchTask, unless its uri equals lastBadHtml; then empty metadata is
			// shown at once. Assets are read through a file descriptor, and other tracks use
			// StreamFetchTask. Each task gets a callback bound to the item.
			case GETTING_TRACK_INFO_DIALOG :
			{
				final AudioItem trackItem = pendingItem;
				if (trackItem != null)
				{
					if (trackItem.getTrackType().isLiveStream())
					{
						if (isNewTrackHtml(trackItem.getUri()))
						{
							pendingItem = trackItem;
							ErrorCallback callback =
								new ErrorCallback(this, trackItem);
							MetadataFetchTask task = new MetadataFetchTask(callback);
							trackInfoTask = task;
							task.execute(trackItem.getUri());
						}
						else
						{
							postShowTrackInfo(trackItem, TrackMetadata.empty());
						}
					}
					else
					{
						pendingItem = trackItem;
						TrackInfoCallback callback =
							new TrackInfoCallback(this, trackItem);

						if (trackItem.isAsset())
						{
							MetadataLoadTask task = new MetadataLoadTask(callback);
							trackInfoTask = task;
							try {
								// Asset path is relative to the playlist folder, if any
								String assetPath;
								String folder;
								assetPath = trackItem.getUri();
								folder = playlist != null ? playlist.getId() : null;
								// Example: playlist id "songs" and uri "a.mp3" give asset path
								// "songs/a.mp3"; a null or empty id keeps "a.mp3".
								if (folder != null && ! "".equals(folder)) {
									assetPath = folder + "/" + assetPath;}
								task.execute(getAssets().openFd(assetPath));
							}
							catch (IOException ex)
							{
								// An asset that cannot be opened clears the fetch state and posts
								// ShowDialogRunnable instead of running a task.
								ex.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new ShowDialogRunnable(this, trackItem));}
							}
						}
						else
						{
							StreamFetchTask task = new StreamFetchTask(callback);
							trackInfoTask = task;
							task.execute(trackItem.getUri());
						}
					}
				}
				else
				{
					// With no pending item, a toast runnable is posted instead.
					if (handler != null) {
						handler.post(new ToastRunnable(this));}
				}
				break;
			}
		}
	}


	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes, read fresh from
	 * preferences each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
			if (shuffleSubmenu != null)
			{
				ShuffleMode shuffleMode = getPlaylistMode();
				MenuItem shuffleItem =
					shuffleSubmenu.findItem(shuffleMode == ShuffleMode.SEQUENTIAL ?
							R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu repeatSubmenu = repeatMenu.getSubMenu();
			if (repeatSubmenu != null)
			{
				int repeatItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF :
						repeatItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK :
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS :
						repeatItemId = R.id.repeat_mode_all;
						break;
					default :
						repeatItemId = R.id.repeat_mode_off;
				}

				final MenuItem repeatItem = repeatSubmenu.findItem(repeatItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart: EXPANDED status repeats the expand,
		// SAVED reloads the JSON if it is at most one day old, and other statuses do nothing.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145785_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();}
			else if (status == PlaylistStatus.SAVED) {

				// Reload the saved playlist if it is not older than one day
				startPlaylistLoad(86400000L);
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Only stored here; onResume applies it once and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {

		isRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back; the
	 * track-info scroll offset is taken only while the dialog is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Preserve position in list
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}


	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getStreamType(this);

		// bindRequested blocks a second bind while one is pending; this bind uses the START
		// action.
		if ( ! isServiceBound && ! bindRequested) {

			// Bind to the service so we can access variables directly
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Receive Intents broadcast by the service
		if (audioServiceReceiver == null)
		{
			// Each receiver is created and registered only when its field is null; onStop
			// unregisters and nulls all three, so every start registers a fresh set.
			final IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145785$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);}
		}

		if (setRingtoneReceiver == null)
		{

			final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145785$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);}
		}

		if (playlistManagerReceiver == null)
		{

			final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145785$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);}
		}

			// Synced last; if audioService is still null, the bar ends up disabled.
			updateSeekBar();
	}


	@Override
	protected void onStop() {
		super.onStop();

			// Saved only when the playlist belongs to the manager and the manager is not already
			// saving or expanding.
			if (playlistExpandable && ! Audio145785_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}

			if (cacheSyncTask != null)
			{
				cacheSyncTask.cancel(true);
				cacheSyncTask = null;
			}

			// Unbinding resets both bind flags, so the next onStart binds again.
			if (isServiceBound)
			{
				unbindService(audioServiceConnection);
				isServiceBound = false;
				bindRequested = false;
			}

			if (audioServiceReceiver != null)
			{
				unregisterReceiver(audioServiceReceiver);
				audioServiceReceiver = null;
			}

			if (setRingtoneReceiver != null)
			{
				unregisterReceiver(setRingtoneReceiver);
				setRingtoneReceiver = null;
			}

			if (playlistManagerReceiver != null)
			{
				unregisterReceiver(playlistManagerReceiver);
				playlistManagerReceiver = null;
			}

		// Cached views are dropped so the next lookups find them again.
		trackTitleView = null;
		seekBar = null;

		hideProgressAction();

		LifecycleHelper.onStop(this);
	}


	@Override
	protected void onUserLeaveHint() {

		final AudioService safeToStopService = audioService;
	}
}
