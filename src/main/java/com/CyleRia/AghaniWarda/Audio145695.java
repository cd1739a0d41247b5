/*
 * Drives a list screen that plays one playlist through a bound AudioService. onCreate either
 * builds the playlist straight from resource arrays or asks Audio145695_PlaylistManager to load or
 * expand it; in the second case the playlist arrives later through PlaylistManagerReceiver.
 * onStart binds the service and registers three receivers, and onStop saves, unbinds and
 * unregisters them. The receivers update package-private fields such as playlist, audioService,
 * seekBar and progressTicker. Playback commands reach the service as intents through startService,
 * and repeat and shuffle choices live in shared preferences, which take precedence over the
 * playlist's own modes.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio145695
extends SherlockListActivity
implements
View.OnClickListener
{
	/**
	 * Non-null only between onStart and onStop; the null check in onStart keeps it from being
	 * registered twice.
	 */
	private Audio145695$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Static, so every instance shares one helper; onCreate asks it whether the home button should
	 * act as up.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Cancelled and set to null in onStop.
	 */
	private android.os.AsyncTask	cacheStateTask;
	
	/**
	 * Inflated when dialog 2 is first created; onPrepareDialog fills its rows and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Copied from the dialog's scroll view when state is saved, and restored from the bundle in
	 * onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Like the other trackInfo strings, filled by applyTrackInfo, saved and restored through the
	 * instance bundle, and shown by dialog 2, which hides any row whose string is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * The item whose info dialog 3 is fetching. Context-menu group 6 sets it, and postTrackInfo or
	 * a failed asset open clears it. It is saved in the bundle so a recreated activity knows a
	 * fetch was pending.
	 */
	AudioItem gettingTrackInfoItem;

	/**
	 * The running metadata task; it is cancelled in onDestroy and cleared once results are posted.
	 */
	InfoTask trackInfoTask;
	
	/**
	 * Volatile, so a write from any thread is visible to the UI thread. A live stream whose URI
	 * equals this value is not queried again and gets empty metadata instead.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when Audio145695_PlaylistManager manages the playlist rather than onCreate building it
	 * directly; it controls reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Set only on a fresh create with no saved bundle. bindListAdapter clears it once both a
	 * playlist and the service are present, so auto-play is attempted at most once per launch.
	 */
	boolean pendingAutoPlay;

	/**
	 * Set when the activity is retained across a configuration change and cleared again in
	 * onPause.
	 */
	private boolean configChanging;

	/**
	 * Captured in onRestoreInstanceState, then applied and cleared in onResume, after the list
	 * exists.
	 */
	private Parcelable savedListState;

	/**
	 * Null before the options menu exists or when the refresh item was removed;
	 * showRefreshProgress uses progressWhenReady to defer until it is set.
	 */
	private MenuItem refreshItem;

	private boolean progressWhenReady;

	/**
	 * Whether the refresh item stays in the options menu; onCreate makes it true only for
	 * expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Restored from the bundle; dialog 2 fills its rows only while this is true.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to every list position to get a playlist index. Nothing in this class changes it from
	 * 0, so positions and indices currently match.
	 */
	private int listOffset;
	
	Playlist playlist;
	
	PlaylistLoader playlistTask;
	
	/**
	 * Sent as the SAVE_AFTER_EXPANDING extra in every expand request.
	 */
	private static boolean sTrue = true;
	
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme only in that case.
	 */
	int themeId = -1;
	
	/**
	 * Reread from PodcastPreferences in every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the previous one.
	 */
	private Toast toast = null;
	
	/**
	 * Cleared in onStop, and looked up again by updateSeekBar and the audio receiver.
	 */
	SeekBar seekBar;
	
	/**
	 * Looked up lazily by setCurrentTimeText; the audio receiver restores its visibility when it
	 * stops the ticker.
	 */
	TextView currentTimeView;

    private TextView totalTimeView;

    private TextView trackTitleView;
    
    private ImageView backgroundImage;

    private ImageButton playButton;
    
    private ImageButton pauseButton;
    
	/**
	 * Mirrors the last title passed to setTrackTitle. The receivers compare it with the no-track
	 * string, and it is saved in the bundle.
	 */
	String statusText;
    
	/**
	 * Nulled in onDestroy; callers check it for null before sending playback intents.
	 */
	AudioService audioService;
	
	/**
	 * True while bound. serviceBinding marks a bind request that is still pending, so onStart does
	 * not issue a second one while either flag is set.
	 */
	boolean serviceBound = false;
	
	private boolean serviceBinding = false;
	
	private Audio145695$AudioServiceReceiver audioServiceReceiver;

	private Audio145695$SetRingtoneReceiver setRingtoneReceiver;

	/** Set while the cache service is connected (CacheServiceConnectionAlt). */
	boolean cacheServiceBound;
    
	/**
	 * When null, cache downloads and deletions fall back to starting AudioCacheService with an
	 * intent.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * These flags gate the ringtone, notification and alarm entries in the context menu and their
	 * handlers.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	/**
	 * shareEnabled gates the share context entry; shareActionEnabled decides whether the
	 * action-bar share item keeps its provider or is removed.
	 */
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	
	/** Blink phase of the current time while paused (VisibilityToggleRunnableAlt). */
	boolean blinkVisible = false;
	
	/**
	 * Handler bound to the thread that creates the activity; track-info results and errors are
	 * posted through it.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Display rotation recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	
	/**
	 * Builds the share text for one item: the title, then a parenthesized list of whichever
	 * artist, album and year are non-empty, then the URI when the item asks for it to be shared.
	 * With no title, the URI alone is used. For example, title "Song", no artist, album "Live" and
	 * year "1999" give "Song (Live, 1999)". The text, empty for a null item, is always passed
	 * through the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			if (text != null && text.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear)
				{
					text += " (";
					if (haveArtist)
					{
						text += artist;
						if (haveAlbum)
						{
							text += ", " + album;
						}
						if (haveYear)
						{
							text += ", " + year;
						}
					}
					else
					{
						if (haveAlbum)
						{
							text += album;
							if (haveYear)
							{
								text += ", " + year;
							}
						}
						else
						{
							if (haveYear)
							{
								text += year;
							}
						}
					}
					text += ")";
				}
				if (item.shouldShareUri())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					text += item.getUri();
				}
			}
			else
			{
				text = item.getUri();
				if (text == null || text.length() <= 0)
				{
					text = "";
				}
				else
				{
					text = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, new Object[] { text });
	}	

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist and an item at
     * the position, that the item is not a live stream, and that a phone service exists when
     * setting a ringtone. Each failure shows a toast. Otherwise SetRingtoneService receives the
     * item, the playlist id as folder and the type.
     */
    private void setAsRingtone(int position, int type)
    {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						// Can't set a live stream as a sound.
						
						String typeName = getRingtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { typeName }), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item); //$NON-NLS-1$
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId()); //$NON-NLS-1$
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type); //$NON-NLS-1$
						this.startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Can't set a sound if the card isn't mounted.
			
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { typeName }), Toast.LENGTH_LONG).show();
		}
    }
    
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException, so callers pass only those three.
	 */
	private String getRingtoneTypeName(int type)
	{
		String typeName;
		switch (type)
		{
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

    /**
     * Asks the playlist manager to load the saved JSON playlist no older than maxAgeMillis. The
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void requestPlaylistLoad(long maxAgeMillis)
    {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.action.LOAD", null, this, Audio145695_PlaylistManager.class); //$NON-NLS-1$
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145695_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis); //$NON-NLS-1$
    	startService(intent);
    }

	/// Fills the track info fields from the item and, for streams, from the server metadata.
	
	void applyTrackInfo(AudioItem item, TrackMetadata metadata)
	{
		// The comparison is by reference, so only the shared empty instance skips the server
		// fields. With metadata, a title "Radio" and song "Tune" become "Radio", two line breaks,
		// then "Tune". The shoutcast text lists online state, current and unique listeners, peak,
		// maximum and bitrate on separate lines. Artist, album and year are always cleared here,
		// so dialog 2 hides those rows.
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							new Object[] { Integer.valueOf(metadata.getPeakListeners()) }))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							new Object[] { Integer.valueOf(metadata.getMaxListeners()) }))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							new Object[] { Integer.valueOf(metadata.getBitrate()) }))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service maps that URI to.
	 */
	boolean isTrackCached(String uri)
	{
		return (audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists());
	}

	/// Hands the given playlist to the service, keeping the service's current track if it plays the same list.
	
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// The index is repaired only when the service holds a different object. If the
				// service already holds activity.playlist, the new list is handed over without
				// touching its index.
				if (servicePlaylist != playlist)
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						// Service is running with a different playlist from the last one we loaded.  Don't stomp it.
						
						return;
					}
					// The service's index is kept if it points at the same item in the new list;
					// otherwise the service's current item is looked up by equality and then by
					// URI. For example, if the service is at index 3 and that item now sits at
					// index 5, the new list ends with setCurrentIndex(5). If nothing matches, -1
					// leaves the new list's index unchanged.
					int serviceTrackIndex = servicePlaylist.getCurrentIndex();
					if (serviceTrackIndex == -1 || !newPlaylist.isValidIndex(serviceTrackIndex) || !AudioItem.isSame(newPlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem()))
					{
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null)
						{
							serviceTrackIndex = newPlaylist.indexOf(serviceItem);
							if (serviceTrackIndex == -1)
							{
								serviceTrackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else
						{
							serviceTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceTrackIndex))
					{
						newPlaylist.setCurrentIndex(serviceTrackIndex);
					}
				}
				// The service's player state is copied into the new list whenever the service
				// already has a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached whenever both the service and the new playlist exist, except after the
			// foreign-playlist return above.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    /**
     * The view is looked up on first use, and the call does nothing if the layout lacks it.
     */
    final void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}
	
	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is updated even when the title view cannot be found, so saved state and the
	 * receivers' no-track checks still see the latest title.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * The stored REPEAT_MODE name wins, with OFF as the default; valueOf throws
	 * IllegalArgumentException for an unknown stored name. getString returns the default when the
	 * key is missing, so the playlist, service and OFF fallbacks run only if getSharedPreferences
	 * returns null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode playerMode = null;
		
		SharedPreferences prefs =
				getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()); //$NON-NLS-1$
			playerMode = RepeatMode.valueOf(modeName);
		}
		
		if (playerMode == null)
		{
			if (playlist != null)
			{
				playerMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				playerMode = audioService.getRepeatMode();
			}
			else
			{
				playerMode = RepeatMode.OFF;
			}
		}
		return playerMode;
	}

	/**
	 * Same lookup as getRepeatMode, but for PLAYLIST_MODE with SEQUENTIAL as default, falling back
	 * to the playlist, then the service, then SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode()
	{
		ShuffleMode playerMode = null;
		
		SharedPreferences prefs =
				getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			String modeName =
					prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()); //$NON-NLS-1$
			playerMode = ShuffleMode.valueOf(modeName);
		}
		
		if (playerMode == null)
		{
			if (playlist != null)
			{
				playerMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				playerMode = audioService.getShuffleMode();
			}
			else
			{
				playerMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return playerMode;
	}

	/**
	 * Stores the first visible row and its pixel top offset (0 when the list has no children),
	 * which bindListAdapter restores with setSelectionFromTop. It also stores the playlist's
	 * player state and current index; commit writes synchronously.
	 */
	private void saveListPosition()
    {
    	int itemIndex = getListView().getFirstVisiblePosition();
    	View firstVisibleChild = getListView().getChildAt(0);
    	int itemTop = 0;
    	if (firstVisibleChild != null)
    	{
    		itemTop = firstVisibleChild.getTop();
    	}
		SharedPreferences namedPreferences = getPreferences(Context.MODE_PRIVATE);
		if (namedPreferences != null)
		{
			SharedPreferences.Editor editor = namedPreferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", itemIndex); //$NON-NLS-1$
				editor.putInt("listTop", itemTop); //$NON-NLS-1$
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
					int currentTrackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrackIndex); //$NON-NLS-1$
				}
				editor.commit();
			}
		}
    }
    
	/**
	 * True only when the service exists and the activity's playlist is the same list as the
	 * service's; receivers and controls use it to ignore playback of other playlists.
	 */
	final boolean isPlayingCurrentPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE blocks ringtone
	 * setting.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * While the service has a track, the text is the listening_to phrase around its now-playing
	 * text, skipped when that equals the no-track string, plus the current item's URI when it
	 * should be shared. Otherwise the playlist's current item goes through buildNowPlayingText. An
	 * empty result falls back to the listening_to phrase with the app name.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			boolean haveTitle = (title != null && title.length() > 0);
			if (haveTitle)
			{
				String noTrackText = getString(R.string.no_track);
				if (haveTitle && !title.equals(noTrackText))
				{
					text = getString(R.string.listening_to, new Object[] { title });
				}
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri())
			{
				if (text.length() > 0)
				{
					text += " ";  //$NON-NLS-1$
				}
				text += audioItem.getUri();
			}
		}
		else
		{
			// Nothing is playing; use the last track if there is one.
			
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem audioItem = playlist.getCurrentItem();
				text = buildNowPlayingText(audioItem);
			}
		}
		
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, themeId) });
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain"); //$NON-NLS-1$
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return shareIntent;
	}
	
	/**
	 * Before onCreateOptionsMenu has set refreshItem, the request is remembered in
	 * progressWhenReady and replayed when the menu is built.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears any deferred request, so a later menu creation does not show the spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

    /**
     * Runs VisibilityToggleRunnableAlt. The receivers start it when the service pauses on this
     * playlist, and the audio receiver stops it on other states.
     */
    ProgressTimer progressTicker = new ProgressTimer(new VisibilityToggleRunnableAlt(this));
	
	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnableAlt(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play first hands the playlist to the service, then sends the play action with the current
	 * index (0 without a playlist) and player type 0. Previous and next go to the service only
	 * while it plays this playlist; otherwise the local index moves and the list redraws. Shuffle
	 * toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
	 * OFF, each with a toast.
	 */
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index); //$NON-NLS-1$
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				ShuffleMode currentMode = getShuffleMode();
				if (currentMode == ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	
	/**
	 * The item id is the list position that onCreateContextMenu used, and the group id picks the
	 * action. Listed groups return true, while unknown groups or an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int selectedId = item.getItemId();
		if (selectedId != -1)
		{
			int selectedPos = listOffset + item.getItemId();
			int groupId = item.getGroupId();
			switch (groupId)
			{
			case 1:
				if (ringtoneEnabled)
				{
					setAsRingtone(selectedPos, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled)
				{
					setAsRingtone(selectedPos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled)
				{
					setAsRingtone(selectedPos, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(selectedPos);
						if (audioItem != null)
						{
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0)
							{
								text = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeId) });
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain"); //$NON-NLS-1$
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(selectedPos);
					if (audioItem != null)
					{
						boolean isLive = false;
						isLive = audioItem.getTrackType().isLiveStream();
						gettingTrackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog starts the metadata
						// fetch for gettingTrackInfoItem.
						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(selectedPos);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							// The third argument matches the AUTOPLAY extra of the fallback
							// intent: true for group 11 and false for group 12.
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true); //$NON-NLS-1$
							startService(intent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(selectedPos);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false); //$NON-NLS-1$
							startService(intent);
						}
					}
				}
				break;

			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(selectedPos);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(selectedPos);
				break;

			case 15:
				playTrack(selectedPos);
				break;

			case 16:
				if (audioService != null && playlist != null)
				{
					boolean haveEntry = false;
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing.
					haveEntry = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPos));
					if (haveEntry)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null)
				{
					boolean haveEntry = false;
					haveEntry = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPos));
					if (haveEntry)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null)
				{
					boolean needRefresh = false;
					boolean haveEntry = false;
					haveEntry = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPos));
					if (haveEntry)
					{
						needRefresh = true;
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Rewinding resets both the service position and the cached progress for
						// that URI; a row that is not playing has only its cached progress reset.
						audioService.seekTo(0);
						if (this.audioCacheService != null)
						{
							this.audioCacheService.setProgress(playlist.getItemUri(selectedPos), 0);
						}
					}
					else if (this.audioCacheService != null)
					{
						this.audioCacheService.setProgress(playlist.getItemUri(selectedPos), 0);
						needRefresh = true;
					}
					if (needRefresh)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(selectedPos);
					if (audioItem != null)
					{
						if (this.audioCacheService != null)
						{
							this.audioCacheService.deleteCachedFile(audioItem.getUri());
						}
						else
						{
							Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Inflates the controls into the view stub, wires the click listeners, applies the theme and
	 * registers the list for context menus, all before restoring saved fields and setting up the
	 * playlist. The service is bound later, in onStart.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
		if (controlsView != null)
		{
			controlsView.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root id.
			controlsView.setInflatedId(ViewStub.NO_ID);
			View inflatedControls = controlsView.inflate();
			if (inflatedControls == null)
			{
				controlsView.setVisibility(View.GONE);
			}
			else
			{
				TextView titleTextView = (TextView) inflatedControls.findViewById(R.id.track_title);
				if (titleTextView != null)
				{
					// If ColorParser throws IllegalArgumentException, the title keeps its layout
					// colour.
					try
					{
						titleTextView.setTextColor(ColorParser.parse("#bebebe")); //$NON-NLS-1$
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null)
		{
			shuffleIndicator.setOnClickListener(this);
		}
		
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null)
		{
			repeatIndicator.setOnClickListener(this);
		}

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId((Context)this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list")); //$NON-NLS-1$
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		this.registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio145695_background_image);
		}
		
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			lastBadHtml = savedInstanceState.getString("LastBad7Html"); //$NON-NLS-1$
			String element = "got mLastBad7Html: " + lastBadHtml; //$NON-NLS-1$
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
			// A pending fetch or an open info dialog both count as restoring track info.
			restoringTrackInfo = (gettingTrackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$
			statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		}
		
		// Only a fresh launch auto-plays; a recreated activity leaves the service doing whatever
		// it was doing.
		pendingAutoPlay = (savedInstanceState == null);
		
		// When the manager is idle, an expandable playlist is requested with a one-day limit
		// (24*60*60*1000 = 86,400,000 ms), or with 0 while track info is being restored. A fixed
		// playlist is built straight from the four resource arrays and bound at once.
		if (!Audio145695_PlaylistManager.isLoadingOrExpanding(this))
		{
			// No previous playlist exists.
			
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145695_track_types, R.array.Audio145695_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
					
				long maxAge = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || restoringTrackInfo)
				{
					maxAge = 0;
				}
                requestPlaylistLoad(maxAge);
			}
			else
			{
				playlist =
						new PlaylistBuilder(this).setName("Audio145695/playlist_609341_499528_145695") //$NON-NLS-1$
								.setTracks(this, R.array.Audio145695_track_files, R.array.Audio145695_track_titles, R.array.Audio145695_track_descriptions, R.array.Audio145695_track_types)
								.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
								.setOwner(getClass().getName())
								.build();
				bindListAdapter(listView);
			}
		}
		else
		{
			// The manager is already busy. The flags are recomputed only on a fresh launch, since
			// a recreated activity restored them from the bundle, and the spinner is shown while
			// an expansion runs.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145695_track_types, R.array.Audio145695_track_files);
				needRefreshAction = playlistExpandable;
			}
			boolean loading = Audio145695_PlaylistManager.isExpanding(this);
			if (loading)
			{
				showRefreshProgress();
			}
		}
        
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ActionBarHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
    }

	/**
	 * Menu item ids are list positions, and group ids match the cases in onContextItemSelected.
	 * Entries appear only for a valid index, and the ringtone entry also needs a phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int selectedPos = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(selectedPos))
		{
			AudioItem item = playlist.getItem(selectedPos);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && this.hasPhoneService())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Id 3 is the indeterminate progress shown while track info is fetched, id 2 is the track info
	 * view and id 0 is the about dialog; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new PlayerTaskCancelListener(this));
			break;
			
		case 2:
			LayoutInflater infl = LayoutInflater.from(this);
			trackInfoView = infl.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PlayerClickListenerOne(this))
				.setOnCancelListener(new PlayerCancelListenerOne(this));
			dialog = builder.create();
			break;
			
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * The share provider receives a share intent built at menu creation. The refresh item is kept
	 * only when needRefreshAction is true, and a spinner requested earlier is shown now that
	 * refreshItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any metadata task, drops the service reference and releases the background image's
	 * drawables; unbinding happens in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService serviceRef = audioService;
		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	void bindListAdapter(ListView listView)
	{
		if (listView != null)
		{
			// The first call creates the adapter; later calls swap the new playlist into the
			// existing adapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145695));
			}
			else
			{
				PlaylistAdapter audioListAdapter = (PlaylistAdapter) getListAdapter();
				if (audioListAdapter != null)
				{
					audioListAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0); //$NON-NLS-1$
				int top = prefs.getInt("listTop", 0); //$NON-NLS-1$
				// Restores the row and offset written by saveListPosition.
				getListView().setSelectionFromTop(index, top);
			}

			// The playlist starts from track 0 when the service is stopped, or when it is
			// paused and holds another playlist. The flag is cleared only once the service is
			// bound, so an early call leaves it for a later one.
			if (pendingAutoPlay && playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				{
					playTrack(0);
				}
				pendingAutoPlay = false;
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative position is ignored; the superclass is called either way.
		int selectedPos = listOffset + position;
		if (selectedPos >= 0)
		{
			playTrack(selectedPos);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Shuffle choices never set handled, so they also reach ActionBarHelper and the superclass.
	 * The result is true when this switch, ActionBarHelper or the superclass handles the item.
	 * Repeat choices count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int id = item.getItemId();
		switch (id)
		{
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
		{
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		}
		
		case R.id.share:
		{
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			handled = true;
			break;
		}
		
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		if (!handled && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item))
		{
		}
		else
		{
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Saves the list scroll position each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
    	saveListPosition();
		configChanging = false;
	}
	
    /**
     * For dialog 3 this starts the metadata fetch for gettingTrackInfoItem; for dialog 2 it fills
     * the info rows from the trackInfo fields.
     */
    @Override 
    protected void onPrepareDialog(int id, Dialog dialog)
    {
		super.onPrepareDialog(id, dialog);
    	switch (id)
		{
		case 3:
		{
			AudioItem item = gettingTrackInfoItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					// A live stream is queried only when its URI differs from lastBadHtml.
					// Otherwise empty metadata is posted and only the item's own fields are shown.
					if (hasNewInfoHtml(item.getUri()))
					{
						gettingTrackInfoItem = item;
						PlayerEventListenerOne listener = new PlayerEventListenerOne(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else
					{
						postTrackInfo(item, TrackMetadata.empty());
					}
				}
				else
				{
					gettingTrackInfoItem = item;
					PlayerMetadataCallbackOne listener = new PlayerMetadataCallbackOne(this, item);
					// An asset is opened at the playlist id, a slash and the URI when the id is
					// non-empty, otherwise at the URI alone; for example, id "songs" and URI
					// "a.mp3" give "songs/a.mp3". Other items are fetched by StreamFetchTask from
					// their URI.
					if (item.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						try
						{
							String fileName = item.getUri();
							String folder = (playlist != null) ? playlist.getId() : null;
							String assetPath = (folder != null && !"".equals(folder)) ? folder + "/" + fileName : fileName; //$NON-NLS-1$ //$NON-NLS-2$
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e)
						{
							// A failed asset open clears the task and item and posts
							// PlayerTrackRunnableOne instead of running a task.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new PlayerTrackRunnableOne(this, item));
							}
						}
					}
					else
					{
						StreamFetchTask task = new StreamFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (uiHandler != null)
			{
				// With no item recorded, an error runnable is posted instead of a fetch.
				uiHandler.post(new PlayerTrackErrorRunnableOne(this));
			}
    		break;
		}
			
		case 2:
		{
			// Each of the artist, album, year, shoutcast and description rows shows its heading,
			// divider and text together only when its string is non-empty, and hides all three
			// otherwise.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posting to the scroll view defers PlayerScrollRunnable until after
							// the newly set text has been laid out.
							scrollView.post(new PlayerScrollRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
    	}
    }

	/**
	 * Each time the menu is shown, checks the submenu entries that match the current shuffle and
	 * repeat modes; an unexpected repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem subItem;
		
		subItem = menu.findItem(R.id.shuffle_mode);
		if (subItem != null)
		{
			SubMenu subMenu = subItem.getSubMenu();
			if (subMenu != null)
			{
				ShuffleMode currentShuffleMode = getShuffleMode();
				int checkId = (currentShuffleMode == ShuffleMode.SEQUENTIAL)
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on;
				subItem = subMenu.findItem(checkId);
				if (subItem != null)
				{
					subItem.setChecked(true);
				}
			}
		}
		
		subItem = menu.findItem(R.id.repeat_mode);
		if (subItem != null)
		{
			SubMenu subMenu = subItem.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode currentRepeatMode = getRepeatMode();
				int checkId = 0;
				switch (currentRepeatMode)
				{
				case OFF:
					checkId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkId = R.id.repeat_mode_all;
					break;
				default:
					checkId = R.id.repeat_mode_off;
					break;
				}
				subItem = subMenu.findItem(checkId);
				if (subItem != null)
				{
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only managed playlists react: an EXPANDED status expands again, and a SAVED status reloads
	 * with the one-day limit.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145695_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list view is ready to take it.
		savedListState = savedInstanceState.getParcelable("listState"); //$NON-NLS-1$
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// onPause clears this flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Keys written here must match those read back in onCreate and onRestoreInstanceState,
	 * including the "LastBad7Html" spelling. The scroll offset is read from the live view and
	 * written only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState); //$NON-NLS-1$
		
		if (gettingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem); //$NON-NLS-1$
		}
		
		outState.putString("LastBad7Html", this.lastBadHtml); //$NON-NLS-1$
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				int scrollY = view.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
		outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
		outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
		outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
		outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady); //$NON-NLS-1$
		outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$
		
		outState.putString("StatusText", statusText); //$NON-NLS-1$
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
	
		streamType = PodcastPreferences.getStreamType(this);

		// Both flags are checked so that an existing or pending binding is not requested again.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class); //$NON-NLS-1$
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered once per start; onStop unregisters it and nulls
		// the field, so the next start registers a fresh one.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145695$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145695$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
    
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
			filter.addAction("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145695$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Runs at the end of onStart; if the service is not bound yet, this disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves only a managed playlist, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Audio145695_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (cacheStateTask != null)
		{
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		
		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// Cached views are dropped so later lookups find them again; a null trackTitleView also
		// lets updateSeekBar reset the title.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
	
	private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt(this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
    
	/**
	 * Null content counts as not new, so a live stream with no URI is not queried.
	 */
	private boolean hasNewInfoHtml(String content)
	{
		boolean newContent = false;
		if (content != null)
		{
			newContent = !content.equals(lastBadHtml);
		}
		return newContent;
	}
	
	/**
	 * Moves the playlist index, then reads the item from the adapter at the same position. If the
	 * service exists, it gets the playlist and the play action with that index. A bind is
	 * requested when the service is not bound; otherwise the seek bar is refreshed right away.
	 */
	private void playTrack(int selectedPos)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(selectedPos);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(selectedPos);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", selectedPos); //$NON-NLS-1$
				startService(intent);
				// Clearing trackTitleView makes the next updateSeekBar set the title from the
				// service's now-playing text.
				trackTitleView = null;
				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Clears the pending fetch, then posts TrackStartRunnableAlt on the UI handler with the item
	 * and its metadata.
	 */
	void postTrackInfo(AudioItem pendingItem, TrackMetadata trackMetadata)
	{
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (uiHandler != null)
		{
			Runnable task = new TrackStartRunnableAlt(this, pendingItem, trackMetadata);
			uiHandler.post(task);
		}
	}
	
	final void savePlaylist()
	{
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.action.SAVE", null, this, Audio145695_PlaylistManager.class); //$NON-NLS-1$
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145695_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		// The playlist is registered as the manager's current playlist before the save request
		// starts the service.
		Audio145695_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(ShuffleMode playerShuffleMode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			switch (playerShuffleMode)
			{
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
					
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
						
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * The activity's playlist is set and shuffled first. The service's playlist is shuffled
	 * separately only when there is no activity playlist or its order differs from the activity's.
	 * The mode is then saved as PLAYLIST_MODE, and a toast appears only for a non-empty message.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage)
	{
		if (playlist != null)
		{
			playlist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE)
			{
				if (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))
				{
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(shuffleMode);
		
		SharedPreferences prefs =
				getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (repeatMode)
			{
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Updates the service, then the playlist, then the indicator and the REPEAT_MODE preference
	 * that getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences namedPreferences =
				getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE); //$NON-NLS-1$
		if (namedPreferences != null)
		{
			SharedPreferences.Editor editor = namedPreferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}
	
	private void showToast(String message)
	{
		// Null or empty messages show nothing.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
			}
			
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of the play and pause buttons is visible; pause shows only when playing and the
	 * service is on this playlist.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// Determine if *this* activity is currently playing  
		
		playing = playing && isPlayingCurrentPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Registers a playlist built without tracks, carrying the name, owner and current modes, as
	 * the manager's current playlist. It then sends the four resource array ids and the file name
	 * for the manager to fill and save it; the result returns as a PLAYLIST_EXPANDED or ERROR
	 * broadcast. If the builder returns null, a toast is shown and the list is bound with the
	 * existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent =
				new Intent("com.CyleRia.AghaniWarda.Audio145695.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145695_PlaylistManager.class); //$NON-NLS-1$
		
		Playlist altPlaylist =
				new PlaylistBuilder(this)
					.setName("Audio145695/playlist_609341_499528_145695") //$NON-NLS-1$
					.setSource(PlaylistSource.AUTOMATIC)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
		if (altPlaylist != null)
		{
			Audio145695_PlaylistManager.setCurrentPlaylist(altPlaylist);

			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145695_track_files); //$NON-NLS-1$
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145695_track_titles); //$NON-NLS-1$
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145695_track_descriptions); //$NON-NLS-1$
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145695_track_types); //$NON-NLS-1$
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145695_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
			
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", sTrue); //$NON-NLS-1$
				
			startService(expandIntent);
			
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Initialize UI.
			
			bindListAdapter(getListView());
		}
	}

	/**
	 * Looks the seek bar up on every call and enables it only while the service plays this
	 * playlist. With a track, the maximum is the duration, and a position or duration of -1 shows
	 * "0:00". positionUpdater is scheduled one second later while playing, and the seek listener
	 * and play/pause buttons are refreshed each time.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			boolean haveService =
					(audioService != null && isPlayingCurrentPlaylist());
			if (haveService)
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					
					// The title is set from the service only when trackTitleView is null, which
					// playTrack and onStop arrange.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						String curFormatted = TimeFormatter.format(position);
						setCurrentTimeText(curFormatted);
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00"); //$NON-NLS-1$
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						String totFormatted = TimeFormatter.format(duration);
						setTotalTimeText(totFormatted);
					}
					else
					{
						setTotalTimeText("0:00"); //$NON-NLS-1$
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListenerAlt(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}
}
