/*
 * Shows a fixed audio playlist in a list screen with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. onCreate builds the playlist
 * from resource arrays or, for an expandable list, asks a playlist manager service to load or
 * expand it; the manager's broadcasts later hand the list back through the receiver classes.
 * onStart binds the service and registers three receivers that onStop unregisters, so their view
 * and service updates happen only while the activity is visible. Shuffle and repeat modes are kept
 * in shared preferences and copied onto both the local list and the service. A per-row context
 * menu and a pair of dialogs (progress dialog 3, info dialog 2) cover ringtones, sharing,
 * downloads and track metadata fetched in background tasks.
 */
package com.CyleRia.AghaniWarda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

public class Audio145775 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Keeps the bound AudioService. On a fresh start with a playlist already built, it starts
	 * track 0 when the service is stopped, or is paused on some other list, and then clears
	 * freshStart so this happens only once.
	 */
	private class AudioServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			/*
			 * keep the Service object, so that we can call its methods
			 * directly.
			 */
			audioService = (AudioService) ((ServiceBinder) iservice).getService();
			isBound = true;
			
	        // bindListAdapter applies the same auto-play rule; whichever of the two runs first
	        // with both a playlist and a service consumes freshStart.
	        if (freshStart && (playlist != null)) {
				boolean playlistMatches;

				playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: a service paused on this same list keeps its position, while a service
				// paused on another list, or one that is stopped, restarts here from index 0.
				if (audioService.isStopped()
						|| (audioService.isPaused() && !playlistMatches)) {
					playTrack(0);
				}
				freshStart = false;
	        }
			// This runs even when no track is started, so the bar, times and buttons show the
			// service's state as soon as it connects.
			refreshSeekBar();
			updateModeIcons(Audio145775.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the service is lost unexpectedly, not after
			// unbindService, so onStop resets isBound itself.
			isBound = false;
			audioService = null;
		}

	}

	/**
	 * Holds the AudioCacheService binding. While audioCacheService is null, the seek listener,
	 * isCached and the context-menu handlers either skip the cache work or send intents instead.
	 */
	private class PlaylistCacheServiceConnection implements
			ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder iservice) {
			/*
			 * keep the Service object, so that we can call its methods
			 * directly.
			 */
			audioCacheService = (AudioCacheService) ((ServiceBinder) iservice)
					.getService();
			cacheBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioCacheService = null;
		}

	}

	/**
	 * refreshSeekBar posts this one second ahead, and each run calls refreshSeekBar again, forming
	 * a one-second loop. The loop ends once the state is no longer Playing or this list is not the
	 * one the service holds.
	 */
	private class ProgressUpdateRunnable implements Runnable {

		@Override
		public void run() {
			/* refreshSeekBar() schedules the next update while the player is ticking. */
			if (isPlayingCurrentPlaylist() && (audioService != null) && (audioService.getState() == PlayerState.Playing)) {
				refreshSeekBar();
			}
		}

	}

	/**
	 * Flips the current-time view between shown and hidden on each run; progressTimer runs it
	 * repeatedly to make the time blink. The receivers set the view back to VISIBLE right after
	 * stopping the timer, so the time is left shown once the blinking ends.
	 */
	private class BlinkRunnable implements Runnable {

		@Override
		public void run() {
			// timeCurrentView stays null until setCurrentTime first looks it up, so early runs
			// change nothing.
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility((timeCurrentView.getVisibility() == View.VISIBLE)
						? View.INVISIBLE : View.VISIBLE);
			}
		}

	}

	/**
	 * refreshSeekBar attaches a new instance on each call. It sends the user's drags to the
	 * service and records the resulting position with the cache service under the playing track's
	 * uri.
	 */
	private class SeekBarProgressListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int currentPosition;
			
			/*
			 * Only seek when the user moved the thumb; progress set while
			 * the track plays is ignored.
			 */
			if (fromUser && isBound) {
				// The bar's progress goes straight to seekTo, which relies on refreshSeekBar
				// having set max from the service's duration in the same units.
				audioService.seekTo(progress);

				/*
				 * get the new position from the audio service, to avoid
				 * displaying an illegal position on the screen.
				 */
				currentPosition = audioService.getPosition();
				// -1 from getPosition means there is no valid position, so the bar and time drop
				// to zero instead.
				if (currentPosition != -1) {
					Playlist playlist;
					String uri;
					
					playlist = audioService.getPlaylist();
					if (playlist != null) {
						// The uri comes from the service's playlist rather than this.playlist, so
						// the progress is stored for the track that is actually playing.
						uri = playlist.getItemUri(playlist.getCurrentIndex());
						if (audioCacheService != null) {
							audioCacheService.setProgress(uri, currentPosition);
						}
					}
					
					// A programmatic setProgress re-enters onProgressChanged with fromUser false,
					// so it does not seek again.
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.format(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
	        }
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}

	}

	/**
	 * Callback for tag loads of non-live items. The track info dialog opens with empty stream
	 * metadata, so it shows the item's own title and description.
	 */
	private class TrackExpansionCallback implements InfoCallback2 {
		Audio145775 owner;
		AudioItem item;
		
		public TrackExpansionCallback (Audio145775 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}
		
		@Override
		public void onTrackInfo (TrackInfo info) {
			owner.showTrackInfo(item, TrackMetadata.empty());
		}
		
	}

	/**
	 * Dialog 2 is removed rather than dismissed, so onCreateDialog inflates a fresh trackInfoView
	 * next time. Clearing showingTrackInfo stops onSaveInstanceState from marking the dialog for
	 * restore.
	 */
	private final class DialogCancelListener implements
			DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			removeDialog(2);
			showingTrackInfo = false;
		}

	}

	/**
	 * The OK button does the same cleanup as cancelling, so both ways of closing leave neither a
	 * cached dialog 2 nor a set flag.
	 */
	private final class DialogClickListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			removeDialog(2);
			showingTrackInfo = false;
		}

	}

	/**
	 * Dialog 3 is the "getting track info" progress dialog; only the dialog is removed here, and
	 * trackInfoTask is left as is.
	 */
	private final class CancelTaskListener implements
			DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			removeDialog(3);
		}

	}

	/**
	 * Posted to the scroll view so the scroll happens after layout has measured the description
	 * text. trackInfoScrollY is read when the runnable runs, not when it is posted.
	 */
	private final class ScrollToPositionAction implements Runnable {
		Audio145775 owner;
		ScrollView scrollView;
		
		public ScrollToPositionAction (Audio145775 owner, ScrollView scrollView) {
			this.owner = owner;
			this.scrollView = scrollView;
		}
		
		@Override
		public void run() {
			scrollView.scrollTo(0, owner.trackInfoScrollY);
		}
	}

	/**
	 * Posted by onPrepareDialog when progress dialog 3 is prepared with no pendingItem.
	 */
	private final class NoTrackHandler implements Runnable {
		Audio145775 owner;
		
		public NoTrackHandler (Audio145775 owner) {
			this.owner = owner;
		}
		
		@Override
		public void run() {
			Toast.makeText(owner,
					R.string.unable_to_find_audio_track,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posted when the packaged asset behind a track cannot be opened; the toast text includes the
	 * item's uri.
	 */
	private final class IoErrorHandler implements Runnable {
		Audio145775 owner;
		AudioItem item;
		
		public IoErrorHandler (Audio145775 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}
		
		@Override
		public void run() {
			Toast.makeText(owner,
					owner.getString(R.string.unable_to_read_audio_file, item.getUri()),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the result of a live-stream metadata fetch started in onPrepareDialog. On success,
	 * showTrackInfo swaps the progress dialog for the info dialog.
	 */
	private class TrackLoadListener implements
			LoadListener {
		AudioItem item;

		TrackLoadListener (AudioItem item) {
			this.item = item;
		}

		@Override
		public void onLoaded(TrackMetadata metadata) {
			showTrackInfo(item, metadata);
		}

		@Override
		public void onError(String message, int code) {
			// Clearing lastBadHtml makes isNewTrack report the next request for any non-null
			// name as new, so it is fetched again. onLoaded follows with empty metadata.
			lastBadHtml = null;
		}
		
	}
	
	/**
	 * Runs on the UI thread through uiHandler. It closes progress dialog 3, fills the item*
	 * fields, resets the scroll offset and opens dialog 2, whose onPrepareDialog reads those
	 * fields. describeTrack has to run before showDialog(2), or the dialog would show the previous
	 * track's text.
	 */
	private class ShowTrackRunnable implements Runnable {
		Audio145775 owner;
		AudioItem item;
		TrackMetadata metadata;

		public ShowTrackRunnable(Audio145775 owner, AudioItem item,
				TrackMetadata metadata) {
			this.owner = owner;
			this.item = item;
			this.metadata = metadata;
		}

		@Override
		public void run() {
			owner.removeDialog(3);
			owner.describeTrack(item, metadata);
			owner.trackInfoScrollY = 0;
			owner.showingTrackInfo = true;
			owner.showDialog(2);
		}
	}

	/**
	 * Shared by all instances; onCreate only asks it whether the action bar's home button should
	 * act as "up" for the list screen.
	 */
	static private ThemeHelper themeHelper = new ThemeHelper();
	
	static private boolean enabled = true;
	
	/**
	 * The last text passed to setTrackTitle. It is saved in the instance state, and the receiver
	 * compares it with the no-track string to decide whether to blank the title.
	 */
	String statusText;
	
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private PlaylistCacheSyncTaskAlt cacheStateTask;
	
	/** Selected playlist. */
	Playlist playlist;

	PlaylistLoader playlistLoader;
	
	/**
	 * The AudioService to control playback.
	 */
	AudioService audioService;
	
	/**
	 * The AudioCacheService to control downloading and caching of audio.
	 */
	AudioCacheService audioCacheService;

	/** True if the audio cache service is connected. */
	boolean cacheBound;
	
	/**
	 * The Seek Bar of the playlist.
	 */
	SeekBar seekBar;

	/**
	 * The text view that displays the track title.
	 */
	private TextView trackTitleView; // show current track title in media bar.

	/**
	 * The text view that shows time passed so far in the playback of the
	 * current track.
	 */
	TextView timeCurrentView;

	/**
	 * The text view that shows how long the track lasts.
	 */
	private TextView timeTotalView;

	/** Fields to remember position on the list. */
	private Parcelable listState;

	/** Change tracking flags. */
	private boolean configChanging;

	/** Holds current play and pause buttons. */
	private ImageButton playButton;

	private ImageButton pauseButton;

	/** Theme applied to the action bar. */
	int themeIndex = -1;
	
	/** The PlayerType to use to play the content. */
	private StreamType playerType = StreamType.STREAM;
	
	/** The menu item for a refresh. */
	private MenuItem refreshMenuItem;
	
	/** True if we still need to do a refresh animation when the action is ready. */
	private boolean progressPending;
	
	/** True if menu needs to support a refresh item (and progress animation). */
	private boolean needRefreshAction;
	
	/** True if the activity was started without a saved state. */
	boolean freshStart;
	
	/** Toast object used to display quick messages to the user. */
	private Toast toast = null;

	/** True if the audio service was bound to the activity. */
    boolean isBound = false;

	/** True if a bind request has been made but the isBound will still be false. */
	private boolean bindRequested = false;

    /** Timer/runnable used to cause "blink" effect on currentTimeView. */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable());

    /** True if the track information panel is showing. */
	boolean showingTrackInfo;

    /** Dialog view to show when album information for the track is showing. */
	private View trackInfoView;
	
	/* how far down the track-info text is scrolled */
	int trackInfoScrollY;
	
    /** True if the playlist can be expanded by the playlist manager. */
	private boolean playlistExpandable;
	
    /** Receiver for broadcasts from AudioService. */
	private Audio145775$AudioServiceReceiver audioServiceReceiver;

    /** Receiver for ringtone broadcast messages from SetRingtoneService. */
	private Audio145775$SetRingtoneReceiver ringtoneReceiver;

    /** Receiver for broadcasts from PlaylistManager. */
	private Audio145775$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The four flags from here through shareEnabled gate the ringtone, notification, alarm and
	 * share context-menu entries, both when the menu is built and when an item is chosen.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	/**
	 * Decides whether onCreateOptionsMenu wires up the action-bar share provider or removes the
	 * share item.
	 */
	private boolean shareMenuEnabled = true;
	
	boolean restoreEnabledFlag = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * background callbacks run there.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Set from the default display's rotation in onCreate; it stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	
    /**
     * The track whose info is being fetched. It is set when dialog 3 is requested, cleared by
     * showTrackInfo or by a failed asset open, and saved across restarts so the fetch can be
     * retried.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task; onDestroy cancels it.
     */
    InfoTask trackInfoTask;

    /**
     * Volatile, so a write made on any thread is seen by the next isNewTrack check on the UI
     * thread; it is also saved in the instance state.
     */
    volatile String lastBadHtml;
    
	/**
	 * A single connection object is used for every bind and for the unbind in onStop, because
	 * unbindService needs the same instance that was bound.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection();

	private ServiceConnection playlistServiceConnection = new PlaylistCacheServiceConnection();

	/**
	 * One runnable instance is reused for every delayed post from refreshSeekBar.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable();

	/**
	 * Builds share text for one item: the title, then the artist, album and year that are present
	 * in parentheses, then the uri if the item asks for it to be shared. Example: title "Song",
	 * artist "A", no album and year "1999" give "Song (A, 1999)" inside the listening_to string. A
	 * null item wraps an empty string.
	 */
	private String describeItem(AudioItem item) {
		String itemString;
		
		if (item != null) {
			String title = item.getTitle();
	
			// With no title, the uri stands in, and the artist, album, year and share-uri parts
			// are all skipped.
			if ((title == null) || (title.length() == 0)) {
				String uri;
				
				uri = item.getUri();
				if ((uri == null) || (uri.length() == 0)) {
					title = "";
				} else {
					title = item.getUri();
				}
			} else {
				String artist;
				String album;
				String year;
				boolean hasArtist;
				boolean hasAlbum;
				boolean hasYear;
				
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();

				hasArtist = (artist != null) && (artist.length() > 0);
				hasAlbum = (album != null) && (album.length() > 0 );
				hasYear = (year != null ) && (year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear) {
					// Commas appear only between parts that are present, so artist plus year gives
					// "(A, 1999)" and year alone gives "(1999)".
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// Only titled items reach this point; the uri follows after a single space.
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
			itemString = title;
		} else {
			itemString = "";
		}
		return getString(R.string.listening_to, itemString);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that there is a playlist and a valid
	 * index, that the item is not a live stream, and that the device has telephony (ringtone type
	 * only). The first failed check shows its toast. Otherwise SetRingtoneService is started with
	 * the item, the playlist id as the folder, and the type.
	 */
	private void setRingtone(int index, int ringtoneType) {
	    String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				// An out-of-range index becomes a null item, so it reports the same error as an
				// item that could not be fetched.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG)
										.show();
					} else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG)
										.show();
					} else {
						Intent setRingtone =
								new Intent(this, SetRingtoneService.class);
						setRingtone.putExtra(
								"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM",
								item);
						setRingtone.putExtra(
								"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
								playlist.getId());
						setRingtone.putExtra(
								"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setRingtone);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
									.show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG)
								.show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG)
							.show();
		}
	}

	/**
	 * Asks the playlist manager to load the playlist saved under playlistFilename, passing maxAge
	 * as the age extra in milliseconds. The reply arrives at the receiver as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadPlaylist;
		
		loadPlaylist = new Intent("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.action.LOAD", null, this,
				Audio145775_PlaylistManager.class);
		loadPlaylist.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				playlistFilename);
		loadPlaylist.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(loadPlaylist);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, so the
	 * ListView keeps one adapter. It then restores the top row and pixel offset written by
	 * savePosition and applies the fresh-start auto-play rule.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145775));
			} else {
				PlaylistAdapter playlistAdapter;
				
				playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			/*
			 * Restore our scroll position in the list. The position is
			 * remembered in terms of row and pixels up/down from top.
			 */
			SharedPreferences audioPrefs = getPreferences(MODE_PRIVATE);
			if (audioPrefs != null) {
				int index;
				int top;
				
				// The defaults of row 0 and offset 0 put the list at its first row when nothing
				// has been saved.
				index = audioPrefs.getInt("listIndex", 0);
				top = audioPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// This is the other half of the rule in AudioServiceConnection: when the service
			// connected before the playlist existed, track 0 starts here instead.
			if (freshStart && (playlist != null) && (audioService != null)) {
				boolean audioPlaying;
				boolean playlistMatches;
				
				playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
				// audioPlaying is true when the service is stopped, or when it is paused on a list
				// other than this one; in either case playback starts from track 0.
				audioPlaying = audioService.isStopped()
						|| (audioService.isPaused() && !playlistMatches);

				if (audioPlaying) {
					playTrack(0);
				}
				freshStart = false;
			}
		}
	}

	/** Lets the broadcast receivers rebind the list adapter. */
	static void rebindList(Audio145775 activity, ListView listView) {
		activity.bindListAdapter(listView);
	}
	
	/**
	 * Fills the item* fields that onPrepareDialog reads for dialog 2.
	 */
	private void describeTrack(AudioItem item, TrackMetadata metadata) {
		String curLabel;
		String sep;
		
		sep = System.getProperty("line.separator");
		// TrackMetadata.empty() is compared by identity, so only that exact instance, or null,
		// counts as no metadata. The title is then the item's own and the stream section is blank.
		if ((metadata == null) || (metadata == TrackMetadata.empty())) {
			itemTitle = item.getTitle();
			itemShoutcast = "";
		} else {
			if (metadata.getSongTitle().length() > 0) {
				// A song title from the stream is appended after a blank line, two separators,
				// beneath the item's title.
				itemTitle = item.getTitle() + sep + sep + metadata.getSongTitle();
			} else {
				itemTitle = item.getTitle();
			}

			// prepare the shoutcast string.
			curLabel = (metadata.getStatus() != 0)
					? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline);
			curLabel += sep;
			curLabel += getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(),
					metadata.getUniqueListeners());
			curLabel += sep;
			curLabel += getString(R.string.metadata_peak_listeners,
					metadata.getPeakListeners());
			curLabel += sep;
			curLabel += getString(R.string.metadata_max_listeners,
					metadata.getMaxListeners());
			curLabel += sep;
			curLabel += getString(R.string.metadata_bitrate,
					metadata.getBitrate());
			itemShoutcast = curLabel;
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections.
		itemArtist = "";
		itemAlbum = "";
		itemYear = "";
		itemDescription = item.getDescription();
	}

	/**
	 * May be called from a task callback, so the dialog work is posted to uiHandler. trackInfoTask
	 * and pendingItem are cleared first, so a save in between does not store an item whose info is
	 * already in hand.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ShowTrackRunnable(this, item, metadata));
		}
	}

	/** True if the cache service holds a downloaded file for the uri. */
	static boolean isCached(Audio145775 activity, String uri) {
		// The && order means the file path is requested only when the cache service is bound and
		// the uri is non-empty.
		return (activity.audioCacheService != null)
				&& (uri != null)
				&& (uri.length() > 0)
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, carrying the
	 * current track position and player state over from its old list.
	 */
	static void passPlaylistToService(Audio145775 activity, Playlist loadedPlaylist) {
		if ((activity.audioService != null) && (loadedPlaylist != null)) {
			Playlist oldPlaylist;
			
			oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service already holds this activity's own list object, the index is
				// left as it is and only the player state is copied.
				if (oldPlaylist != activity.playlist) {
					/* a different list is only passed on when it holds the
					 * same tracks.
					 */
					if (!oldPlaylist.isSamePlaylist(loadedPlaylist)) {
						// A list with different tracks is never pushed to the service here, so
						// whatever the service is playing continues.
						return;
					}
					int currentIndex;
					
					currentIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept only when it is valid in the new list and points at
					// the item the service is playing. Example: old index 3, but item 3 of the new
					// list is another track, so the track is searched for by item, then by uri.
					if ((currentIndex == -1) || !loadedPlaylist.isValidIndex(currentIndex) || !AudioItem.isSame(loadedPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						/* look up the track being played in the new list
						 * instead.
						 */
						AudioItem audioItem;
						
						audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null) {
							currentIndex = loadedPlaylist.indexOf(audioItem);
							if (currentIndex == -1) {
								/* try again with just the URI. */
								currentIndex = loadedPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					/* now set the position in the new list */
					if (loadedPlaylist.isValidIndex(currentIndex)) {
						loadedPlaylist.setCurrentIndex(currentIndex);
					}
				}

				/* copy the state from the service onto the new list. */
				loadedPlaylist.setPlayerState(activity.audioService.getState());
			}
			
			// Also reached when the service had no playlist; the new list is then handed over with
			// no state copied onto it.
			activity.audioService.setPlaylist(loadedPlaylist);
			activity.audioService.refresh();
		}
	}

	private void updateShuffleIcon(ShuffleMode playlistMode) {
		ImageView shuffleIcon;
		
		shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			// Every mode except SHUFFLE shows the "off" icon.
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setShuffleMode(ShuffleMode playlistMode, String message) {
		Playlist audioPlaylist;
		
		/*
		 * apply the shuffle mode to this playlist and to the playlist the
		 * audio service is playing.
		 */
		if (playlist != null) {
			// Turning shuffle on reorders the local list right away; turning it off only changes
			// the mode.
			playlist.setShuffleMode(playlistMode);
			if (playlistMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		audioPlaylist = (audioService != null)
				? audioService.getPlaylist()
						: null;
		if (audioPlaylist != null) {
			audioPlaylist.setShuffleMode(playlistMode);
			if (playlistMode == ShuffleMode.SHUFFLE) {
				// The service's list is shuffled only when it is not isSamePlaylist with the local
				// list, which avoids shuffling one playlist twice.
				if ((playlist == null)
						|| !audioPlaylist.isSamePlaylist(playlist)) {
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playlistMode);
		
		/* store for later (even if there is not yet a player service) */
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(PREFERENCE_PLAYLIST_MODE, playlistMode.name());
	
				// commit is synchronous, so a getShuffleMode call right afterwards reads the new
				// name.
				editor.commit();
			}
		}
		
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon;
		
		repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			// Unknown modes fall back to the "off" icon.
			switch (repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeatIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/** Lets the broadcast receivers refresh the shuffle and repeat icons. */
	static void updateModeIcons(Audio145775 activity) {
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}
	
	/**
	 * Unlike shuffle, the repeat mode goes to the service itself rather than to its playlist. The
	 * local list, the icon and the preference are updated too.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		/*
		 * pass the repeat mode to the audioService if there is one, and set
		 * it on the Playlist object too.
		 */
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIcon(repeatMode);
		
		/* store for later (even if there is not yet a player service) */
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString(PREFERENCE_REPEAT_MODE, repeatMode.name());
				
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	/**
	 * Pause is shown only when the caller reports playing and the service holds this list;
	 * otherwise play is shown. When both buttons exist, exactly one is visible after each call.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean updatePlayEnabled;
	
        updatePlayEnabled = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (updatePlayEnabled) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (updatePlayEnabled) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}

	/** Lets the broadcast receivers switch the play and pause buttons. */
	static void setPlayButtons(Audio145775 activity, boolean isPlaying) {
		activity.updatePlayButtons(isPlaying);
	}

	/**
	 * null is never new. Any other value differing from lastBadHtml is new, including when
	 * lastBadHtml is null.
	 */
	private boolean isNewTrack(String html) {
	    boolean isNew;
	    
	    isNew = (html != null) && !html.equals(lastBadHtml);
	    
	    return isNew;
	}
	
	/**
	 * Sets the local current index, hands the whole list to the service and sends its play action
	 * with that index. The adapter's item is only used to reject an index that has no track.
	 */
	private void playTrack(int index) {
		AudioItem audioItem;
		
		if (playlist != null) {
			// The index is set even with no service, so the row is marked and a later press of the
			// play button starts from it.
			playlist.setCurrentIndex(index);
		}
		
		/*
		 * don't attempt to play non-existent track.
		 */
		audioItem = (AudioItem) getListAdapter().getItem(index);

		if ((audioItem != null) && (audioService != null)) {
			Intent intent;
			
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra(
					"com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
					index);
			startService(intent);
			// Cleared so the next refreshSeekBar looks the view up again and sets the title from
			// the service's now-playing text.
			trackTitleView = null;
			
			/* make sure we are bound to the AudioService so that we can talk
			 * to it as it starts.
			 */
			if (!isBound) {
				bindRequested = true;
				// Binding with the play intent lets the connection callback refresh the bar once
				// the service is up, and bindRequested stops onStart from binding a second time.
				bindService(intent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				/* if we are bound, refresh the display of the SeekBar so it
				 * stays in sync.
				 */
				refreshSeekBar();
			}
		}
	}

	/**
	 * One Toast is reused and retexted, so a new message replaces the one on screen rather than
	 * stacking behind it.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted, and any other value throws
	 * IllegalArgumentException. setRingtone's callers pass only those constants.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * timeCurrentView is cached after the first lookup and is also used by BlinkRunnable and the
	 * receivers.
	 */
	final void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}
	
	/**
	 * Builds a playlist without giving the builder any tracks, publishes it as the manager's
	 * current playlist, and starts the EXPAND action with the resource arrays and a request to
	 * save afterwards. The PLAYLIST_EXPANDED broadcast later binds the expanded list. If the
	 * builder returns null, a toast is shown and the current list is rebound.
	 */
	final void expandPlaylist() {
		Intent intent;
		Playlist playlistObject;
		
		/*
		 * start the playlist manager service to expand the playlist.
		 */
		intent = new Intent("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Audio145775_PlaylistManager.class);

		playlistObject = new PlaylistBuilder(this)
				.setName(playlistName)
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlistObject != null) {
			Audio145775_PlaylistManager.setCurrentPlaylist(playlistObject);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145775_track_files);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145775_track_titles);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145775_track_descriptions);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145775_track_types);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					playlistFilename);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// If the menu does not exist yet, this only sets progressPending, and
			// onCreateOptionsMenu starts the spinner later.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	final void setTrackTitle(String message) {
		// statusText is updated even when the view cannot be found, so the saved state and the
		// receiver's no-track checks still see the latest text.
		statusText = message;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	/**
	 * Get the current repeat mode.  It is stored in shared preferences so it
	 * can be used to initialize a Playlist before any AudioService has been
	 * created.
	 * 
	 * @return the repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode preferenceMode;
		
		/* pick up any repeat mode stored in a previous session */
        SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // When preferences exist, the stored name wins, with OFF as the default; the playlist,
        // then the service, then OFF are consulted only if getSharedPreferences returns null.
        // valueOf throws if the stored string is not a RepeatMode name.
        preferenceMode = (preferences != null)
        		? RepeatMode.valueOf(preferences.getString(
        				PREFERENCE_REPEAT_MODE,
						RepeatMode.OFF.name()))
        				: null;
		if (preferenceMode == null) {
			if (playlist != null) {
				preferenceMode = playlist.getRepeatMode();
			} else if (audioService != null) {
	        	preferenceMode = audioService.getRepeatMode();
	        } else {
	        	preferenceMode = RepeatMode.OFF;
	        }
		}
        return preferenceMode;
	}

	final ShuffleMode getShuffleMode() {
		ShuffleMode preferenceMode;
		
		/* pick up any shuffle mode stored in a previous session */
        SharedPreferences preferences = getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
        // Same order as getRepeatMode: the stored name wins, with SEQUENTIAL as the default, and
        // valueOf throws on a name that is not a ShuffleMode.
        preferenceMode = (preferences != null)
        		? ShuffleMode.valueOf(preferences.getString(
						PREFERENCE_PLAYLIST_MODE,
						ShuffleMode.SEQUENTIAL.name()))
        				: null;
        if (preferenceMode == null) {
        	if (playlist != null) {
        		preferenceMode = playlist.getShuffleMode();
        	} else if (audioService != null) {
        		preferenceMode = audioService.getShuffleMode();
        	} else {
        		preferenceMode = ShuffleMode.SEQUENTIAL;
        	}
        }
        return preferenceMode;
	}
	
	/** Prepare to leave the main playlist screen. */
	private void savePosition() {
		ListView listView;
		int index;

		listView = getListView();
		index = listView.getFirstVisiblePosition(); // the row at the top of the listview area.
		// top is the first visible row's pixel offset, which is negative when that row is partly
		// scrolled off, and 0 when the list has no children. bindListAdapter passes both values
		// back to setSelectionFromTop.
		int top = ((listView.getChildAt(0) == null) ? 0
				: listView.getChildAt(0).getTop());

		// save the row and the scroll position as preferences.
		SharedPreferences audioPrefs = getPreferences(MODE_PRIVATE);
		if (audioPrefs != null) {
			SharedPreferences.Editor audioPrefsEditor = audioPrefs.edit();
			if (audioPrefsEditor != null) {
				audioPrefsEditor.putInt("listIndex", index);
				audioPrefsEditor.putInt("listTop", top);
				
				if (playlist != null) {
					int position;
					
					position = playlist.getCurrentIndex();
					// These values go to the activity's own preferences, the same file as the list
					// position, not to PREFERENCE_FILE.
					audioPrefsEditor.putString("playerState", playlist.getPlayerState().name());
					audioPrefsEditor.putInt("currentTrack", position);
				}
				audioPrefsEditor.commit();
			}
		}
	}

	/**
	 * The gate used by the receivers, the seek updates, previous/next and refreshSeekBar: true
	 * only when a service is held and its playlist is isSamePlaylist with this one.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (audioService != null)
				&& (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so only a device that reports
	 * PHONE_TYPE_NONE is refused the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((telephonyManager == null)
					|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track string, followed by the
	 * current item's uri when that item shares it. With no service track, it describes the local
	 * list's current item. If the text is still empty, the app name is shared.
	 */
	private Intent createShareIntent() {
		Intent result;
		String text, title;

		text = "";

		if ((audioService != null) && audioService.hasTrack()) {
			title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			
			AudioItem item;

			item = audioService.getCurrentItem();
			if ((item != null) && (item.shouldShareUri())) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if ((playlist != null) && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}

		// Constructing the intent for sharing
		result = new Intent(android.content.Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, text);

		return result;
	}

	/**
	 * Shows the indeterminate spinner as the refresh item's action view. Without a menu item yet,
	 * progressPending defers it to onCreateOptionsMenu, and onSaveInstanceState keeps the flag
	 * across restarts.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears progressPending, so a spinner that was deferred but never shown does not appear
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	

	/**
	 * Looks the bar up on every call, because onStop nulls seekBar. While this list plays on the
	 * service, it sets max, thumb, both time labels, the seek listener and the buttons, and while
	 * the service is playing it posts seekUpdater for one second later, which calls back here. In
	 * every other case the bar is disabled.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if ((audioService != null) && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				
				// update the seekbar.
				if (audioService.hasTrack()) {
					// max and progress use the same units as getDuration and getPosition, so a
					// user seek maps directly to seekTo.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// draw the thumb.
					int position = audioService.getPosition();
					// -1 from the service means the position is unknown and is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					// update after 1 sec single-shot event.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener each call replaces the previous one on the bar.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener());

		        /* set play/pause buttons */
				updatePlayButtons(audioService.isPlaying());

			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes this list as the manager's current playlist and asks the manager to write it to
	 * playlistFilename; the receiver also listens for the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent saveIntent;

		saveIntent = new Intent("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.action.SAVE", null, this,
				Audio145775_PlaylistManager.class);
		saveIntent.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				playlistFilename);
		Audio145775_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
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

	/**
	 * Play gives the service the whole local list and its current index, so pressing play switches
	 * the service to this list. Pause and stop only need a bound service. Previous and next go to
	 * the service when it is playing this list; otherwise they only move the local current index
	 * and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
					intent.putExtra(
							"com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter;

					// Redrawing is what moves the current-row marker when the service is not
					// playing this list.
					adapter = (BaseAdapter) (getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter;

					adapter = (BaseAdapter) (getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
                // Shuffle flips between the two modes; any mode other than SEQUENTIAL turns
                // shuffle off.
                ShuffleMode oldShuffleMode = getShuffleMode();
                if (oldShuffleMode == ShuffleMode.SEQUENTIAL) {
                	setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                	setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode oldRepeatMode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// for each step.
				switch (oldRepeatMode) {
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
	 * Each menu item's id is the list row, and its group is the action. positionOffset turns the
	 * row into a playlist index. An id of -1, or an unknown group, goes to the superclass; every
	 * other item is reported as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int playlistIndex;
		boolean result;
		
		playlistIndex = item.getItemId();
		if (playlistIndex != -1) {
			playlistIndex += positionOffset;
			switch (item.getGroupId()) {
			// Downloads go straight to the bound cache service, or are sent as a DOWNLOAD intent
			// when it is not bound. Live streams and items that cannot be cached are skipped.
			case DOWNLOAD_MENU:
				if (playlist != null) {
					AudioItem audioItem;
					audioItem = playlist.getItem(playlistIndex);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							cacheIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
									true);
							startService(cacheIntent);
						}
					}
				}
				break;
				
			// Same as the group above, but with auto-play off in both paths.
			case DOWNLOAD_NO_AUTOPLAY_MENU:
				if (playlist != null) {
					AudioItem audioItem;
					audioItem = playlist.getItem(playlistIndex);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							cacheIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
									false);
							startService(cacheIntent);
						}
					}
				}
				break;
				
			// Cancelling needs the bound cache service; without it nothing happens.
			case CANCEL_DOWNLOAD_MENU:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem;
					audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
				
			case PLAY_MENU:
				playTrack(playlistIndex);
				break;
				
			case STREAM_MENU:
				playTrack(playlistIndex);
				break;
				
			// Pause and stop act only on the row that is the current track of the list the service
			// is playing.
			case PAUSE_MENU:
				/*
				 * don't pause anything if the requested track is not on the
				 * active playlist
				 */
				if ((audioService != null)
						&& (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent intent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
				break;
				
			case STOP_MENU:
				/*
				 * don't stop anything if the requested track is not on the
				 * active playlist
				 */
				if ((audioService != null)
						&& (playlist != null)
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
				break;
				
			// Restart seeks to 0 when the row is the service's current track. For any other row,
			// it only resets the cache service's stored progress to 0. Either way, the rows are
			// redrawn.
			case RESTART_MENU:
				if ((audioService != null) && (playlist != null)) {
					boolean updateNeeded = false;
					/*
					 * only seek the player if the requested track is on the
					 * active playlist
					 */
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
						}
						updateNeeded = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
						updateNeeded = true;
					}
					if (updateNeeded) {
						BaseAdapter adaptor = (BaseAdapter) getListAdapter();
						if (adaptor != null) {
							adaptor.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case DELETE_DOWNLOAD_MENU:
				if (playlist != null) {
					AudioItem audioItem;
					audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
				
			// Only stores the item and opens progress dialog 3; onPrepareDialog starts the fetch.
			case TRACK_INFO_MENU:
				if (playlist != null) {
					AudioItem audioItem;
					audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
				
			case RINGTONE_MENU:
				if (ringtoneEnabled) {
					setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case NOTIFICATION_SOUND_MENU:
				if (notificationEnabled) {
					setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case ALARM_SOUND_MENU:
				if (alarmEnabled) {
					setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			// Shares the row's own description, not the now-playing text used by the action-bar
			// share.
			case SHARE_MENU:
				if (shareEnabled) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem audioItem;
						audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null) {
							String trackDescription = "";
							trackDescription = describeItem(audioItem);
							// In case there is an empty track description, show the theme title
							if (trackDescription.length() == 0) {
								trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
		
							// Constructing the intent for sharing
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
				
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The control bar is inflated from a stub; if inflate gives no view, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View zooperResult = stub.inflate();
			if (zooperResult == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)zooperResult.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure is ignored, leaving the layout's text color.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {}
				}
			}
		}
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// A new instance starts at -1 and asks ActionBarHelper for the theme id.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.configure(bar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}

		/* enable context menu on each list item. */
		ListView listView = getListView();
		// Registers the list for context menus, which onCreateContextMenu then fills per row.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
				ImageLoader.load(
						backgroundImage,
						getResources(),
						R.drawable.audio145775_background_image);
		}

    	boolean retrieveTrackInfo = false;

		// Restores the track-info fields, the status text and the refresh flags written by
		// onSaveInstanceState. A saved pendingItem means a metadata fetch was cut off.
		if (savedInstanceState != null) {
			
			/* restore the track info dialog state. */
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			retrieveTrackInfo = (pendingItem != null);
			itemTitle = savedInstanceState.getString("TrackInfoTitle");
			itemAlbum = savedInstanceState.getString("TrackInfoAlbum");
			itemArtist = savedInstanceState.getString("TrackInfoArtist");
			itemYear = savedInstanceState.getString("TrackInfoYear");
			itemShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			itemDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			/* restore the status text */
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			/* restore progress indicator and actionbar refresh button */
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Only a launch without saved state can auto-play track 0; see AudioServiceConnection and
		// bindListAdapter.
		freshStart = (savedInstanceState == null);

		// While the manager is still loading or expanding a list for an earlier instance, no new
		// request is sent, and playlist stays null until that broadcast arrives.
		if (!Audio145775_PlaylistManager.isLoadingOrExpanding(this)) {
			/* find out whether the playlist is expandable. */
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio145775_track_types,
					R.array.Audio145775_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// maxAge is 0 when a track-info dialog was open or being fetched, and 86400000 ms
				// (24 hours) otherwise.
				loadPlaylist(!showingTrackInfo && !retrieveTrackInfo ? 86400000L : 0L);
			} else {
				/*
				 * build the playlist from resources, and bind it to the
				 * ListView that lets the user select the items to play.
				 */
				playlist = new PlaylistBuilder(this)
						.setName(playlistName)
						.setTracks(
								this,
								R.array.Audio145775_track_files,
								R.array.Audio145775_track_titles,
								R.array.Audio145775_track_descriptions,
								R.array.Audio145775_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				// A list that cannot be expanded is bound at once; an expandable one is bound when
				// the manager's broadcast arrives.
				bindListAdapter(listView);
			}
		} else {
			// needRefreshAction is recomputed only on a fresh launch; after a restart, the
			// restored value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio145775_track_types,
						R.array.Audio145775_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Brings the spinner back for an expansion that is still running.
			if (Audio145775_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Settings for volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActionBarHelper.init(this);

		/* record the current rotation of the display. */
   		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
   		// displayRotation is recorded only here.
   		if (display != null) {
   			displayRotation = display.getRotation();
   		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		AudioItem item;
		int index;
		
		super.onCreateContextMenu(menu, v, menuInfo);

		// ListView supplies AdapterContextMenuInfo for its rows. Items are added only for a valid
		// playlist index, each with the row position as its id.
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		index = info.position + positionOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_MENU, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			// The ringtone entry also needs telephony; the notification, alarm and share entries
			// depend only on their flags.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(RINGTONE_MENU, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_SOUND_MENU, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_SOUND_MENU, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_MENU, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder dialogBuilder;
        // Dialog ids: 0 comes from AboutDialogs, 2 is the track-info dialog that onPrepareDialog
        // fills, and 3 is an indeterminate progress dialog shown while metadata loads.
        switch (id) {
        case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
			
        case 2:
    		LayoutInflater factory = LayoutInflater.from(this);
    		// trackInfoView is replaced whenever dialog 2 is created, which removeDialog(2) forces
    		// after every close.
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        	
    		dialogBuilder = new AlertDialog.Builder(this);
        	dialog = dialogBuilder
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener())
			.setOnCancelListener(new DialogCancelListener())
			.create();
			break;
			
        case 3:
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new CancelTaskListener());
        	dialog = progressDialog;
        	break;
        	
		default:
			dialog = super.onCreateDialog(id);
        	break;
        }
		
        return dialog;
	}

	/** Creates the menu items. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(
				R.menu.audio_list_options_menu,
				menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
		    	ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
		    	if (share != null) {
		    	    share.setShareHistoryFileName("share_history.xml");
		    	    // The share intent is built when the menu is created, so it carries the
		    	    // now-playing text of that moment.
		    	    share.setShareIntent(createShareIntent());
		    	}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		/* add the quick-access buttons. */
		inflater.inflate(
				R.menu.default_options_menu,
				menu);
		if (needRefreshAction) {
			// refreshMenuItem is kept so showRefreshProgress can set its action view, and a
			// deferred spinner starts now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			// Clearing refreshMenuItem sends later spinner requests to progressPending instead.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/** Release references held by the activity. */
	@Override
	protected void onDestroy() {
		AudioService audioService;
		
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		audioService = this.audioService;
        if (trackInfoTask != null) {
        	// cancel(true) interrupts a running fetch; pendingItem is then cleared too.
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        pendingItem = null;
    	this.audioService = null;

        if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the tapped row; a negative index after the offset is ignored.
		int playlistIndex = position + positionOffset;
		
		if (playlistIndex >= 0) {
			playTrack(playlistIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each flag marks an item handled here; the others go to ActionBarHelper and then to the
		// superclass. Repeat items count as handled only when a playlist exists.
		boolean stopPressed = false;
		boolean refreshPressed = false;
		boolean repeatModeSet = false;
		boolean gotoCurrentTrackPressed = false;
		boolean sharePressed = false;
		
		switch (item.getItemId()) {

		case R.id.stop:
			// stop and reset the track
            if (audioService != null) {
            	Intent intent = new Intent(
            			audioService.getStopAction(),
            			null,
            			this,
            			audioService.getClass());
            	startService(intent);
            }
            stopPressed = true;
			break;
		case R.id.refresh:
			// save the current playlist position, and expand the full playlist.
			savePosition();
			expandPlaylist();
			refreshPressed = true;
			break;
			
		case R.id.share:
			sharePressed = true;
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
            setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
			
        case R.id.shuffle_mode_off:
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				repeatModeSet = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				repeatModeSet = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				repeatModeSet = true;
			}
			break;
			
		case R.id.goto_current_track:
			gotoCurrentTrackPressed = true;
			if (playlist != null) {
				AudioService audioService;

				audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		return stopPressed
				|| refreshPressed
				|| repeatModeSet
				|| gotoCurrentTrackPressed
				|| sharePressed
				|| ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/** Prepare to lose focus. */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause means bindListAdapter finds the latest row after any return.
		savePosition();
		configChanging = false;
	}

	/**
	 * For dialog 2, copies the item* fields into the view, hiding a section's heading, line and
	 * text views when its field is empty. For dialog 3, starts the metadata fetch for pendingItem:
	 * live items fetch from their uri unless isNewTrack rejects it, and other items read either a
	 * packaged asset or the uri.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		AudioItem item;
		
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// When showingTrackInfo is false, the view is left as it is.
			if (showingTrackInfo) {
        		if (trackInfoView != null) {
	        		TextView titleView;
	        		titleView = (TextView) trackInfoView
	        				.findViewById(R.id.title_text);
	        		if (titleView != null) {
		        		if ((itemTitle != null) && (itemTitle.length() > 0)) {
			    			titleView.setText(itemTitle);
		        		} else {
			    			titleView.setText(getString(R.string.track_has_no_title));
		        		}
	        		}
	        		
	        		{
	            		View artistHeadingView;
	            		View artistLineView;
	            		TextView artistTextView;
	    
	            		artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
	            		artistLineView = trackInfoView.findViewById(R.id.artist_line);
	            		artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	            		if ((itemArtist != null) && (itemArtist.length() > 0)) {
		            		if (artistHeadingView != null) {
		            			artistHeadingView.setVisibility(View.VISIBLE);
		            		}
		            		if (artistLineView != null) {
			            		artistLineView.setVisibility(View.VISIBLE);
		            		}
		            		if (artistTextView != null) {
			            		artistTextView.setText(itemArtist);
			            		artistTextView.setVisibility(View.VISIBLE);
		            		}
	            		} else {
		            		if (artistHeadingView != null) {
		            			artistHeadingView.setVisibility(View.GONE);
		            		}
		            		if (artistLineView != null) {
			            		artistLineView.setVisibility(View.GONE);
		            		}
		            		if (artistTextView != null) {
			            		artistTextView.setVisibility(View.GONE);
		            		}
	            		}
	        		}
	            	
	        		{
	            		View albumHeadingView;
	            		View albumLineView;
	            		TextView albumTextView;
	    
	            		albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
	            		albumLineView = trackInfoView.findViewById(R.id.album_line);
	            		albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
	            		if ((itemAlbum != null) && (itemAlbum.length() > 0)) {
		            		if (albumHeadingView != null) {
		            			albumHeadingView.setVisibility(View.VISIBLE);
		            		}
		            		if (albumLineView != null) {
			            		albumLineView.setVisibility(View.VISIBLE);
		            		}
		            		if (albumTextView != null) {
			            		albumTextView.setText(itemAlbum);
			            		albumTextView.setVisibility(View.VISIBLE);
		            		}
	            		} else {
		            		if (albumHeadingView != null) {
		            			albumHeadingView.setVisibility(View.GONE);
		            		}
		            		if (albumLineView != null) {
			            		albumLineView.setVisibility(View.GONE);
		            		}
		            		if (albumTextView != null) {
			            		albumTextView.setVisibility(View.GONE);
		            		}
	            		}
	        		}
	            	
	        		{
	            		View yearHeadingView;
	            		View yearLineView;
	            		TextView yearTextView;
	    
	            		yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
	            		yearLineView = trackInfoView.findViewById(R.id.year_line);
	            		yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
	            		if ((itemYear != null) && (itemYear.length() > 0)) {
		            		if (yearHeadingView != null) {
		            			yearHeadingView.setVisibility(View.VISIBLE);
		            		}
		            		if (yearLineView != null) {
			            		yearLineView.setVisibility(View.VISIBLE);
		            		}
		            		if (yearTextView != null) {
			            		yearTextView.setText(itemYear);
			            		yearTextView.setVisibility(View.VISIBLE);
		            		}
	            		} else {
		            		if (yearHeadingView != null) {
		            			yearHeadingView.setVisibility(View.GONE);
		            		}
		            		if (yearLineView != null) {
			            		yearLineView.setVisibility(View.GONE);
		            		}
		            		if (yearTextView != null) {
			            		yearTextView.setVisibility(View.GONE);
		            		}
	            		}
	        		}
	            	
	        		{
	                	View shoutcastHeadingView;
	                	View shoutcastLineView;
	            		TextView shoutcastTextView;
	    
	                	shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	                	shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	            		shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	
	            		if ((itemShoutcast != null) && (itemShoutcast.length() > 0)) {
		            		if (shoutcastHeadingView != null) {
		            			shoutcastHeadingView.setVisibility(View.VISIBLE);
		            		}
		            		if (shoutcastLineView != null) {
			            		shoutcastLineView.setVisibility(View.VISIBLE);
		            		}
		            		if (shoutcastTextView != null) {
			            		shoutcastTextView.setText(itemShoutcast);
			            		shoutcastTextView.setVisibility(View.VISIBLE);
		            		}
	            		} else {
		            		if (shoutcastHeadingView != null) {
		            			shoutcastHeadingView.setVisibility(View.GONE);
		            		}
		            		if (shoutcastLineView != null) {
			            		shoutcastLineView.setVisibility(View.GONE);
		            		}
		            		if (shoutcastTextView != null) {
			            		shoutcastTextView.setVisibility(View.GONE);
		            		}
	            		}
	        		}
	            	
	        		{
	            		View descriptionHeadingView;
	            		View descriptionLineView;
	            		TextView descriptionTextView;
	    
	            		descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
	            		descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	            		descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            		if ((itemDescription != null) && (itemDescription.length() > 0)) {
		            		if (descriptionHeadingView != null) {
		            			descriptionHeadingView.setVisibility(View.VISIBLE);
		            		}
		            		if (descriptionLineView != null) {
			            		descriptionLineView.setVisibility(View.VISIBLE);
		            		}
		            		if (descriptionTextView != null) {
			            		descriptionTextView.setText(itemDescription);
			            		descriptionTextView.setVisibility(View.VISIBLE);
			            		
								ScrollView scrollView = (ScrollView) trackInfoView
										.findViewById(R.id.scrollview);
								if (scrollView != null) {
									Runnable scrollAction;
									
									// The saved scroll offset is applied only in this branch,
									// after the description text is set.
									scrollAction = new ScrollToPositionAction(this, scrollView);
									scrollView.post(scrollAction);
								}
		            		}
	            		} else {
		            		if (descriptionHeadingView != null) {
		            			descriptionHeadingView.setVisibility(View.GONE);
		            		}
		            		if (descriptionLineView != null) {
			            		descriptionLineView.setVisibility(View.GONE);
		            		}
		            		if (descriptionTextView != null) {
			            		descriptionTextView.setVisibility(View.GONE);
		            		}
	            		}
	        		}
        		}
            } 
			
		} else if (id == 3) {
			item = pendingItem;
			if (item != null) {
				boolean isAuto;
				
				// isAuto holds whether the item is a live stream.
				isAuto = item.getTrackType().isLiveStream();
				if (isAuto) {
					String itemUri;
					
                	itemUri = item.getUri();
                	// A live item is fetched only when its name differs from lastBadHtml;
                	// otherwise the dialog opens with empty metadata.
                	if (isNewTrack(itemUri)) {
                		pendingItem = item;
                		TrackLoadListener callback = new TrackLoadListener(item);
	    				MetadataFetchTask task = new MetadataFetchTask(callback);
	    				trackInfoTask = task;
	                	// The task reports through TrackLoadListener, which switches the dialogs
	                	// through showTrackInfo.
	                	task.execute(itemUri);
                	} else {
                		showTrackInfo(item, TrackMetadata.empty());
                	}
                	
				} else {
                    pendingItem = item;
                    InfoCallback2 callback = new TrackExpansionCallback(this, item);

    				if (item.isAsset()) {
                    	MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                        trackInfoTask = assetTask;
               			String name;
               			try {
		                	name = item.getUri();
		                	
		                	// Example: playlist id "p" and uri "a.mp3" open the asset "p/a.mp3"; a
		                	// null or empty id opens the uri as it is.
		                	String folder = playlist != null ? playlist.getId() : null;
		                	if ((folder != null) && !folder.equals("")) {
		                		name = folder + '/' + name;
		                	}
               				AssetFileDescriptor assetFd = getAssets().openFd(name);
		                	assetTask.execute(assetFd);
		                } catch (IOException e) {
		                    /*
		                     * could not open the asset, so the track info
		                     * can't be read.
		                     */
		                    e.printStackTrace();
							// Clearing both keeps a later save from storing an item whose asset
							// could not be opened; the error toast is posted instead.
							trackInfoTask = null;
							pendingItem = null;
		    				if (uiHandler != null) {
		    					uiHandler.post(new IoErrorHandler(this, item));
		    				}
		               }
	                    
    				} else {
		                StreamFetchTask streamTask = new StreamFetchTask(callback);
		                trackInfoTask = streamTask;
		                String itemUri = item.getUri();
		            	streamTask.execute(itemUri);
    				}
                }
			} else {
				if (uiHandler != null) {
					uiHandler.post(new NoTrackHandler(this));
				}
			}
		}
	}

	/**
	 * Check the menu items that match the current shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem;

        shuffleModeMenuItem =
        		menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleMode = shuffleModeMenuItem.getSubMenu();
			if (shuffleMode != null) {
				MenuItem toggle;
				
				// Only the item matching the current shuffle mode is checked; the repeat submenu
				// below is handled the same way.
				toggle = shuffleMode.findItem((getShuffleMode() == ShuffleMode.SEQUENTIAL)
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (toggle != null) {
					toggle.setChecked(true);
				}
			}
		}

        MenuItem repeatModeMenuItem;
		repeatModeMenuItem =
				menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatMode = repeatModeMenuItem.getSubMenu();
			if (repeatMode != null) {
				MenuItem toggle;
				int itemId;
				
				switch (getRepeatMode()) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;

				// A repeat mode the switch does not name checks the "off" item.
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				
				toggle = repeatMode.findItem(itemId);
				if (toggle != null) {
					toggle.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/** Resume from a previous state */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists react. If the manager finished expanding while the activity was
		// stopped, the expansion is requested again; if it saved the list, the saved copy is
		// loaded with the 24-hour maxAge.
		if (playlistExpandable) {
			PlaylistStatus status;
			LifecycleHelper.onRestart();
			status = Audio145775_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				/* reload expanded list if it was expanded while we were gone. */
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/** Restore the state upon returning to this activity. */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// restore the display.
		listState = savedInstanceState.getParcelable("listState");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the activity is being recreated for a configuration change; onPause resets it.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** Preserve menu settings, and prepare to pause */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Everything written here is read back by onCreate, except listState, which
		// onRestoreInstanceState reads.
		super.onSaveInstanceState(savedInstanceState);

		// give the ListView state object an id so we can retrieve it later.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		/*
		 * If we were retrieving metadata for a track when we lost the
		 * foreground, store the track so that the load can be retried.
		 */
		if (pendingItem != null) {
			savedInstanceState.putParcelable(
					"GettingTrackInfo",
					pendingItem);
		}
		
		/* Remember the last metadata text. */
		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		/* If we were showing track information when we lost the foreground,
		 * store the track information so that we can redisplay it when we get
		 * back to the foreground.
		 */
		savedInstanceState.putBoolean(
				"ShowingTrackInfo",
				showingTrackInfo);		
		// The scroll offset is captured only while the info dialog shows; otherwise no offset is
		// written, and onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString(
				"TrackInfoTitle",
				itemTitle);			
		savedInstanceState.putString(
				"TrackInfoAlbum",
				itemAlbum);			
		savedInstanceState.putString(
				"TrackInfoArtist",
				itemArtist);			
		savedInstanceState.putString(
				"TrackInfoYear",
				itemYear);			
		savedInstanceState.putString(
				"TrackInfoShoutcast",
				itemShoutcast);			
		savedInstanceState.putString(
				"TrackInfoDescription",
				itemDescription);			

		/* If the progress indicator in the ActionBar was running previously,
		 * be sure that it runs when we get back to the foreground.
		 */
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		savedInstanceState.putBoolean(
				"NeedRefreshAction",
				needRefreshAction);
		savedInstanceState.putBoolean(
				"PlaylistIsExpandable",
				playlistExpandable);

		/* If the status text is saved, then redisplay that status after the
		 * saved instance state is restored.
		 */
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the audio service at most once per start, because bindRequested blocks a second
		// request while the first is pending. It then registers the three receivers that onStop
		// unregisters, and refreshes the bar with any service already bound.
		super.onStart();

		LifecycleHelper.onStart(this);

		// set the theme
		ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateActionBar(bar, themeIndex);
		
		playerType = PodcastPreferences.getStreamType(this);
	
		/* make sure a local audioService exists */
        if (!isBound && !bindRequested) {
            bindRequested = true;
            Intent audioServiceIntent;
            
            audioServiceIntent =
            		new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
            audioServiceIntent.putExtra(
					"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
					0);
            // BIND_AUTO_CREATE creates the service if it is not running; AudioServiceConnection
            // then sets isBound.
            bindService(audioServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

		// set up broadcast receiver for AudioService.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter;

			intentFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			// A broadcast that carries no categories still matches a filter that has a category.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145775$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// set up broadcast receiver for SetRingtoneService.
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter;

			intentFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio145775$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		// set up broadcast receiver for PlaylistManager.
		if (playlistReceiver == null) {
			IntentFilter intentFilter;
	
			intentFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145775.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio145775$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		
		// With no service bound yet, this just disables the bar until the connection callback
		// refreshes it.
		refreshSeekBar();
	}

	/** Stops update of UI when activity is invisible. */
	@Override
	protected void onStop() {
		// Saves an expandable list unless the manager is already saving or expanding it, then
		// unbinds the service and unregisters the receivers, so no broadcast reaches the activity
		// while it is stopped.
		super.onStop();

		if (playlistExpandable) {
			boolean isSaving;
			
			isSaving = Audio145775_PlaylistManager.isSavingOrExpanding(this);
			if (!isSaving) {
				savePlaylist();
			}
		}
		
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		/* Release the service binding. */
		if (isBound) {
			unbindService(serviceConnection);
			// unbindService does not trigger onServiceDisconnected, so the flags are reset here
			// while audioService keeps its last value.
			isBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cleared so the next refreshSeekBar and setTrackTitle calls look the views up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Text shown in the track-info dialog: describeTrack writes it, onPrepareDialog reads it, and
	 * it is saved across restarts.
	 */
	String itemTitle;
	String itemAlbum;
	String itemArtist;
	String itemYear;
	String itemShoutcast;
	String itemDescription;

	/** filename to store playlist in */
	private static final String playlistFilename = "Audio145775_playlist.json";

	/** name given to the playlist */
	private static final String playlistName = "Audio145775/playlist_609341_499528_145775";

	/**
	 * Shared preferences file that holds the shuffle and repeat mode names, kept apart from the
	 * activity's own preferences used for the list position.
	 */
	private static final String PREFERENCE_FILE = "com.CyleRia.AghaniWarda.AudioActivity";
	private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";

	/* context menu groups */
	private static final int RINGTONE_MENU = 1;
	/**
	 * Each value is a context-menu group id, and onContextItemSelected switches on the group; the
	 * values must stay distinct.
	 */
	private static final int NOTIFICATION_SOUND_MENU = 2;
	private static final int ALARM_SOUND_MENU = 3;
	private static final int SHARE_MENU = 4;
	private static final int TRACK_INFO_MENU = 6;
	private static final int DOWNLOAD_MENU = 11;
	private static final int DOWNLOAD_NO_AUTOPLAY_MENU = 12;
	private static final int CANCEL_DOWNLOAD_MENU = 13;
	private static final int PLAY_MENU = 14;
	private static final int STREAM_MENU = 15;
	private static final int PAUSE_MENU = 16;
	private static final int STOP_MENU = 17;
	private static final int RESTART_MENU = 18;
	private static final int DELETE_DOWNLOAD_MENU = 19;
	
	/**
	 * Loaded in onCreate and released in onDestroy.
	 */
	private ImageView backgroundImage;

	/**
	 * Added to a list row to get the playlist index in the click and context-menu handlers; at its
	 * default of 0, row 5 is playlist index 5.
	 */
	private int positionOffset;
}
