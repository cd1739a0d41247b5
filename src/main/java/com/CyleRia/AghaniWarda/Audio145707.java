/*
 * Shows a fixed or expandable playlist as a list with music controls, and drives a bound
 * AudioService, the AudioCacheService and the playlist manager service through intents. onStart
 * binds the player and registers three receivers, which write service state back into
 * package-visible fields such as audioService, playlist, seekBar and statusText. onStop saves the
 * playlist, unbinds, unregisters the receivers and drops cached views. onCreate either builds the
 * playlist from resource arrays or asks the manager to load it, and expansion is the fallback when
 * loading fails. Repeat and shuffle modes are kept in shared preferences and copied onto both the
 * activity's and the service's playlist.
 */
package com.CyleRia.AghaniWarda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio145707 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * onPrepareDialog fills dialog 2 only while this is true. It is saved and restored with the
	 * instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track info view. It is saved only while the dialog shows and defaults
	 * to 0 on restore.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
	String trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * The item whose track info dialog 3 must load. It is cleared when a result arrives or the
	 * asset cannot be opened, and it survives restarts under GettingTrackInfo.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch, or null when none is running. onMetadataResult clears it.
	 */
	InfoTask trackInfoTask;
	/**
	 * A live stream whose uri equals this value skips the metadata fetch through isNewHtml. It is
	 * saved under LastBad7Html.
	 */
	volatile String lastBadHtml;
	private static boolean debugEnabled = true;
	private static ThemeHelper themeHelper;
	/**
	 * -1 until onCreate reads the theme from ActionBarHelper. The action bar and the share
	 * fallback text both use it.
	 */
	int themeId;
	/**
	 * True when Playlist.isExpandable holds for the resource arrays. It decides whether onStop
	 * saves the playlist and whether onRestart reloads or expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared by onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * Null while the options menu has no refresh item. showRefreshProgress and hideRefreshProgress
	 * swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * start the spinner later.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu. It is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private Audio145707$AudioServiceReceiver audioServiceReceiver;
	private Audio145707$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145707$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask7 cacheStateTask;
	private View trackInfoView;
	/**
	 * Added to adapter positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * The activity's own playlist. It can be a different object from the service's playlist, and
	 * isSamePlaylist decides whether the service is playing it.
	 */
	Playlist playlist;
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with no_track, and it is saved
	 * as StatusText.
	 */
	String statusText;
	private Toast toast;
	AudioService audioService;
	boolean playerBound;
	/**
	 * serviceConnected and serviceBinding keep the player from being bound twice. onStart binds
	 * only when both are false, and onStop clears both after unbinding.
	 */
	boolean serviceConnected;
	private boolean serviceBinding;
	private ServiceConnection playerConnection;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection playlistConnection;
	android.os.AsyncTask pendingLoader;
	/**
	 * True only after a fresh onCreate. updateList uses it to start track 0 once, when the service
	 * is known.
	 */
	boolean initialLaunch;
	/**
	 * Created in the constructor. Info-task results and errors are posted through it instead of
	 * being handled in place.
	 */
	private final Handler uiHandler;
	/**
	 * Started while the player is paused and stopped in the other states. Its task is given this
	 * activity.
	 */
	ProgressTimer progressTimer;
	boolean blinkVisible;
	/**
	 * updateSeekBar posts this on the seek bar 1000 ms ahead while the service is playing.
	 */
	Runnable seekUpdateRunnable;
	/**
	 * These switches gate the ringtone, notification, alarm and share entries of the context menu
	 * and the share action in the options menu. The constructor sets all of them to true.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;

	static {
		themeHelper = new ThemeHelper();
	}

	/**
	 * Only defaults and helper objects are set here. Views are looked up in onCreate, and the
	 * player is bound in onStart.
	 */
	public Audio145707()
	{
		this.themeId = -1;
		this.toast = null;
		this.serviceConnected = false;
		this.serviceBinding = false;
		this.cacheServiceBound = false;
		this.playerConnection = new AudioServiceConnection7(this);
		this.playlistConnection = new CacheServiceConnection16(this);
		this.progressTimer = new ProgressTimer(new ProgressBlinkTask(this));
		this.seekUpdateRunnable = new ProgressUpdateTask2(this);
		this.ringtoneEnabled = true;
		this.notificationEnabled = true;
		this.alarmEnabled = true;
		this.shareEnabled = true;
		this.shareMenuEnabled = true;
		this.uiHandler = new Handler();
	}

	/**
	 * Builds the share and "listening to" text. When item.getTitle() is non-empty, the non-empty
	 * values of getArtist(), getAlbum() and getYear() follow it in parentheses, joined by ", ". For
	 * example getTitle()="Song", getArtist()="A", getAlbum()="", getYear()="C" gives "Song (A, C)".
	 * When shouldShareUri() is true, a space and getUri() are appended. An empty getTitle() falls
	 * back to getUri(), or to "" if that is empty too, and a null item gives "". The result is
	 * always wrapped in R.string.listening_to.
	 */
	private String describeTrackText(AudioItem item)
	{
		String label;
		if (item != null)
		{
			label = item.getTitle();
			if ((label != null) && (label.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					String details = label + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
							details = details + ", " + album;
						if (hasYear)
							details = details + ", " + year;
					}
					else if (hasAlbum)
					{
						details = details + album;
						if (hasYear)
							details = details + ", " + year;
					}
					else if (hasYear)
					{
						details = details + year;
					}
					label = details + ")";
				}
				if (item.shouldShareUri())
				{
					// The label is non-empty here because the title was, so a space always
					// separates it from the uri.
					if (label.length() > 0)
						label = label + " ";
					label = label + item.getUri();
				}
			}
			else
			{
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0))
					label = item.getUri();
				else
					label = "";
			}
		}
		else
		{
			label = "";
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * position is a playlist index and ringtoneType a RingtoneManager type. Only TYPE_RINGTONE,
	 * TYPE_NOTIFICATION and TYPE_ALARM may be passed, because getSoundTypeName throws for anything
	 * else. The work is done by SetRingtoneService, and its answer comes back to
	 * SetRingtoneReceiver.
	 */
	private void setSound(int position, int ringtoneType)
	{
		// External storage must be mounted. Otherwise the user only sees a toast that names the
		// sound type.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (this.playlist != null)
			{
				AudioItem item = null;
				if (this.playlist.isValidIndex(position))
					item = this.playlist.getItem(position);
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), 1).show();
					}
					else if (!hasPhone() && (ringtoneType == 1))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
						// The playlist id travels as AUDIO_FOLDER. onPrepareDialog prepends the
						// same value to asset paths.
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), 1).show();
		}
	}

	// Loads the playlist using the Playlist Manager
	private void loadPlaylist(long maxAgeMillis)
	{
		// maxAgeMillis travels as MAX_AGE_MILLISECS. Callers pass 86400000 (one day), or 0 while
		// track info is being restored. The answer arrives as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and NOT_LOADED falls back to
		// expandPlaylist.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.action.LOAD", null, this, Audio145707_PlaylistManager.class);
		// savePlaylist and expandPlaylist use the same file name, so loading, saving and expanding
		// all work on one stored playlist.
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145707_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Attaches the playlist to the list and restores the saved scroll position. On a fresh launch
	 * it also starts track 0 when the service is stopped, or paused on another playlist.
	 */
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once. Later calls only hand it the current playlist.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145707));
			}
			else
			{
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(this.playlist);
			}
			SharedPreferences sharedPrefs = getPreferences(0);
			if (sharedPrefs != null)
			{
				// savePreferences writes listIndex and listTop. Both default to 0, the top of the
				// list.
				int itemIndex = sharedPrefs.getInt("listIndex", 0);
				int topOffset = sharedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(itemIndex, topOffset);
			}
			// initialLaunch is cleared only once a playlist and a service are both known, so an
			// earlier call leaves the autostart for a later one.
			if ((this.initialLaunch) && (this.playlist != null) && (this.audioService != null))
			{
				boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist))
					playTrack(0);
				this.initialLaunch = false;
			}
		}
	}

	/** Fills the track info fields from a stream's metadata, or from the item alone when there is none */
	void applyTrackMetadata(AudioItem item, TrackMetadata metadata)
	{
		// The value from TrackMetadata.empty() is compared by identity and handled like null.
		// onPrepareDialog passes it when the fetch is skipped, so that path shows information from
		// the item alone.
		if ((metadata != null) && (metadata != TrackMetadata.empty()))
		{
			String newline = System.getProperty("line.separator");
			// A non-empty getSongTitle() goes under the title after one blank line, e.g. "Title" + sep
			// + sep + "Now".
			if (metadata.getSongTitle().length() > 0)
				this.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				this.trackInfoTitle = item.getTitle();
			// The stream text is five lines: online or offline, current and unique listeners, peak
			// listeners, maximum listeners and bitrate.
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank on this path, so onPrepareDialog hides their
		// rows.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears trackInfoTask and pendingItem first, so a later onSaveInstanceState records no
	 * pending fetch. It then posts SecondaryShowLoadedTrackRunnable with the item and metadata
	 * instead of showing them inline.
	 */
	void onMetadataResult(AudioItem item, TrackMetadata metadata)
	{
		this.trackInfoTask = null;
		this.pendingItem = null;
		if (this.uiHandler != null)
		{
			this.uiHandler.post(new SecondaryShowLoadedTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(ShuffleMode mode)
	{
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
			switch (mode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist. For SHUFFLE,
	 * each gets shuffle(). The service's playlist is skipped when
	 * servicePlaylist.hasSameOrder(this.playlist) is true.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastString)
	{
		if (this.playlist != null)
		{
			this.playlist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE)
				this.playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (this.audioService != null)
			servicePlaylist = this.audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			servicePlaylist.setShuffleMode(shuffleMode);
			if ((shuffleMode == ShuffleMode.SHUFFLE) && ((this.playlist == null) || (!servicePlaylist.hasSameOrder(this.playlist))))
				servicePlaylist.shuffle();
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				// Stored under PLAYLIST_MODE, which getShuffleMode reads back first.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		// The menu callers pass null, so only clicks on the indicator show a toast.
		if ((toastString != null) && (toastString.length() > 0))
			showToast(toastString);
	}

	/**
	 * ONE_TRACK and ALL_TRACKS have their own icons. Every other mode shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
			switch (mode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
	}

	/**
	 * Unlike setShuffleMode, the mode goes to the service itself rather than to its playlist. It
	 * then goes to the activity's playlist, the indicator and REPEAT_MODE in shared preferences.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastString)
	{
		if (this.audioService != null)
			this.audioService.setRepeatMode(repeatMode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toastString != null) && (toastString.length() > 0))
			showToast(toastString);
	}

	/**
	 * Exactly one of the play and pause buttons is visible. Pause shows only when playing is true
	 * and the service is on this activity's playlist, so another playlist playing leaves the play
	 * button up.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = playing && isPlayingPlaylist();
		if (this.playButton == null)
			this.playButton = ((ImageButton)findViewById(R.id.play));
		if (this.playButton != null)
		{
			if (showPause)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton)findViewById(R.id.pause));
		if (this.pauseButton != null)
		{
			if (showPause)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	/** Whether the cache service holds a local file for the given uri */
	boolean isCached(String uri)
	{
		// Needs a bound cache service and a non-empty uri. The path comes from the service, and
		// its existence is checked on disk.
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Null is never new. Any other value is new unless it equals lastBadHtml.
	 */
	boolean isNewHtml(String html)
	{
		return (html != null) && (!html.equals(this.lastBadHtml));
	}

	/**
	 * The playlist's position is moved with setCurrentIndex(trackIndex) before the service gets the
	 * playlist, so both agree on the track the start intent names.
	 */
	void playTrack(int trackIndex)
	{
		if (this.playlist != null)
		{
			this.playlist.setCurrentIndex(trackIndex);
		}
		// A list adapter must already be set. Nothing starts unless its item at trackIndex is
		// non-null and the service is bound.
		if (((AudioItem)getListAdapter().getItem(trackIndex) != null) && (this.audioService != null))
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// trackTitleView is dropped so that the next updateSeekBar looks it up again and takes
			// the title from the service.
			this.trackTitleView = null;
			// Before the connection exists, the same start intent is used to bind. Flag 1 is
			// Context.BIND_AUTO_CREATE.
			if (this.serviceConnected == false)
			{
				this.serviceBinding = true;
				bindService(intent, this.playerConnection, 1);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	/** Hands a playlist from the Playlist Manager to the audio service, keeping its current track and state */
	void applyManagerPlaylist(Playlist newPlaylist)
	{
		if ((this.audioService != null) && (newPlaylist != null))
		{
			Playlist currentPlaylist = this.audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				// When the service holds this.playlist as the same object, the index search is
				// skipped.
				if (currentPlaylist != this.playlist)
				{
					// A service that is playing an unrelated playlist is left alone, because the
					// method returns before setPlaylist.
					if (!currentPlaylist.isSamePlaylist(newPlaylist))
						return;
					int playingPos = currentPlaylist.getCurrentIndex();
					// The service's index is kept only if it is valid in the new playlist and
					// points at the same item. Otherwise the item is searched by identity, then by
					// uri. For example, a track at index 3 in both playlists stays at 3, and a
					// track moved to 5 is found at 5.
					if ((playingPos == -1) || (!newPlaylist.isValidIndex(playingPos)) || (!AudioItem.isSame(newPlaylist.getItem(playingPos), this.audioService.getCurrentItem())))
					{
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null)
						{
							playingPos = newPlaylist.indexOf(currentItem);
							if (playingPos == -1)
								playingPos = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
						{
							playingPos = -1;
						}
					}
					// If the search fails (-1), the new playlist keeps whatever current index it
					// already had.
					if (newPlaylist.isValidIndex(playingPos))
						newPlaylist.setCurrentIndex(playingPos);
				}
				// Reached whenever the service had a playlist. It copies the service's getState() into
				// the playlist handed over.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			// The service gets newPlaylist even when it had no playlist before.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}

	/**
	 * Reuses a single short Toast, so a new message replaces the text of the previous one. Null or
	 * empty text shows nothing.
	 */
	private void showToast(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", 0);
			if (this.toast != null)
			{
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * Returns the label used in setSound's toast texts for the sound type.
	 */
	private String getSoundTypeName(int type)
	{
		switch (type)
		{
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
	}

	/**
	 * The view is looked up on first use and cached.
	 */
	private void setTimeTotal(String formattedTotal)
	{
		if (this.timeTotalView == null)
			this.timeTotalView = ((TextView)findViewById(R.id.time_total));
		if (this.timeTotalView != null)
			this.timeTotalView.setText(formattedTotal);
	}

	/**
	 * stopProgressTimer does nothing until this has looked the view up at least once.
	 */
	final void setTimeCurrent(String formattedTime)
	{
		if (this.timeCurrentView == null)
			this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
		if (this.timeCurrentView != null)
			this.timeCurrentView.setText(formattedTime);
	}

	/** Uses the playlist manager to expand the current playlist */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145707_PlaylistManager.class);
		// The playlist is named like the one onCreate builds and takes the stored modes. It is
		// registered with the manager before startService, so it is in place when the EXPAND
		// intent is handled.
		Playlist expanding = new PlaylistBuilder(this).setName("Audio145707/playlist_609341_499528_145707")
				.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expanding != null)
		{
			Audio145707_PlaylistManager.setCurrentPlaylist(expanding);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145707_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145707_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145707_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145707_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145707_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The receiver hides the spinner again on PLAYLIST_EXPANDED, or on an ERROR broadcast
			// with status ERROR_EXPANDING.
			showRefreshProgress();
		}
		else
		{
			// When build() returns null, the list is redrawn with the playlist the activity
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the receivers and the saved state
	 * still see the title.
	 */
	final void setTrackTitle(String title)
	{
		this.statusText = title;
		if (this.trackTitleView == null)
			this.trackTitleView = ((TextView)findViewById(R.id.track_title));
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}

	/**
	 * The stored preference wins, and REPEAT_MODE defaults to OFF. The playlist and service
	 * fallbacks apply only when no preferences object is returned. A stored name that is not a
	 * RepeatMode makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (sharedPrefs != null)
			repeatMode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null)
		{
			if (this.playlist != null)
				repeatMode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				repeatMode = this.audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: PLAYLIST_MODE from preferences with SEQUENTIAL as default, then
	 * the playlist, the service and finally SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (sharedPrefs != null)
			shuffleMode = ShuffleMode.valueOf(sharedPrefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		if (shuffleMode == null)
		{
			if (this.playlist != null)
				shuffleMode = this.playlist.getShuffleMode();
			else if (this.audioService != null)
				shuffleMode = this.audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Saves the first visible row and its top pixel offset, which updateList reads back, plus the
	 * playlist's player state and current index. getPreferences(0) is the activity's private file,
	 * separate from the shared file that holds the modes.
	 */
	private void savePreferences()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int listTop = 0;
		if (firstRow != null)
			listTop = firstRow.getTop();
		SharedPreferences sharedPrefs = getPreferences(0);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (this.playlist != null)
				{
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both exist and isSamePlaylist says the service holds this playlist. Most
	 * updates from the service are gated on it.
	 */
	final boolean isPlayingPlaylist()
	{
		return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
	}

	/**
	 * Stopping the timer also forces the elapsed-time view back to VISIBLE.
	 */
	void stopProgressTimer()
	{
		if ((this.progressTimer != null) && (this.timeCurrentView != null))
		{
			this.progressTimer.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a phone. Phone type 0 is
	 * TelephonyManager.PHONE_TYPE_NONE.
	 */
	private boolean hasPhone()
	{
		TelephonyManager telephony = (TelephonyManager)getSystemService("phone");
		return (telephony == null) || (telephony.getPhoneType() != 0);
	}

	/**
	 * While the service's hasTrack() is false, the text describes the playlist's current item, if
	 * there is one. Otherwise the service's getNowPlayingText() text is used, unless it is empty or
	 * equals no_track. If nothing was produced, the app title from ActionBarHelper is used.
	 */
	private Intent buildShareIntent()
	{
		String shareString = "";
		if ((this.audioService == null) || (!this.audioService.hasTrack()))
		{
			if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
				shareString = describeTrackText(this.playlist.getCurrentItem());
		}
		else
		{
			String trackName = this.audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0) && (!trackName.equals(getString(R.string.no_track))))
				shareString = getString(R.string.listening_to, trackName);
			AudioItem currentItem = this.audioService.getCurrentItem();
			if ((currentItem != null) && (currentItem.shouldShareUri()))
			{
				if (shareString.length() > 0)
					shareString = shareString + " ";
				shareString = shareString + currentItem.getUri();
			}
		}
		if (shareString.length() == 0)
			shareString = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
		// A plain-text SEND intent. Callers either start it or hand it to the ShareActionProvider.
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", shareString);
		return shareIntent;
	}

	/**
	 * Replaces the refresh item with an indeterminate spinner. Without the item, the request is
	 * recorded in progressPending until onCreateOptionsMenu finds the item.
	 */
	private void showRefreshProgress()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else
		{
			this.progressPending = true;
		}
	}

	void resetSeekBar()
	{
		if (this.seekBar == null)
			this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * Also clears a pending request, so a spinner asked for before the menu existed will not
	 * appear later.
	 */
	final void hideRefreshProgress()
	{
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.progressPending = false;
	}

	/**
	 * The seek bar is looked up on every call because onStop nulls it. A value of -1 from
	 * getPosition() or getDuration() shows "0:00".
	 */
	final void updateSeekBar()
	{
		this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
		if (this.seekBar != null)
		{
			// Seeking is disabled unless the service is playing this activity's playlist.
			if ((this.audioService != null) && (isPlayingPlaylist()))
			{
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack())
				{
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null)
						setTrackTitle(this.audioService.getNowPlayingText());
					int seekPosition = this.audioService.getPosition();
					if (seekPosition != -1)
					{
						this.seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					}
					else
					{
						this.seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int totalDuration = this.audioService.getDuration();
					if (totalDuration != -1)
						setTimeTotal(TimeFormatter.format(totalDuration));
					else
						setTimeTotal("0:00");
					// While isPlaying() is true, a progress update is posted 1000 ms later.
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.seekUpdateRunnable, 1000L);
				}
				else
				{
					this.seekBar.setProgress(0);
				}
				// A new AudioSeekListener is attached on every call.
				this.seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				this.seekBar.setEnabled(false);
			}
		}
	}

	// Saves the expandable playlist using the Playlist Manager
	// (The actual Playlist object will be transfered to the Playlist Manager service)
	final void savePlaylist()
	{
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.action.SAVE", null, this, Audio145707_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145707_playlist.json");
		// The playlist object is handed over through the manager's static setter, not the intent.
		// The SAVE intent carries only the file name.
		Audio145707_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	void startProgressTimer()
	{
		if (this.progressTimer != null)
			this.progressTimer.start();
	}

	/**
	 * Both modes come from preferences first, so the indicators follow the stored choices after a
	 * load or expand.
	 */
	void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                // The user clicked on the "play" button on the Music Controls UI
                if (this.audioService != null)
                {
                    // Play first hands the activity's playlist to the service, so a list chosen
                    // while another playlist played takes over. The index is the playlist's
                    // current index, or 0 when there is no playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int nextTrackIndex = 0;
                    if (this.playlist != null)
                        nextTrackIndex = this.playlist.getCurrentIndex();
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", nextTrackIndex);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                // The user clicked on the "pause" button on the Music Controls UI
                if (this.audioService != null)
                {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                // The user clicked on the "stop" button on the Music Controls UI
                if (this.audioService != null)
                {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // The user clicked on the "previous track" on the Music Controls UI
                if (isPlayingPlaylist())
                {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(prevIntent);
                }
                else if (this.playlist != null)
                {
                    this.playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next)
            {
                // The user clicked on the "next track" button on the Music Controls UI
                if (isPlayingPlaylist())
                {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(nextIntent);
                }
                else if (this.playlist != null)
                {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggle the shuffle/sequential mode when the user clicks on the the shuffle mode icon
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycle the repeat mode when the user clicks on the the repeat mode icon
                switch (getRepeatMode())
                {
                    // The order is OFF, then ONE_TRACK, then ALL_TRACKS, and back to OFF.
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
	}

	/**
	 * The group id picks the action, and the item id is the row position, which listOffset turns
	 * into a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		int position = menuItem.getItemId();
		// Item id -1 goes to the superclass unchanged.
		if (position == -1)
			return super.onContextItemSelected(menuItem);
		int index = position + this.listOffset;
		switch (menuItem.getGroupId())
		{
			// Each sound entry checks its enable flag again, so a selection does nothing while
			// that feature is off.
			case 1: // Set Ringtone
                if (this.ringtoneEnabled)
                    setSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // Set Notification
                if (this.notificationEnabled)
                    setSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // Set Alarm Sound
                if (this.alarmEnabled)
                    setSound(index, RingtoneManager.TYPE_ALARM);
				break;
            case 4: // Share
                if (this.shareEnabled)
                {
                    Intent shareIntent = null;
                    if (this.playlist != null)
                    {
                        AudioItem shareItem = this.playlist.getItem(index);
                        if (shareItem != null)
                        {
                            String shareText = describeTrackText(shareItem);
                            if (shareText.length() == 0)
                                shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            case 6: // Track info
                if (this.playlist != null)
                {
                    AudioItem trackInfoItem = this.playlist.getItem(index);
                    if (trackInfoItem != null)
                    {
                        trackInfoItem.getTrackType().isLiveStream();
                        this.pendingItem = trackInfoItem;
                        // Dialog 3 is the progress dialog, and its onPrepareDialog starts the
                        // fetch for pendingItem.
                        showDialog(3);
                    }
                }
                break;
            case 11: // Caching - Download
                if (this.playlist != null)
                {
                    AudioItem downloadItem = this.playlist.getItem(index);
                    // Download and Cache send the same request and differ only in autoplay (true
                    // here, false in group 12). Items failing isCacheable(), or with
                    // getTrackType().isLiveStream() true, are skipped.
                    if ((downloadItem != null) && downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream())
                    {
                        // With a bound cache service the request goes straight to it. Otherwise a
                        // DOWNLOAD intent carrying FROM_URI and AUTOPLAY starts the service.
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.requestDownload(downloadItem.getUri(), false, true);
                        }
                        else
                        {
                            Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", downloadItem.getUri());
                            downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 12: // Caching - Cache
                if (this.playlist != null)
                {
                    AudioItem cacheItem = this.playlist.getItem(index);
                    if ((cacheItem != null) && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream())
                    {
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.requestDownload(cacheItem.getUri(), false, false);
                        }
                        else
                        {
                            Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", cacheItem.getUri());
                            downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service. Without one the selection does nothing.
            case 13: // Caching - Cancel
                if ((this.playlist != null) && (this.audioCacheService != null))
                {
                    AudioItem cancelItem = this.playlist.getItem(index);
                    if (cancelItem != null)
                        this.audioCacheService.cancelDownload(cancelItem.getUri());
                }
                break;
            // Play and Play / Loop start the chosen track in the same way, through playTrack.
            case 14: // Play
                playTrack(index);
                break;
            case 15: // Play / Loop
                playTrack(index);
                break;
            case 16: // Play / Pause
                // Acts only when the service plays this playlist and
                // playlist.isCurrentIndex(index) holds. Otherwise the selection does nothing.
                if ((this.audioService != null) && (this.playlist != null)
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
	            break;
            case 17: // Play / Stop
                if ((this.audioService != null) && (this.playlist != null)
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case 18: // Play / Reset
                if ((this.audioService != null) && (this.playlist != null))
                {
                    boolean changed;
                    // Resetting the playing track also seeks the service to 0. For any other track
                    // only the cached progress is reset, which needs the cache service.
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                    {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null)
                            this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                        changed = true;
                    }
                    else if (this.audioCacheService != null)
                    {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                        changed = true;
                    }
                    else
                    {
                        changed = false;
                    }
                    // The list is redrawn only when a reset actually happened.
                    if (changed)
                    {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                }
				break;
            case 19: // Reset
				if (this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(index);
					if (item != null)
					{
						// The cached file is deleted directly when the cache service is bound,
						// otherwise through a DELETE intent.
						if (this.audioCacheService != null)
						{
							this.audioCacheService.deleteCachedFile(item.getUri());
						}
						else
						{
							Intent deleteIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
		}
		// Every handled group returns true, even when its action was skipped.
		return true;
	}

	/**
	 * Builds the views, wires the controls, restores the saved dialog and status fields, then sets
	 * up the playlist. Binding and receivers are left to onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own id.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// If the color fails to parse, the title keeps its default color.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		if (this.playButton == null)
			this.playButton = ((ImageButton)findViewById(R.id.play));
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton)findViewById(R.id.pause));
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);
		// The theme is read once and kept for the action bar and the share fallback text.
		if (this.themeId == -1)
			this.themeId = ActionBarHelper.getThemeId((Context)this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
		if (this.backgroundImage != null)
			ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio145707_background_image);
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String debugStr = "got mLastBad7Html: " + this.lastBadHtml;
			this.pendingItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
			// A pending item or an open info dialog means track info is being restored, which
			// forces a max age of 0 on the playlist load below.
			restoringTrackInfo = (this.pendingItem != null) || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				setTrackTitle(this.statusText);
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		this.initialLaunch = (savedInstanceState == null);
		// When Audio145707_PlaylistManager.isLoadingOrExpanding(this) is false, the playlist is set up here.
		// Expandable playlists are loaded from the JSON file through the manager, and fixed ones
		// are built straight from the resource arrays and shown at once. Otherwise only the
		// expandable flag is recomputed on a fresh start, and the spinner is shown while
		// isLoadingOrExpanding(this) holds.
		if (!Audio145707_PlaylistManager.isLoadingOrExpanding(this))
		{
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145707_track_types, R.array.Audio145707_track_files);
			if (this.playlistExpandable)
			{
				this.needRefreshAction = true;
				// Load the playlist using the Playlist Manager
				long maxAgeMillis = 86400000L;
				if ((this.showingTrackInfo) || (restoringTrackInfo))
					maxAgeMillis = 0L;
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				// A fixed playlist takes the same name as in expandPlaylist, plus the stored
				// modes. It is shown at once without going through the manager.
				this.playlist = new PlaylistBuilder(this).setName("Audio145707/playlist_609341_499528_145707")
						.setTracks(this, R.array.Audio145707_track_files, R.array.Audio145707_track_titles,
								R.array.Audio145707_track_descriptions, R.array.Audio145707_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145707_track_types, R.array.Audio145707_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio145707_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
		// screen.
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);
		Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
		if (display != null)
			this.displayRotation = display.getRotation();
	}

	/**
	 * Entries use the raw adapter position as item id, and onContextItemSelected adds listOffset
	 * back. For an index that fails isValidIndex(), no entries are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int selectedIndex = info.position + this.listOffset;
		if ((this.playlist != null) && (this.playlist.isValidIndex(selectedIndex)))
		{
			AudioItem selectedItem = this.playlist.getItem(selectedIndex);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				String trackInfoLabel = getString(R.string.audio_context_menu_track_info);
				// Track info is offered only when the item exists. The sound and share entries are
				// added for any valid index.
				menu.add(6, info.position, 0, trackInfoLabel);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

            if (this.ringtoneEnabled)
            {
                // Ringtone is offered only on devices with a phone, the same test setSound
                // applies.
                if (hasPhone())
                {
                    String ringtoneLabel = getString(R.string.audio_context_menu_ringtone);
                    menu.add(1, info.position, 0, ringtoneLabel);
                }
            }
			if (this.notificationEnabled)
			{
				String notificationLabel = getString(R.string.audio_context_menu_notification_sound);
				menu.add(2, info.position, 0, notificationLabel);
			}
			if (this.alarmEnabled)
			{
				String alarmLabel = getString(R.string.audio_context_menu_alarm_sound);
				menu.add(3, info.position, 0, alarmLabel);
			}
			if (this.shareEnabled)
			{
				String shareLabel = getString(R.string.audio_context_menu_share);
				menu.add(4, info.position, 0, shareLabel);
			}
		}
	}

	/**
	 * Dialog 0 comes from AboutDialogs, 2 shows track info and 3 is the progress dialog shown
	 * while it loads. Dialog 2's view is kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog = null;
		LayoutInflater inflater;
		switch (dialogId)
		{
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
			case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
			case 2:
                inflater = LayoutInflater.from(this);
                // trackInfoView is replaced whenever dialog 2 is created.
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
                        .setOnCancelListener(new DialogDismissListener3(this)).create();
                break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadListener3(this));
				dialog = progressDialog;
				break;
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so the share action reflects the track
	 * playing at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					actionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set. A spinner requested earlier
		// starts once the item exists.
		if (this.needRefreshAction)
		{
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending)
				showRefreshProgress();
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any info fetch and drops the service and background drawable references.
		// Unbinding happens in onStop.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (this.trackInfoTask != null)
		{
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.backgroundImage != null)
		{
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		// A negative index, possible only with a negative listOffset, is ignored.
		int trackIndex = position + this.listOffset;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// updateRefreshButton marks an item as handled here. The shuffle items leave it false and
		// go on to ActionBarHelper and the superclass.
		boolean result = false;
		boolean updateRefreshButton = false;
		Intent stopIntent;
		int id = item.getItemId();
		if (id == R.id.stop)
		{
			if (this.audioService != null)
			{
				stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				startService(stopIntent);
			}
			updateRefreshButton = true;
		}
		else if (id == R.id.refresh)
		{
			// The list position is saved before expanding, so updateList can restore it when the
			// new playlist arrives.
			savePreferences();
			expandPlaylist();
			updateRefreshButton = true;
		}
		else if (id == R.id.share)
		{
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			updateRefreshButton = true;
		}
		else if (id == R.id.shuffle_mode_on)
		{
			setShuffleMode(ShuffleMode.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off)
		{
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off)
		{
			if (this.playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				updateRefreshButton = true;
			}
		}
		else if (id == R.id.repeat_mode_single)
		{
			if (this.playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				updateRefreshButton = true;
			}
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (this.playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				updateRefreshButton = true;
			}
		}
		else if (id == R.id.goto_current_track)
		{
			if (this.playlist != null)
			{
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, 1).show();
			updateRefreshButton = true;
		}

		// The || short-circuits, so ActionBarHelper and the superclass see the item only when no
		// branch above claimed it.
		if (updateRefreshButton || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
		{
			result = true;
		}

		return result;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position and player state are saved on every pause.
		savePreferences();
		this.configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Dialog 2 is refilled from the trackInfo fields each time it is shown. The heading,
			// divider and text of each optional section are shown or hidden together, depending on
			// whether its field is empty.
			if ((this.showingTrackInfo) && (this.trackInfoView != null))
			{
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					// An empty title shows track_has_no_title instead of hiding the row.
					if ((this.trackInfoTitle == null) || (this.trackInfoTitle.length() <= 0))
					{
						String noTitle = getString(R.string.track_has_no_title);
						titleText.setText(noTitle);
					}
					else
					{
						titleText.setText(this.trackInfoTitle);
					}
				}
				View artistHead = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist == null) || (this.trackInfoArtist.length() <= 0))
				{
					if (artistHead != null)
						artistHead.setVisibility(View.GONE);
					if (artistDivider != null)
						artistDivider.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				else
				{
					if (artistHead != null)
						artistHead.setVisibility(View.VISIBLE);
					if (artistDivider != null)
						artistDivider.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				View albumHead = this.trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum == null) || (this.trackInfoAlbum.length() <= 0))
				{
					if (albumHead != null)
						albumHead.setVisibility(View.GONE);
					if (albumDivider != null)
						albumDivider.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				else
				{
					if (albumHead != null)
						albumHead.setVisibility(View.VISIBLE);
					if (albumDivider != null)
						albumDivider.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				View yearHead = this.trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear == null) || (this.trackInfoYear.length() <= 0))
				{
					if (yearHead != null)
						yearHead.setVisibility(View.GONE);
					if (yearDivider != null)
						yearDivider.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				else
				{
					if (yearHead != null)
						yearHead.setVisibility(View.VISIBLE);
					if (yearDivider != null)
						yearDivider.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHead = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast == null) || (this.trackInfoShoutcast.length() <= 0))
				{
					if (shoutcastHead != null)
						shoutcastHead.setVisibility(View.GONE);
					if (shoutcastDivider != null)
						shoutcastDivider.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				else
				{
					if (shoutcastHead != null)
						shoutcastHead.setVisibility(View.VISIBLE);
					if (shoutcastDivider != null)
						shoutcastDivider.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHead = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() <= 0))
				{
					if (descriptionHead != null)
						descriptionHead.setVisibility(View.GONE);
					if (descriptionDivider != null)
						descriptionDivider.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
				else
				{
					if (descriptionHead != null)
						descriptionHead.setVisibility(View.VISIBLE);
					if (descriptionDivider != null)
						descriptionDivider.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
					}
				}
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts the fetch for pendingItem. A missing item posts TrackInfoErrorTask2,
			// live streams fetch stream metadata, assets read the packaged file and other items
			// are fetched by uri.
			AudioItem item = this.pendingItem;
			if (item == null)
			{
				if (this.uiHandler != null)
					this.uiHandler.post(new TrackInfoErrorTask2(this));
			}
			else if (item.getTrackType().isLiveStream())
			{
				// The metadata is fetched only when getUri() differs from lastBadHtml. Otherwise
				// the TrackMetadata.empty() value goes straight to onMetadataResult.
				if (isNewHtml(item.getUri()))
				{
					this.pendingItem = item;
					ItemLoadListener listener = new ItemLoadListener(this, item);
					MetadataFetchTask metadataFetchTask = new MetadataFetchTask(listener);
					// trackInfoTask is kept so onDestroy can cancel it.
					this.trackInfoTask = metadataFetchTask;
					metadataFetchTask.execute(new String[] { item.getUri() });
				}
				else
				{
					TrackMetadata emptyMetadata = TrackMetadata.empty();
					onMetadataResult(item, emptyMetadata);
				}
			}
			else
			{
				this.pendingItem = item;
				TrackInfoListener trackInfoListener = new TrackInfoListener(this, item);
				if (item.isAsset())
				{
					MetadataLoadTask assetLoadTask = new MetadataLoadTask(trackInfoListener);
					this.trackInfoTask = assetLoadTask;
					try
					{
						String assetPath = item.getUri();
						// A non-empty folder from getId() is prepended to the asset path, e.g.
						// "music" and "t1.mp3" give "music/t1.mp3".
						String playlistFolder = this.playlist != null ? this.playlist.getId() : null;
						if ((playlistFolder != null) && (!"".equals(playlistFolder)))
							assetPath = playlistFolder + "/" + assetPath;
						AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
						assetLoadTask.execute(new AssetFileDescriptor[] { assetFd });
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// When the asset cannot be opened, the fetch state is cleared and
						// TrackInfoTask is posted with the item.
						this.trackInfoTask = null;
						this.pendingItem = null;
						if (this.uiHandler != null)
							this.uiHandler.post(new TrackInfoTask(this, item));
					}
				}
				else
				{
					StreamFetchTask streamTask = new StreamFetchTask(trackInfoListener);
					this.trackInfoTask = streamTask;
					streamTask.execute(new String[] { item.getUri() });
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entries that match the stored modes. SEQUENTIAL maps to
		// shuffle_mode_off and any other mode to shuffle_mode_on.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null)
		{
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null)
			{
				MenuItem currentModeItem = shuffleModeMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (currentModeItem != null)
					currentModeItem.setChecked(true);
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null)
		{
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null)
			{
				int repeatModeMenuItemId;
				switch (getRepeatMode())
				{
					case OFF:
						repeatModeMenuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeMenuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeMenuItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatModeMenuItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem currentModeItem = repeatModeMenu.findItem(repeatModeMenuItemId);
				if (currentModeItem != null)
					currentModeItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed. Status EXPANDED runs the expansion again and
		// SAVED reloads from the file, while other statuses do nothing.
		if (this.playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145707_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L); // one day
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume applies it.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.listState != null)
		{
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list state is also kept in listState, which onResume consumes.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingItem != null)
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll position is read from the dialog only while it is showing. Otherwise
		// TrackInfoScrollY is left out and onCreate falls back to 0.
		if ((this.showingTrackInfo) && (this.trackInfoView != null))
		{
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart()
	{
		// Binds the player once per start, and registers each receiver only if onStop has cleared
		// it, so a repeated start does not register twice.
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getStreamType(this);
		if ((!this.serviceConnected) && (!this.serviceBinding))
		{
			this.serviceBinding = true;
			// Binding with the START action creates the service if needed (flag 1 is
			// BIND_AUTO_CREATE). serviceBinding blocks a second bind until onStop resets it.
			Intent startIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, 1);
		}
		if (this.audioServiceReceiver == null)
		{
			IntentFilter audioStateFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			audioStateFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioStateFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			audioStateFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			audioStateFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			audioStateFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio145707$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				registerReceiver(this.audioServiceReceiver, audioStateFilter);
		}
		if (this.setRingtoneReceiver == null)
		{
			IntentFilter setRingtoneStateFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			setRingtoneStateFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			setRingtoneStateFilter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Audio145707$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				registerReceiver(this.setRingtoneReceiver, setRingtoneStateFilter);
		}
		if (this.playlistManagerReceiver == null)
		{
			IntentFilter playlistManagerStateFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerStateFilter.addAction("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerStateFilter.addAction("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerStateFilter.addAction("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerStateFilter.addAction("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.broadcast.ERROR");
			playlistManagerStateFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Audio145707$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				registerReceiver(this.playlistManagerReceiver, playlistManagerStateFilter);
		}
		// The seek bar is refreshed here too. It is disabled when no service is known or the
		// service is on another playlist.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Save the expandable playlist using the Playlist Manager
		if ((this.playlistExpandable) && (!Audio145707_PlaylistManager.isSavingOrExpanding(this)))
		{
			savePlaylist();
		}
		if (this.cacheStateTask != null)
		{
			this.cacheStateTask.cancel(true);
			this.cacheStateTask = null;
		}
		if (this.serviceConnected)
		{
			// Unbinding also resets serviceBinding, so the next onStart binds again.
			unbindService(this.playerConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}
		if (this.audioServiceReceiver != null)
		{
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null)
		{
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null)
		{
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Cached views are dropped so that the next start looks them up again. updateSeekBar then
		// re-reads the title from the service.
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = this.audioService;
	}
}
