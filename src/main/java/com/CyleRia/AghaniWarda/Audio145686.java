/*
 * Runs a playlist screen. It loads, or builds from resource arrays, a fixed playlist, shows it in
 * a list, and drives a bound AudioService with play, pause, stop, previous/next, shuffle and
 * repeat controls. onStart binds the service and registers three broadcast receivers whose
 * callbacks work on this class's package-private fields and static helpers. onStop unregisters
 * them, unbinds the service and saves an expandable playlist. Shuffle and repeat modes live in a
 * shared preferences file and are copied into both the activity's playlist and the service's.
 * Context menu actions set ringtones, share, fetch track info through dialog 3, and drive the
 * cache service.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio145686 extends SherlockListActivity implements
		View.OnClickListener {

	private static boolean isLoggingEnabled = true;

	/**
	 * Shared by all instances; used only to choose the action bar's home-as-up setting in
	 * onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	private Audio145686$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheStateUpdateTask cacheStateTask;
	/**
	 * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can
	 * read its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * The track info dialog's content. applyTrackInfo or the loaders fill it, and every value goes
	 * into the saved instance state and comes back in onCreate, so the dialog can be rebuilt after
	 * recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set when the track info action is chosen,
	 * cleared once the result is shown or loading fails, and saved as GettingTrackInfo.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info loader; onDestroy cancels it.
	 */
	InfoTask trackInfoLoader;
	/**
	 * A live-stream URI that isNewHtml compares against so metadata is not fetched for it. It is
	 * volatile so that a write from another thread is seen here, and it is saved and restored with
	 * the instance state.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource track list needs the playlist manager to expand it. It decides
	 * whether onCreate loads from file, whether onStop saves, and whether onRestart rechecks the
	 * manager.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a cold start and cleared after the first bind that has both a playlist and a
	 * service, so auto-play happens at most once per fresh start.
	 */
	boolean autoPlayPending;
	private boolean retainingInstance;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Null until the options menu is built, and null again when the menu has no refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh item stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * This field is private and never assigned, so it stays 0 and list positions equal playlist
	 * indexes.
	 */
	private int listOffset;

	/**
	 * The activity's own playlist. It can be a different object from the service's playlist even
	 * when isSamePlaylist holds, which is why syncServicePlaylist remaps the current index.
	 */
	Playlist playlist;
	android.os.AsyncTask expandTask;
	/**
	 * onStop sets it to null; updateSeekBar and resetSeekBar look it up again.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text given to setTrackTitle. The stop handling compares it with the no-track
	 * string, and it is saved so the title comes back after recreation.
	 */
	String statusText;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so the code checks
	 * it before use.
	 */
	AudioService audioService;
	private Audio145686$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	/**
	 * When null, the download and delete actions fall back to starting the cache service with an
	 * intent.
	 */
	AudioCacheService audioCacheService;
	private Audio145686$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it in from ActionBarHelper.
	 */
	int themeId = -1;
	private StreamType sourceType = StreamType.STREAM;
	/**
	 * One Toast object, made on first use and reused: each message only changes its text and shows
	 * it again.
	 */
	private Toast toast = null;
	boolean serviceConnected = false;
	/**
	 * Set while a bind is in flight so onStart and playTrackAt do not call bindService twice.
	 * onStop resets it together with serviceConnected after unbinding.
	 */
	private boolean bindRequested = false;

	/**
	 * Feature switches for the context menu entries and the share menu action. All start true and
	 * nothing here changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;
	/**
	 * A Handler built with no arguments uses the looper of the thread that created the activity,
	 * so runnables posted to it run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt2( this );
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt2( this );
	/**
	 * The ticker runs while playback is paused (startProgressTimer) and is stopped by
	 * stopProgressTimer in every other playback state.
	 */
	ProgressTimer progressTimer = new ProgressTimer( new BlinkRunnableAlt( this ) );
	/**
	 * updateSeekBar posts this with a one-second delay, only while the service is playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdaterAlt( this );

	/**
	 * Formats both positions and durations from the service, so it has to accept whatever unit the
	 * service reports.
	 */
	static String formatTime( int time ) {
		return TimeFormatter.format( time );
	}

	/**
	 * Builds the listening_to text for an item. A titled item gets its non-empty artist, album and
	 * year in parentheses, separated by commas: title T, artist A and year Y give "T (A, Y)". A
	 * shareable item then gets a space and its URI. An untitled item uses just its URI. A null
	 * item, or one with no URI, fills in an empty string, but the result is still the formatted
	 * listening_to text, never empty.
	 */
	private String buildNowPlayingText( AudioItem item ) {
		String text;
		if ( item != null ) {
			text = item.getTitle();

			if ( text != null && text.length() > 0 ) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ( artist != null && artist.length() > 0 );
				boolean hasAlbum = ( album != null && album.length() > 0 );
				boolean hasYear = ( year != null && year.length() > 0 );
				if ( hasArtist || hasAlbum || hasYear ) {
					String withDetails = text + " (";
					if ( hasArtist ) {
						withDetails = withDetails + artist;
						if ( hasAlbum ) {
							withDetails = withDetails + ", " + album;
						}
						if ( hasYear ) {
							withDetails = withDetails + ", " + year;
						}
					}
					else if ( hasAlbum ) {
						withDetails = withDetails + album;
						if ( hasYear ) {
							withDetails = withDetails + ", " + year;
						}
					}
					else if ( hasYear ) {
						withDetails = withDetails + year;
					}
					text = withDetails + ")";
				}
				if ( item.shouldShareUri() ) {
					if ( text.length() > 0 ) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
			else {
				// no title
				String uri = item.getUri();
				if ( uri != null && uri.length() > 0 ) {
					text = item.getUri();
				}
				else {
					text = "";
				}
			}
		}
		else {
			text = "";
		}

		return getString( R.string.listening_to, text );
	}

	/**
	 * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and for the ringtone type the device has a phone radio. Each
	 * failed check shows a long toast. When all pass, it sends the item, the playlist id and the
	 * type to SetRingtoneService, which reports back by broadcast.
	 */
	private void setRingtone( int index, int ringtoneType ) {
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {

			if ( playlist != null ) {

				AudioItem selectedItem;
				if ( playlist.isValidIndex( index ) ) {
					selectedItem = playlist.getItem( index );
				}
				else {
					selectedItem = null;
				}

				if ( selectedItem != null ) {

					if ( selectedItem.getTrackType().isLiveStream() ) {
						Toast.makeText( this,
								getString( R.string.unable_to_set_live_stream,
										getRingtoneLabel( ringtoneType ) ),
								Toast.LENGTH_LONG ).show();
					}
					else if ( !hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
						Toast.makeText( this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG ).show();
					}
					else {
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", selectedItem );
						intent.putExtra( "com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId() );
						intent.putExtra( "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
						startService( intent );
					}
				}
				else {
					Toast.makeText( this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG ).show();
				}
			}
			else {
				Toast.makeText( this, R.string.error_no_playlist,
						Toast.LENGTH_LONG ).show();
			}
		}
		else {
			Toast.makeText( this,
					getString( R.string.unable_to_set_no_external_storage,
							getRingtoneLabel( ringtoneType ) ),
					Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, with maxAge in milliseconds. The
	 * reply is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the playlist receiver.
	 */
	private void loadPlaylist( long maxAge ) {
		Intent intent = new Intent( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.LOAD", null, this,
				Audio145686_PlaylistManager.class );
		intent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145686_playlist.json" );
		intent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
		startService( intent );
	}

	/**
	 * Creates the adapter on the first call; later calls only give the existing adapter the
	 * current playlist. It then restores the scroll position saved by savePreferences. On the
	 * first bind after a cold start it plays track 0 if the service is stopped, or paused on a
	 * different list. A service that is playing, or paused on this list, is left alone.
	 */
	private void bindListView( ListView list ) {
		if ( list != null ) {
			if ( getListAdapter() == null ) {
				setListAdapter( new PlaylistAdapter( this, playlist,
						R.layout.audio_list_row_audio145686 ) );
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}

			// restore saved list position
			SharedPreferences settings = getPreferences( MODE_PRIVATE );
			if ( settings != null ) {
				int index = settings.getInt( "listIndex", 0 );
				int top = settings.getInt( "listTop", 0 );
				// The row index and the pixel offset of its top edge both default to 0, which is
				// the top of the list.
				getListView().setSelectionFromTop( index, top );
			}

			if ( autoPlayPending && playlist != null && audioService != null ) {
				boolean isCurrentList = playlist.isSamePlaylist( audioService.getPlaylist() );

				// When the service is paused on this same list, it is not restarted from track 0.
				if ( audioService.isStopped() ||
				     ( audioService.isPaused() && !isCurrentList ) ) {
					playTrackAt( 0 );
				}

				// only once after a fresh start
				autoPlayPending = false;
			}
		}
	}

	/**
	 * The static wrappers below let the receivers and helper classes call private members and set
	 * fields, each doing nothing but forwarding or assigning.
	 */
	static void bindList( Audio145686 activity, ListView list ) {
		activity.bindListView( list );
	}

	/**
	 * Fills the dialog fields from an item and its stream metadata. With real metadata, the title
	 * is followed by the song title after two line separators, when that title is non-empty. The
	 * stream section lists, one per line, online or offline (status not zero means online),
	 * current and unique listeners, peak, maximum and bitrate. With null metadata, or the shared
	 * empty instance (compared by identity), only the item title shows and the stream section is
	 * empty. Artist, album and year are always cleared, so onPrepareDialog hides those sections.
	 */
	static void applyTrackInfo( Audio145686 activity, AudioItem item, TrackMetadata metadata ) {
		if ( metadata != null && metadata != TrackMetadata.empty() ) {
			String lineSeparator = System.getProperty( "line.separator" );
			if ( metadata.getSongTitle().length() > 0 ) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append( metadata.getStatus() != 0
							? activity.getString( R.string.metadata_status_online )
							: activity.getString( R.string.metadata_status_offline ) ).append( lineSeparator )
					.append( activity.getString( R.string.metadata_current_listeners,
							Integer.valueOf( metadata.getCurrentListeners() ),
							Integer.valueOf( metadata.getUniqueListeners() ) ) ).append( lineSeparator )
					.append( activity.getString( R.string.metadata_peak_listeners,
							Integer.valueOf( metadata.getPeakListeners() ) ) ).append( lineSeparator )
					.append( activity.getString( R.string.metadata_max_listeners,
							Integer.valueOf( metadata.getMaxListeners() ) ) ).append( lineSeparator )
					.append( activity.getString( R.string.metadata_bitrate,
							Integer.valueOf( metadata.getBitrate() ) ) ).toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the loader and the pending item first, so a state save before the post runs does not
	 * record a finished fetch as still pending. The display work then runs from the UI handler's
	 * queue.
	 */
	private void showTrackInfo( AudioItem item, TrackMetadata metadata ) {
		trackInfoLoader = null;
		pendingTrackItem = null;
		if ( uiHandler != null ) {
			uiHandler.post( new PlayItemRunnable2( this, item, metadata ) );
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon( ShuffleMode mode ) {
		ImageView imageView = (ImageView) findViewById( R.id.indicator_shuffle );
		if ( imageView != null ) {
			switch ( mode ) {
			case SEQUENTIAL:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
				break;
			case SHUFFLE:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_on ) );
				break;
			default:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
				break;
			}
		}
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's, stores it under
	 * PLAYLIST_MODE and toasts a non-empty message. In SHUFFLE mode the activity's list is
	 * reshuffled each time. The service's list is shuffled only when there is no activity list or
	 * its order now differs from the activity's.
	 */
	private void setShuffleMode( ShuffleMode mode, String message ) {

		if ( playlist != null ) {
			playlist.setShuffleMode( mode );

			if ( mode == ShuffleMode.SHUFFLE ) {
				playlist.shuffle();
			}
		}

		Playlist serviceList = ( audioService != null ) ?
				audioService.getPlaylist() : null;
		if ( serviceList != null ) {
			serviceList.setShuffleMode( mode );

			// If the service holds the same object that was just shuffled above, hasSameOrder is
			// true and it is not shuffled a second time.
			if ( mode == ShuffleMode.SHUFFLE &&
			     ( playlist != null ? !serviceList.hasSameOrder( playlist ) : true ) ) {
				serviceList.shuffle();
			}
		}

		updateShuffleIcon( mode );

		SharedPreferences settings = getSharedPreferences( "com.CyleRia.AghaniWarda.AudioActivity",
				MODE_PRIVATE );
		if ( settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if ( editor != null ) {
				editor.putString( "PLAYLIST_MODE", mode.name() );
				// commit writes synchronously, so getShuffleMode reads the new value straight
				// away, for example in onPrepareOptionsMenu.
				editor.commit();
			}
		}

		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}

	/**
	 * Any mode not matched by a case shows the repeat-off icon.
	 */
	private void updateRepeatIcon( RepeatMode mode ) {
		ImageView imageView = (ImageView) findViewById( R.id.indicator_repeat );
		if ( imageView != null ) {
			switch ( mode ) {
			case OFF:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
				break;
			case ONE_TRACK:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_one ) );
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_all ) );
				break;
			default:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
				break;
			}
		}
	}

	/**
	 * Unlike shuffle, the service gets repeat mode directly rather than through its playlist. The
	 * value is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode( RepeatMode mode, String message ) {

		if ( audioService != null ) {
			audioService.setRepeatMode( mode );
		}
		if ( playlist != null ) {
			playlist.setRepeatMode( mode );
		}

		updateRepeatIcon( mode );

		SharedPreferences settings = getSharedPreferences( "com.CyleRia.AghaniWarda.AudioActivity",
				MODE_PRIVATE );
		if ( settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if ( editor != null ) {
				editor.putString( "REPEAT_MODE", mode.name() );
				editor.commit();
			}
		}

		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}

	/**
	 * Exactly one of play and pause ends up visible. Pause shows only when forceOn is set and the
	 * service is playing this activity's playlist. Both buttons are looked up on first need and
	 * cached.
	 */
	private void updatePlayButtons( boolean forceOn ) {

		boolean showPause = forceOn && isPlayingThisPlaylist();
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			if ( showPause ) {
				playButton.setVisibility( View.GONE );
			}
			else {
				playButton.setVisibility( View.VISIBLE );
			}
		}

		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			if ( showPause ) {
				pauseButton.setVisibility( View.VISIBLE );
			}
			else {
				pauseButton.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the service's file
	 * for that URI exists on disk.
	 */
	static boolean isCached( Audio145686 activity, String uri ) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File( activity.audioCacheService.getFilePath( uri ) ).exists();
	}

	/**
	 * True for any non-null value that differs from lastBadHtml, including the first call while
	 * lastBadHtml is still null.
	 */
	private boolean isNewHtml( String html ) {
		return html != null && !html.equals( lastBadHtml );
	}

	/**
	 * Makes index current in the activity's playlist, hands that playlist to the service and
	 * starts the service's play action with the index. If the service is not yet connected it also
	 * binds; otherwise the seek bar is refreshed at once.
	 */
	private void playTrackAt( int index ) {

		if ( playlist != null ) {
			playlist.setCurrentIndex( index );
		}
		if ( (AudioItem) getListAdapter().getItem( index ) != null && audioService != null ) {
			// start audio playing
			audioService.setPlaylist( playlist );
			audioService.refresh();
			audioService.setAutoPlay( false );
			Intent intent = new Intent( audioService.getPlayAction(),
					null, this,
					audioService.getClass() );
			intent.putExtra( "com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index );
			startService( intent );
			// Forgetting the cached title view makes the next updateSeekBar call setTrackTitle
			// with the service's now-playing text.
			trackTitleView = null;
			// Marking the bind as requested keeps onStart from issuing a second bind while this
			// one is pending.
			if ( !serviceConnected ) {
				bindRequested = true;
				bindService( intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE );
			}
			else {
				updateSeekBar();
			}
		}
	}

	static void postTrackInfo( Audio145686 activity, AudioItem item, TrackMetadata metadata ) {
		activity.showTrackInfo( item, metadata );
	}

	// Hands the activity's playlist to the service, keeping the service's current track selected.
	static void syncServicePlaylist( Audio145686 activity, Playlist playlist ) {
		if ( activity.audioService != null && playlist != null ) {
			Playlist serviceList = activity.audioService.getPlaylist();
			if ( serviceList != null ) {
				// When the service already holds this exact object, no index remapping is needed;
				// only its player state is copied below.
				if ( serviceList != activity.playlist ) {
					// An unrelated list: the method returns without copying state or calling
					// setPlaylist.
					if ( !serviceList.isSamePlaylist( playlist ) ) {
						return;
					}
					// try to find index of current item
					int selectedIndex = serviceList.getCurrentIndex();
					if ( selectedIndex == -1 || !playlist.isValidIndex( selectedIndex )
					     || !AudioItem.isSame( playlist.getItem( selectedIndex ), activity.audioService.getCurrentItem() ) ) {
						AudioItem item = activity.audioService.getCurrentItem();
						if ( item != null ) {
							selectedIndex = playlist.indexOf( item );
							if ( selectedIndex == -1 ) {
								// try to find same track by URI
								selectedIndex = playlist.indexOfUri( item.getUri() );
							}
						}
						else {
							// no track is selected
							selectedIndex = -1;
						}
					}
					// When no match is found (-1), the playlist keeps its own current index.
					if ( playlist.isValidIndex( selectedIndex ) ) {
						playlist.setCurrentIndex( selectedIndex );
					}
				}
				playlist.setPlayerState( activity.audioService.getState() );
			}
			// This is reached even when the service had no list, so a service without a list
			// receives this one.
			activity.audioService.setPlaylist( playlist );
			activity.audioService.refresh();
		}
	}

	static void setPlayButtons( Audio145686 activity, boolean forceOn ) {
		activity.updatePlayButtons( forceOn );
	}

	/**
	 * Null and empty messages are ignored.
	 */
	private void showToast( String message ) {
		if ( message != null && message.length() > 0 ) {
			if ( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( toast != null ) {
				toast.setText( message );
				toast.show();
			}
		}
	}

	static boolean checkNewHtml( Audio145686 activity, String html ) {
		return activity.isNewHtml( html );
	}

	/**
	 * Only the three RingtoneManager types used by the context menu are accepted; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneLabel( int ringtoneType ) {
		String label;
		switch ( ringtoneType ) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString( R.string.ringtone );
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString( R.string.notification_sound );
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString( R.string.alarm_sound );
			break;
		default:
			throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
		}
		return label;
	}

	/**
	 * The label is looked up on first need and then cached, like the other time and title views.
	 */
	private void setTotalTime( String time ) {
		if ( timeTotalView == null ) {
			timeTotalView = (TextView) findViewById( R.id.time_total );
		}
		if ( timeTotalView != null ) {
			timeTotalView.setText( time );
		}
	}

	/**
	 * Returns the value it assigns, so callers can use it inline; the other clear helpers below
	 * work the same way.
	 */
	static int resetTrackInfoScrollY( Audio145686 activity ) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * If the layout has no current-time view, the call does nothing.
	 */
	final void setCurrentTime( String time ) {
		if ( timeCurrentView == null ) {
			timeCurrentView = (TextView) findViewById( R.id.time_current );
		}
		if ( timeCurrentView != null ) {
			timeCurrentView.setText( time );
		}
	}

	static AudioItem clearPendingTrackItem( Audio145686 activity ) {
		activity.pendingTrackItem = null;
		return null;
	}

	/**
	 * Builds a new playlist named for this screen, with automatic source, the stored modes and
	 * this class as owner, and puts it in the manager's current-playlist slot. It then asks the
	 * manager to fill it from the four resource arrays, save it afterwards, and show the spinner.
	 * The spinner stays until PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, arrives. If the
	 * builder returns null, a toast appears and the existing playlist is bound again.
	 */
	final void expandPlaylist() {

		Intent expandIntent = new Intent( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio145686_PlaylistManager.class );
		Playlist newList = new PlaylistBuilder( this ).setName( "Audio145686/playlist_609341_499528_145686" )
				.setSource( PlaylistSource.AUTOMATIC )
				.setShuffleMode( getShuffleMode() ).setRepeatMode( getRepeatMode() )
				.setOwner( getClass().getName() ).build();
		if ( newList != null ) {
			// The playlist receiver later reads this same slot back with getCurrentPlaylist.
			Audio145686_PlaylistManager.setCurrentPlaylist( newList );

			// activity gets notified when playlist completely loaded
			expandIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145686_track_files );
			expandIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145686_track_titles );
			expandIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145686_track_descriptions );
			expandIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145686_track_types );
			expandIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145686_playlist.json" );
			expandIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( expandIntent );

			showRefreshProgress();
		}
		else {
			Toast.makeText( this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG ).show();
			bindListView( getListView() );
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the title still survives recreation
	 * through the saved state.
	 */
	final void setTrackTitle( String title ) {

		statusText = title;

		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById( R.id.track_title );
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText( title );
		}
	}

	static InfoTask clearTrackInfoLoader( Audio145686 activity ) {
		activity.trackInfoLoader = null;
		return null;
	}

	/**
	 * The stored preference is used first, with OFF as the default. valueOf either returns a
	 * constant or throws for an unknown stored name, so the playlist and service fallbacks run
	 * only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences( "com.CyleRia.AghaniWarda.AudioActivity",
				MODE_PRIVATE );
		if ( settings != null ) {
			mode = RepeatMode.valueOf( settings.getString( "REPEAT_MODE", RepeatMode.OFF.name() ) );
		}
		if ( mode == null ) {
			if ( playlist != null ) {
				mode = playlist.getRepeatMode();
			}
			else if ( audioService != null ) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup order as getRepeatMode: the PLAYLIST_MODE preference with SEQUENTIAL as the
	 * default, then the playlist, then the service.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		SharedPreferences settings = getSharedPreferences( "com.CyleRia.AghaniWarda.AudioActivity",
				MODE_PRIVATE );
		if ( settings != null ) {
			mode = ShuffleMode.valueOf( settings.getString( "PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name() ) );
		}
		if ( mode == null ) {
			if ( playlist != null ) {
				mode = playlist.getShuffleMode();
			}
			else if ( audioService != null ) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the first visible row and its top pixel offset (0 when no row is laid out) for
	 * bindListView to restore. It also saves the playlist's player state and current track. These
	 * go to the activity's private preferences, not the shared file that holds the modes.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt( 0 );
		int top = child == null ? 0 : child.getTop();

		SharedPreferences settings = getPreferences( MODE_PRIVATE );
		if ( settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if ( editor != null ) {
				editor.putInt( "listIndex", index );
				editor.putInt( "listTop", top );
				if ( playlist != null ) {
					editor.putString( "playerState", playlist.getPlayerState().name() );
					editor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}

	/**
	 * Uses isSamePlaylist rather than identity, so a reloaded copy of the same list still counts
	 * as playing.
	 */
	final boolean isPlayingThisPlaylist() {
		return ( audioService != null &&
		         playlist != null &&
		         playlist.isSamePlaylist( audioService.getPlaylist() ) );
	}

	/**
	 * Needs both the ticker and the current-time label. If the label has not been looked up yet,
	 * the ticker is not stopped.
	 */
	static void stopProgressTimer( Audio145686 activity ) {
		if ( activity.progressTimer != null && activity.timeCurrentView != null ) {
			activity.progressTimer.stop();
			// The label is made visible again whatever state the ticker left it in.
			activity.timeCurrentView.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephony = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Uses the service's now-playing text unless it is empty or the no-track string, and adds the
	 * URI for shareable items. When the service has no track, it describes the playlist's current
	 * item instead. If the text is still empty, it falls back to listening_to with the app name.
	 * The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {

		String nowPlayingText = "";
		if ( audioService != null && audioService.hasTrack() ) {

			String startedPlaying = audioService.getNowPlayingText();
			if ( startedPlaying != null &&
			     startedPlaying.length() > 0 &&
			     !startedPlaying.equals( getString( R.string.no_track ) ) ) {
				nowPlayingText = getString( R.string.listening_to, startedPlaying );
			}
			AudioItem item = audioService.getCurrentItem();
			if ( item != null && item.shouldShareUri() ) {
				if ( nowPlayingText.length() > 0 ) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			nowPlayingText = buildNowPlayingText( playlist.getCurrentItem() );
		}
		String shareText = nowPlayingText.length() == 0
				? getString( R.string.listening_to, ActionBarHelper.getAppName( this, themeId ) )
				: nowPlayingText;
		Intent shareIntent = new Intent( Intent.ACTION_SEND );
		shareIntent.setType( "text/plain" );
		shareIntent.putExtra( Intent.EXTRA_TEXT, shareText );

		return shareIntent;
	}

	/**
	 * With no menu item yet, only the request is recorded; onCreateOptionsMenu turns it into the
	 * spinner later.
	 */
	private void showRefreshProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			progressPending = false;
		}
		else {
			// start once the menu item exists
			progressPending = true;
		}
	}

	static void resetSeekBar( Audio145686 activity ) {
		if ( activity.seekBar == null ) {
			activity.seekBar = (SeekBar) activity.findViewById( R.id.seekbar );
		}
		if ( activity.seekBar != null ) {
			activity.seekBar.setProgress( 0 );
		}
		activity.setCurrentTime( "0:00" );
	}

	/**
	 * progressPending is cleared as well, so a menu built later does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( null );
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up again on every call. The bar is enabled and filled only while the
	 * service plays this playlist: its maximum and position come from the service, a position or
	 * duration of -1 shows as 0:00, and a new listener is attached each time. The play/pause
	 * buttons follow isPlaying. In every other case the bar is disabled.
	 */
	final void updateSeekBar() {

		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if ( seekBar != null ) {
			if ( audioService != null && isPlayingThisPlaylist() ) {
				seekBar.setEnabled( true );
				if ( audioService.hasTrack() ) {
					seekBar.setMax( audioService.getDuration() );
					if ( trackTitleView == null ) {
						setTrackTitle( audioService.getNowPlayingText() );
					}
					int progress = audioService.getPosition();
					if ( progress != -1 ) {
						seekBar.setProgress( progress );
						setCurrentTime( TimeFormatter.format( progress ) );
					}
					else {
						seekBar.setProgress( 0 );
						setCurrentTime( "0:00" );
					}
					int max = audioService.getDuration();
					if ( max != -1 ) {
						setTotalTime( TimeFormatter.format( max ) );
					}
					else {
						setTotalTime( "0:00" );
					}
					if ( audioService.isPlaying() ) {
						// Updates are scheduled only while playing, so a paused track's bar holds
						// still.
						seekBar.postDelayed( seekUpdateRunnable, 1000L );
					}
				}
				else {
					seekBar.setProgress( 0 );
				}
				seekBar.setOnSeekBarChangeListener( new SeekBarListener4( this ) );

				updatePlayButtons( audioService.isPlaying() );
			}
			else {
				seekBar.setEnabled( false );
			}
		}
	}

	/**
	 * Puts the activity's playlist in the manager's shared slot before starting the save, because
	 * the manager is given only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.SAVE",
				null, this, Audio145686_PlaylistManager.class );
		saveIntent.putExtra( "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145686_playlist.json" );
		Audio145686_PlaylistManager.setCurrentPlaylist( playlist );
		startService( saveIntent );
	}

	static void startProgressTimer( Audio145686 activity ) {
		if ( activity.progressTimer != null ) {
			activity.progressTimer.start();
		}
	}

	/**
	 * Both icons come from the stored preferences, not from the playlist object.
	 */
	static void updateModeIcons( Audio145686 activity ) {
		activity.updateShuffleIcon( activity.getShuffleMode() );
		activity.updateRepeatIcon( activity.getRepeatMode() );
	}

	static void playFirstTrack( Audio145686 activity ) {
		activity.playTrackAt( 0 );
	}

	static boolean clearServiceSync( Audio145686 activity ) {
		activity.autoPlayPending = false;
		return false;
	}

	static android.os.AsyncTask clearExpandTask( Audio145686 activity ) {
		activity.expandTask = null;
		return null;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data ) {

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed( this );
		super.onBackPressed();
	}

	/**
	 * Play sends the service's play action with the playlist's current index, or 0 without a
	 * playlist. Pause and stop just send the service's action. Previous and next go through the
	 * service only when it plays this list; otherwise they move the selection in the local
	 * playlist and redraw the list. Shuffle toggles between two modes, and repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick( View view ) {

		if ( view != null ) {
			int viewId = view.getId();
			if ( viewId == R.id.play ) {

				if ( audioService != null ) {
					// start audio playing
					audioService.setPlaylist( playlist );
					audioService.refresh();
					Intent intent = new Intent( audioService.getPlayAction(),
							null, this,
							audioService.getClass() );
					intent.putExtra( "com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0 );
					intent.putExtra( "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0 );
					startService( intent );
				}
			}
			else if ( viewId == R.id.pause ) {
				if ( audioService != null ) {
					Intent intent = new Intent( audioService.getPauseAction(),
							null, this,
							audioService.getClass() );
					startService( intent );
				}
			}
			else if ( viewId == R.id.stop ) {
				if ( audioService != null ) {
					Intent intent = new Intent( audioService.getStopAction(),
							null, this,
							audioService.getClass() );
					startService( intent );
				}
			}
			else if ( viewId == R.id.prev ) {
				if ( isPlayingThisPlaylist() ) {
					Intent intent = new Intent( audioService.getPreviousAction(),
							null, this,
							audioService.getClass() );
					startService( intent );
				}
				else if ( playlist != null ) {
					// not playing this list, just move in list
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText( this, R.string.error_no_playlist,
							Toast.LENGTH_LONG ).show();
				}
			}
			else if ( viewId == R.id.next ) {

				if ( isPlayingThisPlaylist() ) {
					Intent intent = new Intent( audioService.getNextAction(),
							null, this,
							audioService.getClass() );
					startService( intent );
				}
				else if ( playlist != null ) {
					// not playing this list, just advance in list
					playlist.next( AdvanceReason.MANUAL );
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText( this, R.string.error_no_playlist,
							Toast.LENGTH_LONG ).show();
				}
			}
			else if ( viewId == R.id.indicator_shuffle_box ) {
				if ( getShuffleMode() == ShuffleMode.SEQUENTIAL ) {
					setShuffleMode( ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
				}
				else {
					setShuffleMode( ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
				}
			}
			else if ( viewId == R.id.indicator_repeat_box ) {
				RepeatMode repeatMode = getRepeatMode();
				switch ( repeatMode ) {
				case OFF:
					setRepeatMode( RepeatMode.ONE_TRACK,
						getString( R.string.repeating_current_song ) );
					break;
				case ONE_TRACK:
					setRepeatMode( RepeatMode.ALL_TRACKS,
						getString( R.string.repeating_all_songs ) );
					break;
				case ALL_TRACKS:
					setRepeatMode( RepeatMode.OFF,
						getString( R.string.repeat_is_off ) );
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id holds the row position, because onCreateContextMenu adds each item with
	 * info.position as its id. The group id picks the action. Download, delete and progress-reset
	 * actions call the cache service directly when it is connected and otherwise start it with an
	 * intent. An unknown group goes to the superclass; every known group reports handled, even if
	 * its checks stop it from acting.
	 */
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item ) {

		boolean handled;

		int itemId = item.getItemId();
		// An id of -1 is not treated as a row position and goes straight to the superclass.
		if ( itemId != -1 ) {

			// the item id holds the list position
			int position = listOffset + itemId;

			switch ( item.getGroupId() ) {
			case 1: // set ringtone
				if ( ringtoneEnabled ) {
					setRingtone( position, RingtoneManager.TYPE_RINGTONE );
				}
				break;
			case 2: // set notification
				if ( notificationEnabled ) {
					setRingtone( position, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
			case 3: // set alarm
				if ( alarmEnabled ) {
					setRingtone( position, RingtoneManager.TYPE_ALARM );
				}
				break;
			case 4: // share
				if ( shareEnabled ) {
					Intent shareIntent;
					if ( playlist != null ) {
						AudioItem selectedItem = playlist.getItem( position );
						if ( selectedItem != null ) {
							String nowPlayingText = buildNowPlayingText( selectedItem );
							String shareText = nowPlayingText.length() == 0
									? getString( R.string.listening_to,
											ActionBarHelper.getAppName( this, themeId ) )
									: nowPlayingText;
							shareIntent = new Intent( Intent.ACTION_SEND );
							shareIntent.setType( "text/plain" );
							shareIntent.putExtra( Intent.EXTRA_TEXT, shareText );
						}
						else {
							Toast.makeText(
								this,
								R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG ).show();
							shareIntent = null;
						}
					}
					else {
						Toast.makeText( this, R.string.error_no_playlist,
								Toast.LENGTH_LONG ).show();
						shareIntent = null;
					}
					if ( shareIntent != null ) {
						startActivity( shareIntent );
					}
				}
				break;
			case 6: // show track info
				if ( playlist != null ) {
					AudioItem selectedItem = playlist.getItem( position );
					if ( selectedItem != null ) {
						selectedItem.getTrackType().isLiveStream();
						pendingTrackItem = selectedItem;
						showDialog( 3 );
					}
				}
				break;
			case 11: // download and play
				if ( playlist != null ) {
					AudioItem selectedItem = playlist.getItem( position );
					if ( selectedItem != null && selectedItem.isCacheable()
					     && !selectedItem.getTrackType().isLiveStream() ) {
						// A connected cache service takes the request directly, and the break
						// skips the intent fallback. Groups 12 and 19 follow the same pattern.
						if ( audioCacheService != null ) {
							audioCacheService.requestDownload( selectedItem.getUri(), false, true );
							break;
						}
						// Same download intent as group 12 except that AUTOPLAY is true.
						Intent downloadIntent = new Intent(
								"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class );
						downloadIntent.putExtra( "com.CyleRia.AghaniWarda.extra.FROM_URI",
								selectedItem.getUri() );
						downloadIntent.putExtra( "com.CyleRia.AghaniWarda.extra.AUTOPLAY", true );
						startService( downloadIntent );
					}
				}
				break;
			case 12: // download file
				if ( playlist != null ) {
					AudioItem selectedItem = playlist.getItem( position );
					if ( selectedItem != null && selectedItem.isCacheable()
					     && !selectedItem.getTrackType().isLiveStream() ) {
						if ( audioCacheService != null ) {
							audioCacheService.requestDownload( selectedItem.getUri(), false, false );
							break;
						}
						Intent downloadIntent = new Intent(
								"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class );
						downloadIntent.putExtra( "com.CyleRia.AghaniWarda.extra.FROM_URI",
								selectedItem.getUri() );
						downloadIntent.putExtra( "com.CyleRia.AghaniWarda.extra.AUTOPLAY", false );
						startService( downloadIntent );
					}
				}
				break;
			case 13: // stop download
				if ( playlist != null && audioCacheService != null ) {
					AudioItem selectedItem = playlist.getItem( position );
					if ( selectedItem != null ) {
						audioCacheService.cancelDownload( selectedItem.getUri() );
					}
				}
				break;
			case 14:
				playTrackAt( position );
				break;
			case 15:
				playTrackAt( position );
				break;
			case 16: // pause selected item
				// Pause and stop act only on the row the service is currently playing from this
				// list; any other row is ignored.
				if ( audioService != null && playlist != null
				     && playlist.isSamePlaylist( audioService.getPlaylist() )
				     && playlist.isCurrentIndex( position ) ) {
					audioService.refresh();
					audioService.setAutoPlay( false );
					Intent intent = new Intent( audioService.getPauseAction(),
							null, this,
							audioService.getClass() );
					startService( intent );
				}
				break;
			case 17: // stop selected item
				if ( audioService != null && playlist != null
				     && playlist.isSamePlaylist( audioService.getPlaylist() )
				     && playlist.isCurrentIndex( position ) ) {
					audioService.refresh();
					audioService.setAutoPlay( false );
					Intent intent = new Intent( audioService.getStopAction(),
							null, this,
							audioService.getClass() );
					startService( intent );
				}
				break;
			case 18: // reset position and progress
				if ( audioService != null && playlist != null ) {
					boolean needRefresh;
					// For the playing item, the service also seeks to 0. For any other item, only
					// the stored progress is reset, which needs the cache service. The list
					// redraws only when something changed.
					if ( playlist.isSamePlaylist( audioService.getPlaylist() ) &&
						 playlist.isCurrentIndex( position ) ) {

						audioService.refresh();
						audioService.setAutoPlay( false );
						audioService.seekTo( 0 );
						if ( audioCacheService != null ) {
							audioCacheService.setProgress( playlist.getItemUri( position ), 0 );
						}
						needRefresh = true;
					}
					else if ( audioCacheService != null ) {
						audioCacheService.setProgress( playlist.getItemUri( position ), 0 );
						needRefresh = true;
					}
					else {
						needRefresh = false;
					}
					if ( needRefresh ) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete file
				if ( playlist != null ) {
					AudioItem selectedItem = playlist.getItem( position );
					if ( selectedItem != null ) {
						if ( audioCacheService != null ) {
							audioCacheService.deleteCachedFile( selectedItem.getUri() );
							break;
						}
						Intent deleteIntent = new Intent(
								"com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
								getApplicationContext(),
								AudioCacheService.class );
						deleteIntent.putExtra(
								"com.CyleRia.AghaniWarda.extra.FROM_URI",
								selectedItem.getUri() );
						startService( deleteIntent );
					}
				}
				break;
			default:
				return super.onContextItemSelected( item );
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected( item );
		}

		return handled;
	}

	/**
	 * Inflates the control bar from a stub, wires the click listeners, applies the theme, and
	 * restores dialog, title and menu flags from any saved state. If the manager is idle, an
	 * expandable list is loaded from file and a non-expandable one is built directly from
	 * resources and bound. If the manager is busy, the list arrives by broadcast later and only
	 * the spinner is restored.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		setContentView( R.layout.audio_list );
		ViewStub stubView = (ViewStub) findViewById( R.id.music_controls );
		if ( stubView != null ) {
			stubView.setLayoutResource( R.layout.music_controls );
			// NO_ID makes the inflated view keep the id given in its own layout.
			stubView.setInflatedId( View.NO_ID );
			View view = stubView.inflate();
			if ( view == null ) {
				stubView.setVisibility( View.GONE );
			}
			else {
				TextView title = (TextView) view.findViewById( R.id.track_title );
				if ( title != null ) {
					try {
						// If parsing throws IllegalArgumentException, the title keeps the color
						// set in its layout.
						title.setTextColor( ColorParser.parse( "#bebebe" ) );
					} catch ( IllegalArgumentException iae ) {
						// no color set
					}
				}
			}
		}

		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			playButton.setOnClickListener( this );
		}

		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener( this );
		}

		ImageButton prevButton = (ImageButton) findViewById( R.id.prev );
		if ( prevButton != null ) {
			prevButton.setOnClickListener( this );
		}

		ImageButton nextButton = (ImageButton) findViewById( R.id.next );
		if ( nextButton != null ) {
			nextButton.setOnClickListener( this );
		}

		View shuffleButton = findViewById( R.id.indicator_shuffle_box );
		if ( shuffleButton != null ) {
			shuffleButton.setOnClickListener( this );
		}

		View repeatButton = findViewById( R.id.indicator_repeat_box );
		if ( repeatButton != null ) {
			repeatButton.setOnClickListener( this );
		}

		if ( themeId == -1 ) {
			themeId = ActionBarHelper.getThemeId( this );
		}

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			ActionBarHelper.configure( actionBar, false,
					themeHelper.shouldUseHomeAsUp( this, "list" ) );
			ActionBarHelper.applyTheme( this, actionBar, themeId );
		}

		ListView list = getListView();
		registerForContextMenu( list );

		backgroundImage = (ImageView) findViewById( R.id.background_image );
		if ( backgroundImage != null ) {
			ImageLoader.load( backgroundImage, getResources(),
					R.drawable.audio145686_background_image );
		}

		boolean hasTrackInfo;
		if ( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable( "GettingTrackInfo" );
			// A pending fetch counts as track info being shown, so the reload below uses a max age
			// of 0.
			hasTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			statusText = savedInstanceState.getString( "StatusText" );
			if ( statusText != null ) {
				setTrackTitle( statusText );
			}
			progressPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}
		else {
			hasTrackInfo = false;
		}

		// Only a cold start, with no saved bundle, may auto-play track 0.
		autoPlayPending = savedInstanceState == null;

		if ( !Audio145686_PlaylistManager.isLoading( this ) ) {
			playlistExpandable = Playlist.isExpandable( this,
					R.array.Audio145686_track_types,
					R.array.Audio145686_track_files );
			if ( playlistExpandable ) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours. When track info is showing or pending, 0 is passed
				// instead.
				loadPlaylist( !showingTrackInfo && !hasTrackInfo ? 86400000L : 0L );
			}
			else {
				// no remote descriptions, skip file load
				playlist = new PlaylistBuilder( this ).setName( "Audio145686/playlist_609341_499528_145686" )
						.setTracks( this, R.array.Audio145686_track_files, R.array.Audio145686_track_titles,
								R.array.Audio145686_track_descriptions, R.array.Audio145686_track_types )
						.setSource( PlaylistSource.AUTOMATIC )
						.setShuffleMode( getShuffleMode() ).setRepeatMode( getRepeatMode() )
						.setOwner( getClass().getName() ).build();
				bindListView( list );
			}
		}
		else {
			if ( savedInstanceState == null ) {
				// While the manager is busy, the expandable flags are recomputed only on a cold
				// start; after recreation the restored values stand.
				needRefreshAction = playlistExpandable = Playlist.isExpandable( this,
						R.array.Audio145686_track_types,
						R.array.Audio145686_track_files );
			}
			if ( Audio145686_PlaylistManager.isExpanding( this ) ) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		LifecycleHelper.onCreate( this, (LinearLayout) findViewById( R.id.contentLayout ) );
		ActionBarHelper.init( this );

		Display display = ( (WindowManager) getSystemService( WINDOW_SERVICE ) ).getDefaultDisplay();
		if ( display != null ) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Menu item ids are the raw adapter position, and onContextItemSelected adds listOffset back.
	 * The track info entry appears only for a non-null item, and the ringtone entry also needs a
	 * phone radio. An invalid position gives an empty menu.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo ) {

		super.onCreateContextMenu( menu, view, menuInfo );

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = info.position + listOffset;

		if ( playlist != null && playlist.isValidIndex( position ) ) {

			AudioItem selectedItem = playlist.getItem( position );
			if ( selectedItem != null ) {
				menu.setHeaderTitle( selectedItem.getTitle() );
				menu.add( 6, info.position, 0,
					R.string.audio_context_menu_track_info );
			}
			else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}

			if ( ringtoneEnabled && hasPhoneService() ) {
				menu.add( 1, info.position, 0,
						R.string.audio_context_menu_ringtone );
			}
			if ( notificationEnabled ) {
				menu.add( 2, info.position, 0,
						R.string.audio_context_menu_notification_sound );
			}
			if ( alarmEnabled ) {
				menu.add( 3, info.position, 0,
						R.string.audio_context_menu_alarm_sound );
			}
			if ( shareEnabled ) {
				menu.add( 4, info.position, 0,
						R.string.audio_context_menu_share );
			}
		}
	}

	/**
	 * Id 0 is the about dialog, 2 shows track info, and 3 is an indeterminate progress dialog
	 * shown while info loads. Its cancel listener receives this activity. Dialog 2's content view
	 * is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {

		Dialog dialog;
		switch ( id ) {

		case 0:
			dialog = AboutDialogs.createAboutDialog( this );
			break;

		case 2: // track info
			trackInfoView = LayoutInflater.from( this ).inflate(
				R.layout.audio_track_info, null );
			dialog = new AlertDialog.Builder( this )
				.setTitle( R.string.track_info_dialog_title )
				.setView( trackInfoView )
				.setPositiveButton( android.R.string.ok, new ProgressDialogClickListener( this ) )
				.setOnCancelListener( new ProgressDialogCancelListener( this ) )
				.create();
			break;

		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog( this );
			dialog = progressDialog;
			progressDialog.setMessage( getString( R.string.getting_track_info ) );
			progressDialog.setIndeterminate( true );
			progressDialog.setOnCancelListener( new TaskCancelListener3( this ) );
			break;

		default:
			dialog = super.onCreateDialog( id );
			break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built when the menu is created. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner requested before the menu existed is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.audio_list_options_menu, menu );

		if ( shareMenuEnabled ) {
			MenuItem item = menu.findItem( R.id.share );
			if ( item != null ) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if ( provider != null ) {
					provider.setShareHistoryFileName( "share_history.xml" );
					provider.setShareIntent( createShareIntent() );
				}
			}
		}
		else {
			menu.removeItem( R.id.share );
		}

		inflater.inflate( R.menu.default_options_menu, menu );

		if ( needRefreshAction ) {
			refreshMenuItem = menu.findItem( R.id.refresh );
			if ( progressPending ) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem( R.id.refresh );
		}

		return super.onCreateOptionsMenu( menu );
	}

	/**
	 * Cancels a running info loader and drops the service and background drawable references.
	 * Unbinding and receiver removal happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy( this );

		super.onDestroy();

		AudioService service = audioService;

		if ( trackInfoLoader != null ) {
			trackInfoLoader.cancel( true );
			trackInfoLoader = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays that track; a negative index is skipped.
	 */
	@Override
	protected void onListItemClick( ListView list, View view, int index,
			long id ) {

		int listIndex = listOffset + index;
		if ( listIndex >= 0 ) {
			playTrackAt( listIndex );
		}

		super.onListItemClick( list, view, index, id );
	}

	/**
	 * Refresh saves the scroll position first, so the rebuilt list can reopen at the same row. The
	 * shuffle items leave handled false, so the item is still offered to ActionBarHelper and the
	 * superclass. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		boolean handled = false;

		switch ( item.getItemId() ) {

		case R.id.stop:
			if ( audioService != null ) {
				Intent intent = new Intent( audioService.getStopAction(),
						null, this, audioService.getClass() );
				startService( intent );
			}
			handled = true;
			break;

		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity( createShareIntent() );
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode( ShuffleMode.SHUFFLE, null );
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode( ShuffleMode.SEQUENTIAL, null );
			break;

		case R.id.repeat_mode_off:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if ( playlist != null ) {
				AudioService service = audioService;
			}
			Toast.makeText( this, R.string.no_current_track,
					Toast.LENGTH_LONG ).show();
			handled = true;
			break;

		default:
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem( this, item ) ||
				super.onOptionsItemSelected( item );
	}

	/**
	 * Saving here also keeps the scroll position for the bind that follows a later reload.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause( this );
		super.onPause();

		savePreferences();

		retainingInstance = false;
	}

	/**
	 * For dialog 2, each section (artist, album, year, stream and description) shows its heading,
	 * divider and text only when its value is non-empty. The title falls back to
	 * track_has_no_title. A non-empty description also posts a runnable on the scroll view to
	 * restore the saved offset once the text is set.
	 */
	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {

		super.onPrepareDialog( id, dialog );
		if ( id == 2 ) { // track info
			if ( showingTrackInfo && trackInfoView != null ) {
				TextView textView = (TextView) trackInfoView
						.findViewById( R.id.title_text );
				if ( textView != null ) {
					if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						textView.setText( trackInfoTitle );
					}
					else {
						textView.setText( getString( R.string.track_has_no_title ) );
					}
				}

				View header = trackInfoView.findViewById( R.id.artist_heading );
				View headerLine = trackInfoView.findViewById( R.id.artist_line );
				textView = (TextView) trackInfoView.findViewById( R.id.artist_text );
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if ( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoArtist );
						textView.setVisibility( View.VISIBLE );
					}
				}
				else {
					if ( header != null ) {
						header.setVisibility( View.GONE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				header = trackInfoView.findViewById( R.id.album_heading );
				headerLine = trackInfoView.findViewById( R.id.album_line );
				textView = (TextView) trackInfoView.findViewById( R.id.album_text );
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if ( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoAlbum );
						textView.setVisibility( View.VISIBLE );
					}
				}
				else {
					if ( header != null ) {
						header.setVisibility( View.GONE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				header = trackInfoView.findViewById( R.id.year_heading );
				headerLine = trackInfoView.findViewById( R.id.year_line );
				textView = (TextView) trackInfoView.findViewById( R.id.year_text );
				if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if ( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoYear );
						textView.setVisibility( View.VISIBLE );
					}
				}
				else {
					if ( header != null ) {
						header.setVisibility( View.GONE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				header = trackInfoView.findViewById( R.id.shoutcast_heading );
				headerLine = trackInfoView.findViewById( R.id.shoutcast_line );
				textView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if ( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoShoutcast );
						textView.setVisibility( View.VISIBLE );
					}
				}
				else {
					if ( header != null ) {
						header.setVisibility( View.GONE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}

				header = trackInfoView.findViewById( R.id.description_heading );
				headerLine = trackInfoView.findViewById( R.id.description_line );
				textView = (TextView) trackInfoView.findViewById( R.id.description_text );
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if ( header != null ) {
						header.setVisibility( View.VISIBLE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) {
						textView.setText( trackInfoDescription );
						textView.setVisibility( View.VISIBLE );

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
						if ( scrollView != null ) {
							scrollView.post( new ScrollToPositionRunnable8( this, scrollView ) );
						}
					}
				}
				else {
					if ( header != null ) {
						header.setVisibility( View.GONE );
					}
					if ( headerLine != null ) {
						headerLine.setVisibility( View.GONE );
					}
					if ( textView != null ) {
						textView.setVisibility( View.GONE );
					}
				}
			}
		}
		else if ( id == 3 ) {
			// Live items fetch stream metadata only when their URI differs from lastBadHtml;
			// otherwise the info shows at once with empty metadata. Other items are read from an
			// asset or from the URI. Without a pending item, an error toast is posted.
			AudioItem item = pendingTrackItem;
			if ( item != null ) {
				if ( item.getTrackType().isLiveStream() ) {

					if ( isNewHtml( item.getUri() ) ) {
						pendingTrackItem = item;
						MetadataFetchTask playTask =
								new MetadataFetchTask( new ItemPlaybackListenerAlt( this, item ) );
						trackInfoLoader = playTask;
						playTask.execute( new String[] { item.getUri() } );
					}
					else {
						showTrackInfo( item, TrackMetadata.empty() );
					}
				}
				else {
					pendingTrackItem = item;
					ItemInfoCallbackAlt callback = new ItemInfoCallbackAlt( this, item );
					// Assets are opened under the playlist id as a folder: id X and URI a.mp3 give
					// X/a.mp3. A null or empty id uses the URI alone.
					if ( item.isAsset() ) {
						MetadataLoadTask loadTask = new MetadataLoadTask( callback );
						trackInfoLoader = loadTask;
						try {
							String fileUri = item.getUri();
							String assetFolder = ( playlist != null ) ? playlist.getId() : null;
							String assetPath = assetFolder != null && !"".equals( assetFolder )
									? assetFolder + "/" + fileUri : fileUri;
							loadTask.execute( new AssetFileDescriptor[] { getAssets().openFd( assetPath ) } );
						} catch ( IOException iox ) {
							// file not found
							iox.printStackTrace();
							// On a missing asset, the fetch state is cleared before the retry is
							// posted, so a state save in between records no pending item.
							trackInfoLoader = null;
							pendingTrackItem = null;
							if ( uiHandler != null ) {
								uiHandler.post( new ItemInfoRetryAlt( this, item ) );
							}
						}
					}
					else {
						StreamFetchTask loadTask = new StreamFetchTask( callback );
						trackInfoLoader = loadTask;
						loadTask.execute( new String[] { item.getUri() } );
					}
				}
			}
			else if ( uiHandler != null ) {
				uiHandler.post( new TrackInfoErrorToastRunnable2( this ) );
			}
		}
	}

	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes; any unmatched
	 * repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {

		MenuItem item = menu.findItem( R.id.shuffle_mode );
		if ( item != null ) {
			SubMenu subMenu = item.getSubMenu();
			if ( subMenu != null ) {
				MenuItem subItem = subMenu.findItem(
						getShuffleMode() == ShuffleMode.SEQUENTIAL ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on );
				if ( subItem != null ) {
					subItem.setChecked( true );
				}
			}
		}

		MenuItem repeatItem = menu.findItem( R.id.repeat_mode );
		if ( repeatItem != null ) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if ( subMenu != null ) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch ( mode ) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem subItem = subMenu.findItem( id );
				if ( subItem != null ) {
					subItem.setChecked( true );
				}
			}
		}

		return super.onPrepareOptionsMenu( menu );
	}

	/**
	 * For an expandable list, reads the manager's stored status. EXPANDED starts a fresh expansion
	 * and SAVED reloads from file with a 24-hour max age; any other status leaves the list as it
	 * is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if ( playlistExpandable ) {
			LifecycleHelper.onRestart();
			PlaylistStatus state = Audio145686_PlaylistManager.readStatus( this );
			if ( state == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			}
			else if ( state == PlaylistStatus.SAVED ) {
				loadPlaylist( 86400000L );
			}
		}
	}

	/**
	 * Only stores the list state; onResume applies it and then clears it.
	 */
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {

		super.onRestoreInstanceState( savedInstanceState );

		listState = savedInstanceState.getParcelable( "listState" );
	}

	@Override
	protected void onResume() {
		super.onResume();

		if ( listState != null ) {
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}
		LifecycleHelper.onResume( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll offset is written only while track info is showing. Otherwise the key is
	 * absent and onCreate restores the default 0.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState ) {

		super.onSaveInstanceState( outState );

		listState = getListView().onSaveInstanceState();
		outState.putParcelable( "listState", listState );

		if ( pendingTrackItem != null ) {
			outState.putParcelable( "GettingTrackInfo", pendingTrackItem );
		}

		outState.putString( "LastBad7Html", lastBadHtml );

		outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		if ( showingTrackInfo && trackInfoView != null ) {

			View scrollView = trackInfoView.findViewById( R.id.scrollview );
			if ( scrollView != null ) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		outState.putString( "TrackInfoTitle", trackInfoTitle );
		outState.putString( "TrackInfoAlbum", trackInfoAlbum );
		outState.putString( "TrackInfoArtist", trackInfoArtist );
		outState.putString( "TrackInfoYear", trackInfoYear );
		outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		outState.putString( "TrackInfoDescription", trackInfoDescription );
		outState.putBoolean( "StartProgressWhenActionReady", progressPending );
		outState.putBoolean( "NeedRefreshAction", needRefreshAction );
		outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		outState.putString( "StatusText", statusText );
	}

	/**
	 * Each receiver is registered only when its field is null, and onStop unregisters it and nulls
	 * the field, so every start and stop pair registers each receiver once. Binding is skipped
	 * while connected or while a bind is pending. The seek bar refresh at the end disables the bar
	 * if the service has not connected yet.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart( this );

		ActionBarHelper.updateActionBar( getSupportActionBar(), themeId );

		sourceType = PodcastPreferences.getStreamType( this );

		if ( !serviceConnected && !bindRequested ) {
			bindRequested = true;
			Intent startIntent = new Intent( "com.CyleRia.AghaniWarda.audio.action.START", null,
					this, AudioService.class );
			startIntent.putExtra( "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0 );
			bindService( startIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE );
		}
		if ( audioServiceReceiver == null ) {
			IntentFilter filter = new IntentFilter(
				"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED" );
			filter.addAction( "com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.CyleRia.AghaniWarda.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new Audio145686$AudioServiceReceiver( this );
			if ( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, filter );
			}
		}
		if ( setRingtoneReceiver == null ) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET" );
			ringtoneFilter.addAction( "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR" );
			ringtoneFilter.addCategory( Intent.CATEGORY_DEFAULT );
			setRingtoneReceiver = new Audio145686$SetRingtoneReceiver( this );
			if ( setRingtoneReceiver != null ) {
				registerReceiver( setRingtoneReceiver, ringtoneFilter );
			}
		}
		if ( playlistManagerReceiver == null ) {
			IntentFilter listFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			listFilter.addAction( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			listFilter.addAction( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			listFilter.addAction( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			listFilter.addAction( "com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.ERROR" );
			listFilter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistManagerReceiver = new Audio145686$PlaylistManagerReceiver( this );
			if ( playlistManagerReceiver != null ) {
				registerReceiver( playlistManagerReceiver, listFilter );
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the cache task,
	 * unbinds the service, and unregisters the three receivers. It then forgets the cached title
	 * view and seek bar so the next start looks them up again, and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if ( playlistExpandable && !Audio145686_PlaylistManager.isSaving( this ) ) {
			savePlaylist();
		}

		if ( cacheStateTask != null ) {
			cacheStateTask.cancel( true );
			cacheStateTask = null;
		}

		if ( serviceConnected ) {
			unbindService( audioServiceConnection );
			serviceConnected = false;
			bindRequested = false;
		}
		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		if ( setRingtoneReceiver != null ) {
			unregisterReceiver( setRingtoneReceiver );
			setRingtoneReceiver = null;
		}
		if ( playlistManagerReceiver != null ) {
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleHelper.onStop( this );
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
