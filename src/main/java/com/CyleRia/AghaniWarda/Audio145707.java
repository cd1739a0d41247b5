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

/**
 * List screen for this playlist. It binds AudioService for playback and talks to
 * Audio145707_PlaylistManager through start intents and the broadcasts caught in onStart. Rotation
 * state goes through the bundle keys written in onSaveInstanceState, which must match the reads in
 * onCreate.
 */
public class Audio145707 extends SherlockListActivity implements View.OnClickListener {
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
	String trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	AudioItem pendingItem;
	info pendingTask;
	/**
	 * Saved and restored under the bundle key "LastBad7Html". isNewHtml compares against it, so
	 * while it is null every non-null string counts as new.
	 */
	volatile String lastHtml;
	private static boolean debugEnabled = true;
	private static ThemeHelper themeHelper;
	int themeId;
	private boolean playlistExpandable;
	private boolean configChanging;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	private Audio145707$AudioServiceReceiver audioServiceReceiver;
	private Audio145707$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145707$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask7 loadingTask;
	private View trackInfoView;
	private int listOffset;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	Playlist playlist;
	private StreamType playerType = StreamType.STREAM;
	String statusText;
	private Toast toast;
	AudioService audioService;
	boolean playerBound;
	boolean serviceConnected;
	private boolean serviceBinding;
	private ServiceConnection playerConnection;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection playlistConnection;
	android.os.AsyncTask pendingLoader;
	boolean initialLaunch;
	private final Handler uiHandler;
	ProgressTimer progressTimer;
	boolean blinkVisible;
	Runnable seekUpdateRunnable;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;

	static {
		themeHelper = new ThemeHelper();
	}

	/**
	 * The connections, ticker and runnables are made once per instance, so bindService in onStart
	 * or playTrack and unbindService in onStop always get the same ServiceConnection. The
	 * no-argument Handler binds to the looper of the thread running this constructor.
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
					if (label.length() > 0)
						label = label + " ";
					label = label + item.getUri();
				}
			}
			else
			{
				String str3 = item.getUri();
				if ((str3 != null) && (str3.length() > 0))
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
	 * paramInt1 is a playlist index and paramInt2 a RingtoneManager type. Only TYPE_RINGTONE,
	 * TYPE_NOTIFICATION and TYPE_ALARM may be passed, because getSoundTypeName throws for anything
	 * else. The work is done by SetRingtoneService, and its answer comes back to
	 * SetRingtoneReceiver.
	 */
	private void setSound(int paramInt1, int paramInt2)
	{
		// External storage must be mounted. Otherwise the request stops here with a toast naming
		// the sound type.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (this.playlist != null)
			{
				AudioItem localAudioItem = null;
				// Out-of-range indices leave the item null, so they end in the "could not get
				// selected item" toast rather than an exception.
				if (this.playlist.isValidIndex(paramInt1))
					localAudioItem = this.playlist.getItem(paramInt1);
				if (localAudioItem != null)
				{
					if (localAudioItem.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(paramInt2)), 1).show();
					}
					else if (!hasPhone() && (paramInt2 == 1))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					}
					else
					{
						Intent localIntent = new Intent(this, SetRingtoneService.class);
						localIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", localAudioItem);
						localIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
						localIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", paramInt2);
						startService(localIntent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(paramInt2)), 1).show();
		}
	}

	// Loads the playlist using the Playlist Manager
	private void loadPlaylist(long roundedTimeMs)
	{
		// roundedTimeMs travels as MAX_AGE_MILLISECS. Callers pass 86400000 (one day), or 0 while
		// track info is being restored. The answer arrives as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and NOT_LOADED falls back to
		// expandPlaylist.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.action.LOAD", null, this, Audio145707_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145707_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", roundedTimeMs);
		startService(intent);
	}

	/**
	 * The first call creates the adapter. Later calls only hand the current playlist to the
	 * existing adapter. Either way the scroll position written by savePreferences is restored.
	 */
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145707));
			}
			else
			{
				PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
				if (localPlaylistAdapter != null)
					localPlaylistAdapter.setPlaylist(this.playlist);
			}
			SharedPreferences localSharedPreferences = getPreferences(0);
			if (localSharedPreferences != null)
			{
				int itemIndex = localSharedPreferences.getInt("listIndex", 0);
				int topOffset = localSharedPreferences.getInt("listTop", 0);
				// "listIndex" is the first visible row and "listTop" its pixel offset. Both
				// default to 0, so with no saved state the list starts at the top.
				getListView().setSelectionFromTop(itemIndex, topOffset);
			}
			// Runs only on a fresh launch, and only once both the playlist and the service exist.
			// If either is missing, the check waits for a later call, and clearing initialLaunch
			// afterwards makes autoplay happen at most once.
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
			String property = System.getProperty("line.separator");
			// A non-empty getSongTitle() goes under the title after one blank line, e.g. "Title" + sep
			// + sep + "Now".
			if (metadata.getSongTitle().length() > 0)
				this.trackInfoTitle = item.getTitle() + property + property + metadata.getSongTitle();
			else
				this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(property)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(property)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(property)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(property)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// These are cleared so onPrepareDialog hides the artist, album and year rows for streams.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * The pending fields are cleared first, so onSaveInstanceState no longer stores
	 * "GettingTrackInfo" and a rotation will not start the load again. The display step then runs
	 * on uiHandler's thread.
	 */
	void onMetadataResult(AudioItem paramAudioItem, TrackMetadata paramTrackMetadata)
	{
		this.pendingTask = null;
		this.pendingItem = null;
		if (this.uiHandler != null)
		{
			this.uiHandler.post(new SecondaryShowLoadedTrackRunnable(this, paramAudioItem, paramTrackMetadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(ShuffleMode paramShuffleMode)
	{
		ImageView localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (localImageView != null)
			switch (paramShuffleMode)
			{
				case SEQUENTIAL:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist. For SHUFFLE,
	 * each gets shuffle(). The service's playlist is skipped when
	 * localPlaylist.hasSameOrder(this.playlist) is true.
	 */
	private void setShuffleMode(ShuffleMode paramShuffleMode, String paramString)
	{
		if (this.playlist != null)
		{
			this.playlist.setShuffleMode(paramShuffleMode);
			if (paramShuffleMode == ShuffleMode.SHUFFLE)
				this.playlist.shuffle();
		}
		Playlist localPlaylist = null;
		if (this.audioService != null)
			localPlaylist = this.audioService.getPlaylist();
		if (localPlaylist != null)
		{
			localPlaylist.setShuffleMode(paramShuffleMode);
			if ((paramShuffleMode == ShuffleMode.SHUFFLE) && ((this.playlist == null) || (!localPlaylist.hasSameOrder(this.playlist))))
				localPlaylist.shuffle();
		}
		updateShuffleIndicator(paramShuffleMode);
		// The stored "PLAYLIST_MODE" is what getShuffleMode returns afterwards. It takes
		// precedence over the mode held by either playlist.
		SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (localSharedPreferences != null)
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null)
			{
				localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
				localEditor.commit();
			}
		}
		// Menu calls pass null to change the mode without a toast. The indicator clicks pass a
		// message.
		if ((paramString != null) && (paramString.length() > 0))
			showToast(paramString);
	}

	void updateRepeatIndicator(RepeatMode paramRepeatMode)
	{
		ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (localImageView != null)
			switch (paramRepeatMode)
			{
				case OFF:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
	}

	/**
	 * Same pattern as setShuffleMode. The mode goes to the service and the playlist, and is
	 * persisted as "REPEAT_MODE", which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
	{
		if (this.audioService != null)
			this.audioService.setRepeatMode(paramRepeatMode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(paramRepeatMode);
		updateRepeatIndicator(paramRepeatMode);
		SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (localSharedPreferences != null)
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null)
			{
				localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
				localEditor.commit();
			}
		}
		if ((paramString != null) && (paramString.length() > 0))
			showToast(paramString);
	}

	void updatePlayPauseButtons(boolean paramBoolean)
	{
		// Pause is shown only while the service plays this very playlist. If another playlist is
		// playing, this screen still offers Play.
		boolean bool = paramBoolean && isPlayingPlaylist();
		if (this.playButton == null)
			this.playButton = ((ImageButton)findViewById(R.id.play));
		if (this.playButton != null)
		{
			// 8 is View.GONE and 0 is View.VISIBLE. Exactly one of the two buttons is visible.
			if (bool)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton)findViewById(R.id.pause));
		if (this.pauseButton != null)
		{
			if (bool)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	/** Whether the cache service holds a local file for the given uri */
	boolean isCached(String uri)
	{
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Null is never new. Any other value is new unless it equals lastHtml.
	 */
	boolean isNewHtml(String paramString)
	{
		return (paramString != null) && (!paramString.equals(this.lastHtml));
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
		if (((AudioItem)getListAdapter().getItem(trackIndex) != null) && (this.audioService != null))
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so the next updateSeekBar looks the title view up again and refills it from
			// the service.
			this.trackTitleView = null;
			// Binding with the same start intent uses flag 1, Context.BIND_AUTO_CREATE.
			// serviceBinding is set first so onStart does not bind a second time while this bind
			// is pending.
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
	void applyManagerPlaylist(Playlist paramPlaylist)
	{
		if ((this.audioService != null) && (paramPlaylist != null))
		{
			Playlist localPlaylist1 = this.audioService.getPlaylist();
			if (localPlaylist1 != null)
			{
				if (localPlaylist1 != this.playlist)
				{
					// Returns without touching the service, which keeps its previous playlist.
					if (!localPlaylist1.isSamePlaylist(paramPlaylist))
						return;
					int k = localPlaylist1.getCurrentIndex();
					if ((k == -1) || (!paramPlaylist.isValidIndex(k)) || (!AudioItem.isSame(paramPlaylist.getItem(k), this.audioService.getCurrentItem())))
					{
						AudioItem localAudioItem = this.audioService.getCurrentItem();
						if (localAudioItem != null)
						{
							k = paramPlaylist.indexOf(localAudioItem);
							if (k == -1)
								k = paramPlaylist.indexOfUri(localAudioItem.getUri());
						}
						else
						{
							k = -1;
						}
					}
					if (paramPlaylist.isValidIndex(k))
						paramPlaylist.setCurrentIndex(k);
				}
				// Reached whenever the service had a playlist. It copies the service's getState() into
				// the playlist handed over.
				paramPlaylist.setPlayerState(this.audioService.getState());
			}
			// The service gets paramPlaylist even when it had no playlist before.
			this.audioService.setPlaylist(paramPlaylist);
			this.audioService.refresh();
		}
	}

	/**
	 * One Toast is reused, so repeated mode toggles replace its text instead of queueing new
	 * toasts. Null or empty messages are dropped.
	 */
	private void showToast(String paramString)
	{
		if ((paramString != null) && (paramString.length() > 0))
		{
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", 0);
			if (this.toast != null)
			{
				this.toast.setText(paramString);
				this.toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their names. Any other value throws
	 * IllegalArgumentException out to the caller, setSound.
	 */
	private String getSoundTypeName(int paramInt)
	{
		switch (paramInt)
		{
			default:
				throw new IllegalArgumentException("Invalid type: " + paramInt);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
	}

	private void setTimeTotal(String paramString)
	{
		if (this.timeTotalView == null)
			this.timeTotalView = ((TextView)findViewById(R.id.time_total));
		if (this.timeTotalView != null)
			this.timeTotalView.setText(paramString);
	}

	/**
	 * stopProgressTimer does nothing until this has looked the view up at least once.
	 */
	final void setTimeCurrent(String paramString)
	{
		if (this.timeCurrentView == null)
			this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
		if (this.timeCurrentView != null)
			this.timeCurrentView.setText(paramString);
	}

	/** Uses the playlist manager to expand the current playlist */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145707.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145707_PlaylistManager.class);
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
			// The spinner is hidden by PLAYLIST_EXPANDED or by an ERROR broadcast with status
			// ERROR_EXPANDING.
			showRefreshProgress();
		}
		else
		{
			// A failed build leaves the current playlist on screen and redraws it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			updateList(getListView());
		}
	}

	final void setTrackTitle(String paramString)
	{
		// statusText is kept even when the view is missing, so the text survives a rotation
		// through the "StatusText" key.
		this.statusText = paramString;
		if (this.trackTitleView == null)
			this.trackTitleView = ((TextView)findViewById(R.id.track_title));
		if (this.trackTitleView != null)
			this.trackTitleView.setText(paramString);
	}

	/**
	 * When preferences exist, the stored value always decides, with OFF as the default. The
	 * fallback to the playlist or service runs only if getSharedPreferences returns null.
	 * RepeatMode.valueOf throws on a stored name that is no longer a constant, so renaming
	 * constants breaks saved settings.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode localRepeatMode = null;
		SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (localSharedPreferences != null)
			localRepeatMode = RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (localRepeatMode == null)
		{
			if (this.playlist != null)
				localRepeatMode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				localRepeatMode = this.audioService.getRepeatMode();
			else
				localRepeatMode = RepeatMode.OFF;
		}
		return localRepeatMode;
	}

	/**
	 * Same rules as getRepeatMode for "PLAYLIST_MODE", with SEQUENTIAL as the default.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode localShuffleMode = null;
		SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (localSharedPreferences != null)
			localShuffleMode = ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		if (localShuffleMode == null)
		{
			if (this.playlist != null)
				localShuffleMode = this.playlist.getShuffleMode();
			else if (this.audioService != null)
				localShuffleMode = this.audioService.getShuffleMode();
			else
				localShuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return localShuffleMode;
	}

	/**
	 * Writes to the activity's own preferences (getPreferences), separate from the shared
	 * "AudioActivity" file holding the modes. With an empty list, the top offset stays 0.
	 */
	private void savePreferences()
	{
		int i = getListView().getFirstVisiblePosition();
		View localView = getListView().getChildAt(0);
		int j = 0;
		if (localView != null)
			j = localView.getTop();
		SharedPreferences localSharedPreferences = getPreferences(0);
		if (localSharedPreferences != null)
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null)
			{
				localEditor.putInt("listIndex", i);
				localEditor.putInt("listTop", j);
				if (this.playlist != null)
				{
					localEditor.putString("playerState", this.playlist.getPlayerState().name());
					localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				localEditor.commit();
			}
		}
	}

	/**
	 * Gates every broadcast handled by AudioServiceReceiver and the Pause button. It is false
	 * while the service is unbound.
	 */
	final boolean isPlayingPlaylist()
	{
		return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
	}

	void stopProgressTimer()
	{
		if ((this.progressTimer != null) && (this.timeCurrentView != null))
		{
			this.progressTimer.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE (0) hides and
	 * refuses the ringtone option.
	 */
	private boolean hasPhone()
	{
		TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
		return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
	}

	/**
	 * While the service's hasTrack() is false, the text describes the playlist's current item, if
	 * there is one. Otherwise the service's getNowPlayingText() text is used, unless it is empty or
	 * equals no_track. If nothing was produced, the app title from ActionBarHelper is used.
	 */
	private Intent buildShareIntent()
	{
		String str1 = "";
		if ((this.audioService == null) || (!this.audioService.hasTrack()))
		{
			if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
				str1 = describeTrackText(this.playlist.getCurrentItem());
		}
		else
		{
			String str2 = this.audioService.getNowPlayingText();
			if ((str2 != null) && (str2.length() > 0) && (!str2.equals(getString(R.string.no_track))))
				str1 = getString(R.string.listening_to, str2);
			AudioItem localAudioItem = this.audioService.getCurrentItem();
			if ((localAudioItem != null) && (localAudioItem.shouldShareUri()))
			{
				if (str1.length() > 0)
					str1 = str1 + " ";
				str1 = str1 + localAudioItem.getUri();
			}
		}
		if (str1.length() == 0)
			str1 = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.setType("text/plain");
		localIntent.putExtra("android.intent.extra.TEXT", str1);
		return localIntent;
	}

	/**
	 * If the options menu does not exist yet, the request is remembered in progressPending.
	 * onCreateOptionsMenu replays it, and it survives rotation as "StartProgressWhenActionReady".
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
			if ((this.audioService != null) && (isPlayingPlaylist()))
			{
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack())
				{
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null)
						setTrackTitle(this.audioService.getNowPlayingText());
					int i = this.audioService.getPosition();
					if (i != -1)
					{
						this.seekBar.setProgress(i);
						setTimeCurrent(TimeFormatter.format(i));
					}
					else
					{
						this.seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int j = this.audioService.getDuration();
					if (j != -1)
						setTimeTotal(TimeFormatter.format(j));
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
				// The listener is installed again on each call, so a seek bar found anew after
				// onStop gets one too.
				this.seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				// With no service, or with another playlist playing, the seek bar stays disabled.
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
		// Handed over before startService so the object is in place when the SAVE action is
		// processed.
		Audio145707_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	void startProgressTimer()
	{
		if (this.progressTimer != null)
			this.progressTimer.start();
	}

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
		// Runs before super.onBackPressed, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View paramView)
	{
		if (paramView != null)
        {
            int id = paramView.getId();
            if (id == R.id.play)
            {
                // The user clicked on the "play" button on the Music Controls UI
                if (this.audioService != null)
                {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist the service is told to start at index 0. PLAYER_TYPE 0
                    // matches the value sent in onStart.
                    int i = 0;
                    if (this.playlist != null)
                        i = this.playlist.getCurrentIndex();
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", i);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                // The user clicked on the "pause" button on the Music Controls UI
                if (this.audioService != null)
                {
                    Intent localIntent4 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(localIntent4);
                }
            }
            else if (id == R.id.stop)
            {
                // The user clicked on the "stop" button on the Music Controls UI
                if (this.audioService != null)
                {
                    Intent localIntent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(localIntent3);
                }
            }
            else if (id == R.id.prev)
            {
                // The user clicked on the "previous track" on the Music Controls UI
                if (isPlayingPlaylist())
                {
                    Intent localIntent2 = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(localIntent2);
                }
                else if (this.playlist != null)
                {
                    // Without playback of this playlist, Previous and Next only move the
                    // playlist's own position and redraw the list.
                    this.playlist.previous();
                    BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
                    if (localBaseAdapter2 != null)
                        localBaseAdapter2.notifyDataSetChanged();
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
                    Intent localIntent1 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(localIntent1);
                }
                else if (this.playlist != null)
                {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter localBaseAdapter1 = (BaseAdapter)getListAdapter();
                    if (localBaseAdapter1 != null)
                        localBaseAdapter1.notifyDataSetChanged();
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
                    // The clicks cycle OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
	{
		int j = paramMenuItem.getItemId();
		if (j == -1)
			return super.onContextItemSelected(paramMenuItem);
		// Item ids are raw adapter positions set in onCreateContextMenu. Adding listOffset turns
		// them into playlist indices, the same way as in onListItemClick.
		int index = j + this.listOffset;
		switch (paramMenuItem.getGroupId())
		{
			case 1: // Set Ringtone
                // The enabled flags are checked again here, not only when the menu is built.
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
                    Intent localIntent2 = null;
                    if (this.playlist != null)
                    {
                        AudioItem item1 = this.playlist.getItem(index);
                        if (item1 != null)
                        {
                            String str = describeTrackText(item1);
                            if (str.length() == 0)
                                str = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
                            localIntent2 = new Intent("android.intent.action.SEND");
                            localIntent2.setType("text/plain");
                            localIntent2.putExtra("android.intent.extra.TEXT", str);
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
                    if (localIntent2 != null)
                        startActivity(localIntent2);
                }
                break;
            case 6: // Track info
                if (this.playlist != null)
                {
                    AudioItem localAudioItem3 = this.playlist.getItem(index);
                    if (localAudioItem3 != null)
                    {
                        localAudioItem3.getTrackType().isLiveStream();
                        // showDialog(3) triggers onPrepareDialog, which starts the load for
                        // pendingItem.
                        this.pendingItem = localAudioItem3;
                        showDialog(3);
                    }
                }
                break;
            case 11: // Caching - Download
                if (this.playlist != null)
                {
                    AudioItem item1 = this.playlist.getItem(index);
                    // Download and Cache send the same request and differ only in autoplay (true
                    // here, false in group 12). Items failing isCacheable(), or with
                    // getTrackType().isLiveStream() true, are skipped.
                    if ((item1 != null) && item1.isCacheable() && !item1.getTrackType().isLiveStream())
                    {
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.requestDownload(item1.getUri(), false, true);
                        }
                        else
                        {
                            // Without a bound cache service, the request goes out as a DOWNLOAD
                            // start intent instead.
                            Intent localIntent1 = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            localIntent1.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item1.getUri());
                            localIntent1.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                            startService(localIntent1);
                        }
                    }
                }
                break;
            case 12: // Caching - Cache
                if (this.playlist != null)
                {
                    AudioItem localAudioItem1 = this.playlist.getItem(index);
                    if ((localAudioItem1 != null) && localAudioItem1.isCacheable() && !localAudioItem1.getTrackType().isLiveStream())
                    {
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.requestDownload(localAudioItem1.getUri(), false, false);
                        }
                        else
                        {
                            Intent localIntent1 = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            localIntent1.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", localAudioItem1.getUri());
                            localIntent1.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                            startService(localIntent1);
                        }
                    }
                }
                break;
            case 13: // Caching - Cancel
                if ((this.playlist != null) && (this.audioCacheService != null))
                {
                    AudioItem item1 = this.playlist.getItem(index);
                    if (item1 != null)
                        this.audioCacheService.cancelDownload(item1.getUri());
                }
                break;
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
                    Intent localIntent4 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(localIntent4);
                }
	            break;
            case 17: // Play / Stop
                if ((this.audioService != null) && (this.playlist != null)
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    Intent localIntent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(localIntent3);
                }
                break;
            case 18: // Play / Reset
                if ((this.audioService != null) && (this.playlist != null))
                {
                    boolean changed;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
                    {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        // Sets position 0 in the player and in the cache service's record, so the
                        // track restarts from the beginning.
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
                    // The list is redrawn only when one of the resets was actually sent.
                    if (changed)
                    {
                        BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
                        if (localBaseAdapter != null)
                            localBaseAdapter.notifyDataSetChanged();
                    }
                }
				break;
            case 19: // Reset
				if (this.playlist != null)
				{
					AudioItem item = this.playlist.getItem(index);
					if (item != null)
					{
						if (this.audioCacheService != null)
						{
							this.audioCacheService.deleteCachedFile(item.getUri());
						}
						else
						{
							// Without a bound cache service, deletion is requested through a
							// DELETE start intent.
							Intent localIntent1 = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							localIntent1.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item.getUri());
							startService(localIntent1);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(paramMenuItem);
		}
		// Every handled group reports true, even when its checks stopped it from doing anything.
		return true;
	}

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.audio_list);
		ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (localViewStub != null)
		{
			localViewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			localViewStub.setInflatedId(-1);
			View localView = localViewStub.inflate();
			if (localView == null)
			{
				localViewStub.setVisibility(View.GONE);
			}
			else
			{
				TextView localTextView4 = (TextView)localView.findViewById(R.id.track_title);
				if (localTextView4 != null)
				{
					try
					{
						// A colour that cannot be parsed leaves the default text colour.
						localTextView4.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException localIllegalArgumentException)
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
		ImageButton localImageButton1 = (ImageButton)findViewById(R.id.prev);
		if (localImageButton1 != null)
			localImageButton1.setOnClickListener(this);
		ImageButton localImageButton2 = (ImageButton)findViewById(R.id.next);
		if (localImageButton2 != null)
			localImageButton2.setOnClickListener(this);
		View localView1 = findViewById(R.id.indicator_shuffle_box);
		if (localView1 != null)
			localView1.setOnClickListener(this);
		View localView3 = findViewById(R.id.indicator_repeat_box);
		if (localView3 != null)
			localView3.setOnClickListener(this);
		if (this.themeId == -1)
			this.themeId = ActionBarHelper.getThemeId((Context)this);
		ActionBar localActionBar = getSupportActionBar();
		if (localActionBar != null)
		{
			ActionBarHelper.configure(localActionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, localActionBar, this.themeId);
		}
		ListView localListView = getListView();
		registerForContextMenu(localListView);
		this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
		if (this.backgroundImage != null)
			ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio145707_background_image);
		// True while a rotation interrupted a pending or visible track-info dialog.
		boolean restoringTrackInfo;
		if (paramBundle != null)
		{
			this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
			this.lastHtml = paramBundle.getString("LastBad7Html");
			String str1 = "got mLastBad7Html: " + this.lastHtml;
			this.pendingItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
			restoringTrackInfo = (this.pendingItem != null) || this.showingTrackInfo;
			this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
			this.trackInfoYear = paramBundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
			this.statusText = paramBundle.getString("StatusText");
			if (this.statusText != null)
				setTrackTitle(this.statusText);
			this.progressPending = paramBundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		// Only a fresh launch may autoplay in updateList. Recreation after rotation does not.
		this.initialLaunch = (paramBundle == null);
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
				long l = 86400000L;
				// 0 replaces one day (86400000 ms) while track info is shown or being restored.
				if ((this.showingTrackInfo) || (restoringTrackInfo))
					l = 0L;
				loadPlaylist(l);
			}
			else
			{
				this.playlist = new PlaylistBuilder(this).setName("Audio145707/playlist_609341_499528_145707")
						.setTracks(this, R.array.Audio145707_track_files, R.array.Audio145707_track_titles,
								R.array.Audio145707_track_descriptions, R.array.Audio145707_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(localListView);
			}
		}
		else
		{
			if (paramBundle == null)
			{
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145707_track_types, R.array.Audio145707_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio145707_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);
		Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
		if (localDisplay != null)
			this.displayRotation = localDisplay.getRotation();
	}

	/**
	 * Entries use the raw adapter position as item id, and onContextItemSelected adds listOffset
	 * back. For an index that fails isValidIndex(), no entries are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
	{
		super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
		AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
		int selectedIndex = localAdapterContextMenuInfo.position + this.listOffset;
		if ((this.playlist != null) && (this.playlist.isValidIndex(selectedIndex)))
		{
			AudioItem selectedItem = this.playlist.getItem(selectedIndex);
			if (selectedItem != null)
			{
				paramContextMenu.setHeaderTitle(selectedItem.getTitle());
				String str6 = getString(R.string.audio_context_menu_track_info);
				paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, str6);
			}
			else
			{
				paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}

            if (this.ringtoneEnabled)
            {
                // Ringtone is offered only on devices with a phone radio, matching the refusal in
                // setSound.
                if (hasPhone())
                {
                    String str1t = getString(R.string.audio_context_menu_ringtone);
                    paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, str1t);
                }
            }
			if (this.notificationEnabled)
			{
				String str2 = getString(R.string.audio_context_menu_notification_sound);
				paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, str2);
			}
			if (this.alarmEnabled)
			{
				String str3 = getString(R.string.audio_context_menu_alarm_sound);
				paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, str3);
			}
			if (this.shareEnabled)
			{
				String str4 = getString(R.string.audio_context_menu_share);
				paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, str4);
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

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu)
	{
		MenuInflater localMenuInflater = getSupportMenuInflater();
		localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
		if (this.shareMenuEnabled)
		{
			MenuItem localMenuItem = paramMenu.findItem(R.id.share);
			if (localMenuItem != null)
			{
				ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
				if (localShareActionProvider != null)
				{
					localShareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created, so it describes
					// the state at that moment.
					Intent localIntent = buildShareIntent();
					localShareActionProvider.setShareIntent(localIntent);
				}
			}
		}
		else
		{
			paramMenu.removeItem(R.id.share);
		}
		localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
		// refreshMenuItem is kept only for expandable playlists. A spinner requested before the
		// menu existed is shown now.
		if (this.needRefreshAction)
		{
			this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
			if (this.progressPending)
				showRefreshProgress();
		}
		else
		{
			this.refreshMenuItem = null;
			paramMenu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(paramMenu);
	}

	@Override
	protected void onDestroy()
	{
		// Unbinding is left to onStop. Here the reference to the service is only dropped.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService localAudioService = this.audioService;
		if (this.pendingTask != null)
		{
			// The pending track-info task is cancelled with interruption so it does not report to
			// a destroyed activity.
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.backgroundImage != null)
		{
			// Both drawables are cleared so the view no longer holds the background image.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView paramListView, View paramView, int i, long paramLong)
	{
		// Position plus listOffset gives the playlist index. Negative results are ignored.
		int j = i + this.listOffset;
		if (j >= 0)
			playTrack(j);
		super.onListItemClick(paramListView, paramView, i, paramLong);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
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
			// The repeat items do nothing without a playlist.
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
				AudioService localAudioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, 1).show();
			updateRefreshButton = true;
		}

		// The shuffle items leave the flag false, so their result comes from ActionBarHelper or
		// super.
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
		// The list position is saved on every pause, so updateList can restore it even after the
		// process is killed.
		savePreferences();
		// Set true in onRetainNonConfigurationInstance, so it is true only between that call and
		// the next pause.
		this.configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int paramInt, Dialog paramDialog)
	{
		super.onPrepareDialog(paramInt, paramDialog);
		if (paramInt == 2)
		{
			// Each section's heading, line and text are hidden when the value is null or empty,
			// and shown otherwise.
			if ((this.showingTrackInfo) && (this.trackInfoView != null))
			{
				TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (localTextView1 != null)
				{
					if ((this.trackInfoTitle == null) || (this.trackInfoTitle.length() <= 0))
					{
						String str6 = getString(R.string.track_has_no_title);
						localTextView1.setText(str6);
					}
					else
					{
						localTextView1.setText(this.trackInfoTitle);
					}
				}
				View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
				View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
				TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist == null) || (this.trackInfoArtist.length() <= 0))
				{
					if (localView1 != null)
						localView1.setVisibility(View.GONE);
					if (localView2 != null)
						localView2.setVisibility(View.GONE);
					if (localTextView2 != null)
						localTextView2.setVisibility(View.GONE);
				}
				else
				{
					if (localView1 != null)
						localView1.setVisibility(View.VISIBLE);
					if (localView2 != null)
						localView2.setVisibility(View.VISIBLE);
					if (localTextView2 != null)
					{
						localTextView2.setText(this.trackInfoArtist);
						localTextView2.setVisibility(View.VISIBLE);
					}
				}
				View localView3 = this.trackInfoView.findViewById(R.id.album_heading);
				View localView4 = this.trackInfoView.findViewById(R.id.album_line);
				TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum == null) || (this.trackInfoAlbum.length() <= 0))
				{
					if (localView3 != null)
						localView3.setVisibility(View.GONE);
					if (localView4 != null)
						localView4.setVisibility(View.GONE);
					if (localTextView3 != null)
						localTextView3.setVisibility(View.GONE);
				}
				else
				{
					if (localView3 != null)
						localView3.setVisibility(View.VISIBLE);
					if (localView4 != null)
						localView4.setVisibility(View.VISIBLE);
					if (localTextView3 != null)
					{
						localTextView3.setText(this.trackInfoAlbum);
						localTextView3.setVisibility(View.VISIBLE);
					}
				}
				View localView5 = this.trackInfoView.findViewById(R.id.year_heading);
				View localView6 = this.trackInfoView.findViewById(R.id.year_line);
				TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear == null) || (this.trackInfoYear.length() <= 0))
				{
					if (localView5 != null)
						localView5.setVisibility(View.GONE);
					if (localView6 != null)
						localView6.setVisibility(View.GONE);
					if (localTextView4 != null)
						localTextView4.setVisibility(View.GONE);
				}
				else
				{
					if (localView5 != null)
						localView5.setVisibility(View.VISIBLE);
					if (localView6 != null)
						localView6.setVisibility(View.VISIBLE);
					if (localTextView4 != null)
					{
						localTextView4.setText(this.trackInfoYear);
						localTextView4.setVisibility(View.VISIBLE);
					}
				}
				View localView7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast == null) || (this.trackInfoShoutcast.length() <= 0))
				{
					if (localView7 != null)
						localView7.setVisibility(View.GONE);
					if (localView8 != null)
						localView8.setVisibility(View.GONE);
					if (localTextView5 != null)
						localTextView5.setVisibility(View.GONE);
				}
				else
				{
					if (localView7 != null)
						localView7.setVisibility(View.VISIBLE);
					if (localView8 != null)
						localView8.setVisibility(View.VISIBLE);
					if (localTextView5 != null)
					{
						localTextView5.setText(this.trackInfoShoutcast);
						localTextView5.setVisibility(View.VISIBLE);
					}
				}
				View localView9 = this.trackInfoView.findViewById(R.id.description_heading);
				View localView10 = this.trackInfoView.findViewById(R.id.description_line);
				TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() <= 0))
				{
					if (localView9 != null)
						localView9.setVisibility(View.GONE);
					if (localView10 != null)
						localView10.setVisibility(View.GONE);
					if (localTextView6 != null)
						localTextView6.setVisibility(View.GONE);
				}
				else
				{
					if (localView9 != null)
						localView9.setVisibility(View.VISIBLE);
					if (localView10 != null)
						localView10.setVisibility(View.VISIBLE);
					if (localTextView6 != null)
					{
						localTextView6.setText(this.trackInfoDescription);
						localTextView6.setVisibility(View.VISIBLE);
						ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (localScrollView != null)
							localScrollView.post(new ScrollToPositionTask2(this, localScrollView));
					}
				}
			}
		}
		else if (paramInt == 3)
		{
			AudioItem localAudioItem2 = this.pendingItem;
			if (localAudioItem2 == null)
			{
				// No pending item means there is nothing to load, and the error step is posted
				// instead.
				if (this.uiHandler != null)
					this.uiHandler.post(new TrackInfoErrorTask2(this));
			}
			else if (localAudioItem2.getTrackType().isLiveStream())
			{
				// The metadata is fetched only when getUri() differs from lastHtml. Otherwise the
				// TrackMetadata.empty() value goes straight to onMetadataResult.
				if (isNewHtml(localAudioItem2.getUri()))
				{
					this.pendingItem = localAudioItem2;
					ItemLoadListener item1 = new ItemLoadListener(this, localAudioItem2);
					MetadataFetchTask metadataFetchTask = new MetadataFetchTask(item1);
					// pendingTask is kept so onDestroy can cancel it.
					this.pendingTask = metadataFetchTask;
					metadataFetchTask.execute(new String[] { localAudioItem2.getUri() });
				}
				else
				{
					TrackMetadata localTrackMetadata3 = TrackMetadata.empty();
					onMetadataResult(localAudioItem2, localTrackMetadata3);
				}
			}
			else
			{
				this.pendingItem = localAudioItem2;
				TrackInfoListener trackInfoListener = new TrackInfoListener(this, localAudioItem2);
				if (localAudioItem2.isAsset())
				{
					MetadataLoadTask assetLoadTask = new MetadataLoadTask(trackInfoListener);
					this.pendingTask = assetLoadTask;
					try
					{
						String str4 = localAudioItem2.getUri();
						// A non-empty folder from getId() is prepended to the asset path, e.g.
						// "music" and "t1.mp3" give "music/t1.mp3".
						String str5 = this.playlist != null ? this.playlist.getId() : null;
						if ((str5 != null) && (!"".equals(str5)))
							str4 = str5 + "/" + str4;
						AssetFileDescriptor localAssetFileDescriptor = getAssets().openFd(str4);
						assetLoadTask.execute(new AssetFileDescriptor[] { localAssetFileDescriptor });
					}
					catch (IOException localIOException)
					{
						localIOException.printStackTrace();
						// If the asset cannot be opened, the pending state is cleared so a
						// rotation does not retry. TrackInfoTask is then posted with the item.
						this.pendingTask = null;
						this.pendingItem = null;
						if (this.uiHandler != null)
							this.uiHandler.post(new TrackInfoTask(this, localAudioItem2));
					}
				}
				else
				{
					StreamFetchTask localStreamLoadTask1 = new StreamFetchTask(trackInfoListener);
					this.pendingTask = localStreamLoadTask1;
					localStreamLoadTask1.execute(new String[] { localAudioItem2.getUri() });
				}
			}
		}
	}

	/**
	 * The check marks follow the stored modes each time the menu opens, including changes made
	 * through the indicator icons.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu paramMenu)
	{
		MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
		if (localMenuItem1 != null)
		{
			SubMenu localSubMenu1 = localMenuItem1.getSubMenu();
			if (localSubMenu1 != null)
			{
				MenuItem localMenuItem2 = localSubMenu1.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (localMenuItem2 != null)
					localMenuItem2.setChecked(true);
			}
		}
		MenuItem localMenuItem3 = paramMenu.findItem(R.id.repeat_mode);
		if (localMenuItem3 != null)
		{
			SubMenu localSubMenu2 = localMenuItem3.getSubMenu();
			if (localSubMenu2 != null)
			{
				int i;
				switch (getRepeatMode())
				{
					case OFF:
						i = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						i = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						i = R.id.repeat_mode_all;
						break;
					default:
						i = R.id.repeat_mode_off;
						break;
				}
				MenuItem localMenuItem4 = localSubMenu2.findItem(i);
				if (localMenuItem4 != null)
					localMenuItem4.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(paramMenu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED re-expands, SAVED reloads with a
		// one-day maximum age, and any other status does nothing.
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
	protected void onRestoreInstanceState(Bundle paramBundle)
	{
		super.onRestoreInstanceState(paramBundle);
		// The state is applied in onResume and then cleared, so later resumes keep the user's
		// current scroll.
		this.listState = paramBundle.getParcelable("listState");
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
	public void onSaveInstanceState(Bundle paramBundle)
	{
		super.onSaveInstanceState(paramBundle);
		this.listState = getListView().onSaveInstanceState();
		paramBundle.putParcelable("listState", this.listState);
		// "GettingTrackInfo" is written only while a load is pending. onCreate treats its presence
		// as a dialog to restore.
		if (this.pendingItem != null)
			paramBundle.putParcelable("GettingTrackInfo", this.pendingItem);
		paramBundle.putString("LastBad7Html", this.lastHtml);
		paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is stored only while the dialog is showing. Otherwise onCreate reads
		// the default 0.
		if ((this.showingTrackInfo) && (this.trackInfoView != null))
		{
			View localView = this.trackInfoView.findViewById(R.id.scrollview);
			if (localView != null)
			{
				this.trackInfoScrollY = localView.getScrollY();
				paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
		paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
		paramBundle.putString("TrackInfoYear", this.trackInfoYear);
		paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
		paramBundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
		paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		paramBundle.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getStreamType(this);
		// Binds once. The flags stop a second bind while one from playTrack or an earlier onStart
		// is still pending.
		if ((!this.serviceConnected) && (!this.serviceBinding))
		{
			this.serviceBinding = true;
			Intent startIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, 1);
		}
		// Receivers are registered here and unregistered in onStop, so broadcasts are handled only
		// while the activity is started.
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
		// Runs last because onStop nulled the seek bar and the service state may have changed
		// while stopped.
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
		if (this.loadingTask != null)
		{
			this.loadingTask.cancel(true);
			this.loadingTask = null;
		}
		// Unbinds only after the connection completed, and resets both flags so onStart binds
		// again.
		if (this.serviceConnected)
		{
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
		// Cleared so the views are looked up again after restart.
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService localAudioService = this.audioService;
	}
}
