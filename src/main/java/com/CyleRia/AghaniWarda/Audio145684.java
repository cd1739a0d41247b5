/*
 * Shows one fixed playlist as a list with playback controls and drives an AudioService that does
 * the playing. The playlist is built either straight from resource arrays or, when expandable, by
 * the playlist manager service. The manager's load, expand and save results arrive as broadcasts.
 * The audio service's state arrives through a second receiver, and all receivers are registered
 * only between onStart and onStop. Shuffle and repeat choices persist in a private preferences
 * file and take priority over the playlist's own modes. The list's scroll position persists in the
 * activity's own preferences. A context menu on each row sets sounds, shares, fetches track info
 * into a dialog and manages cached downloads.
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

public class Audio145684 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means the theme is not yet resolved. onCreate fills it once from
     * ActionBarHelper.getThemeId, and it is then passed to the action bar and app-name helpers.
     */
    int theme = -1;
    private StreamType streamType = StreamType.STREAM;
    
    private Toast toast = null;
    /**
     * onStart calls bindService only when neither bound nor bindPending is set, and playTrack
     * binds when bound is false. onStop unbinds and clears both flags only when bound is true.
     */
    boolean bound = false;
    private boolean bindPending = false;
    /**
     * Null until the service connection supplies it, and null again after onDestroy, so nearly
     * every caller checks it first.
     */
    AudioService audioService;
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
    private FetchCacheStateSyncTask cacheSyncTask;
    
    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
     * it again every time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Feature switches. The first four gate the matching context menu entries and their handlers.
     * shareMenuEnabled keeps or removes the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    /**
     * Holds PLAYLIST_MODE and REPEAT_MODE. The list scroll position is stored separately, in
     * getPreferences(0).
     */
    private static final String PREFS_NAME = "com.CyleRia.AghaniWarda.AudioActivity";

    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * pendingItem is saved under this key, so a recreated activity knows a track info fetch was
     * under way.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    /**
     * Created together with the activity, so its posts run on the main thread. postTrackInfo and
     * onPrepareDialog use it to deliver fetch results.
     */
    private final Handler handler = new Handler();
    
    private ImageView backgroundImage;
    
    private int displayRotation = -1;
    
    /**
     * The track whose info is being fetched. It is set from the context menu and read by
     * onPrepareDialog. postTrackInfo or a failed asset open clears it, and it is saved in the
     * instance state.
     */
    AudioItem pendingItem;
    volatile String lastBadHtml;
    /**
     * Cached view lookups. Each setter finds its view when the field is null, and onStop nulls
     * seekBar and trackTitleView so they are found again on the next start.
     */
    SeekBar seekBar;
    TextView trackTitleView;
    TextView currentTimeView;
    
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
 
    /**
     * Scroll offset of the track info text. onSaveInstanceState takes it from the dialog's scroll
     * view, and onCreate reads it back.
     */
    int trackInfoScrollY;
    /**
     * The refresh action item. It is null before the menu exists or when needRefreshAction is
     * false; in that case showProgress only sets progressPending.
     */
    private MenuItem refreshItem;
    /**
     * The list's scroll state, carried from onRestoreInstanceState to onResume, where it is
     * applied once and dropped.
     */
    private Parcelable listState;
    
    /**
     * progressPending records that showProgress was called before the menu existed;
     * onCreateOptionsMenu replays it. needRefreshAction keeps the refresh item in the menu and is
     * set for an expandable playlist.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    
    /**
     * Runs the blink of the elapsed time. The receivers start it while paused and stop it in every
     * other state.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkVisibilityRunnable(this));
    /**
     * refreshControls posts this on the seek bar one second ahead while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable9(this);
    
    PlaylistLoader playlistLoader;
    /**
     * The activity's own playlist. It counts as the service's playlist only when isSamePlaylist
     * matches, not by object identity.
     */
    Playlist playlist;
    /**
     * Whether the track arrays describe a playlist the manager must expand. It decides loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    
    /**
     * The last text given to setTrackTitle. It is kept even when the title view is missing and is
     * saved with the instance state.
     */
    String statusText;
    private static boolean enabled = true;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retaining;
    /** Set while the cache service is connected (CacheServiceConnection7). */
    boolean cacheServiceBound;
    /** Blink phase of the current time while paused (BlinkVisibilityRunnable). */
    boolean blinkVisible = false;
    private Audio145684$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio145684$AudioServiceReceiver audioServiceReceiver;
    private Audio145684$SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static ThemeHelper homeUpChecker = new ThemeHelper();
    
    /**
     * Added to a row position to get the playlist index, in both the context menu handler and the
     * list click handler.
     */
    private int listOffset;
    /**
     * True while the track info dialog should show filled fields; onPrepareDialog fills them only
     * then, and the value is saved with the instance state.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running info fetch. It is cancelled in onDestroy and cleared when its result is posted.
     */
    InfoTask infoTask;
    /**
     * True only for a start without saved state. bindList uses it to start playback once and then
     * clears it.
     */
    boolean firstStart;
    
    /**
     * Inflated by onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog and onSaveInstanceState
     * look up its child views.
     */
    View trackInfoView;
    
    /**
     * Builds the share text for one item from its title, artist, album and year, adds the uri when
     * the item allows it, and wraps the result in the listening_to string. Example: title Song,
     * artist A, no album and year 1999 give Song (A, 1999); with shouldShareUri, the uri follows
     * after a space. An item with an empty title falls back to its uri, and a null item gives an
     * empty text.
     */
    private String buildListeningText(AudioItem item) {
        String title = "";
        String artist = "";
        String album = "";
        String year = "";
        
        if (item != null) {
            title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
	            artist = item.getArtist();
	            album = item.getAlbum();
	            year = item.getYear();
	            
	            boolean haveArtist = (artist != null) && (artist.length() > 0);
	            boolean haveAlbum = (album != null) && (album.length() > 0);
	            boolean haveYear = (year != null) && (year.length() > 0);
	            
	            // The bracket appears only when at least one of the three parts is present, and
	            // commas go only between present parts.
	            if (haveArtist || haveAlbum || haveYear) {
	                title += " (";
	                if (haveArtist) {
	                    title += artist;
	                    if (haveAlbum) {
	                        title += ", " + album;
	                    }
	                    if (haveYear) {
	                        title += ", " + year;
	                    }
	                } else if (haveAlbum) {
	                    title += album; 
	                    if (haveYear) {
	                        title += ", " + year;
	                    }
	                } else if (haveYear) {
	                    title += year;
	                }
	                title += ")";
	            }
	            
	            if (item.shouldShareUri()) {
	            	if (title.length() > 0) {
	            		title += " ";
	            	}
	            	title += item.getUri();
	            }
            } else {
            	String uri = item.getUri();
            	if ((uri != null) && (uri.length() > 0)) {
            		title = item.getUri();
            	} else {
            		title = "";
            	}
            }
        }
        
        return getString(R.string.listening_to, title);
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the track is not a live stream, and the device has telephony when a ringtone is asked for.
     * The first failed check shows a toast. On success, SetRingtoneService receives the item, the
     * playlist id as its folder, and the sound type.
     */
    private void setSound(final int position, final int ringtoneType) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        // Notification and alarm sounds skip the telephony check; only
                        // TYPE_RINGTONE needs a phone.
                        if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as the
     * MAX_AGE_MILLISECS extra. Callers pass one day or 0. The results are handled in
     * Audio145684$PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent plmIntent = new Intent("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.action.LOAD", null, this, Audio145684_PlaylistManager.class);
        plmIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145684_playlist.json");
        plmIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(plmIntent);
    }
    
    /**
     * Attaches the playlist to the list. The first call creates the adapter, and later calls swap
     * the playlist into the existing adapter. The saved scroll position is then applied, and on a
     * first start playback may begin.
     */
    void bindList(ListView list) {
		if (list != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145684));
	        } else {
	            PlaylistAdapter lcl = (PlaylistAdapter)getListAdapter();
	            if (lcl != null) {
	                lcl.setPlaylist(playlist);
	            }
	        }
	        
	        // The row index and pixel offset written by savePosition. Both default to 0, which is
	        // the top of the list.
	        SharedPreferences settings = getPreferences(0);
	        if (settings != null) {
	            int listIndex = settings.getInt("listIndex", 0);
	            int listTop = settings.getInt("listTop", 0);
	            getListView().setSelectionFromTop(listIndex, listTop);
	        }
	        
	        // firstStart stays true until a call finds both a playlist and a connected service, so
	        // a call made before the service connects does not use it up.
	        if (firstStart) {
	            if ((playlist != null) && (audioService != null)) {
	                boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	                // Starts track 0 when the service is stopped, or when it is paused on a
	                // different playlist. A paused service on this playlist is left alone.
	                if (audioService.isStopped() || ( audioService.isPaused() && !isActivePlaylist)) {
	                    playTrack(0);
	                }            
	                firstStart = false;
	            }
	        }
		}
    }
    
    /** Fills the track info fields from the item and, when present, the stream metadata. */
    void applyTrackInfo(AudioItem item, TrackMetadata meta) {
        // The comparison with TrackMetadata.empty() is by reference, so only that exact object
        // counts as no metadata.
        if ((meta != null) && (meta != TrackMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                // Example: item title Station and song title Tune give Station, a blank line, then
                // Tune.
                trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online. The lines after it give current and unique
            // listeners, peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append((meta.getStatus() != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, meta.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners, meta.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate, meta.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Clears pendingItem and infoTask first, so a later save no longer records a fetch in
     * progress. It then hands the result to TrackInfoPoster on the handler.
     */
    void postTrackInfo(AudioItem item, TrackMetadata meta) {
        pendingItem = null;
        infoTask = null;
        if (handler != null) {
            handler.post(new TrackInfoPoster(this, item, meta));
        }
    }
    
    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(ShuffleMode mode) {
        ImageView si = (ImageView)findViewById(R.id.indicator_shuffle);
        if (si != null) {
            switch (mode) {
            default:
            case SEQUENTIAL:
                si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
                
            case SHUFFLE:
                si.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            }
        }
    }
    
    /**
     * Applies the mode to the activity's playlist and to the service's, updates the icon, stores
     * the mode name in preferences, and toasts a non-empty message. The menu paths pass null and
     * get no toast.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        
        Playlist srvc = null;
        if (audioService != null) {
            srvc = audioService.getPlaylist();
        }
        if (srvc != null) {
            srvc.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                	// A service list whose order already matches the activity's is left as it is;
                	// otherwise it gets its own shuffle.
                	if (!srvc.hasSameOrder(playlist)) {
                        srvc.shuffle();
                	}
                } else {
                    srvc.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(mode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit stores the change at once, so the next getShuffleMode sees it.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
        	showToast(message);
        }
    }
    
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView ri = (ImageView)findViewById(R.id.indicator_repeat);
        if (ri != null) {
        	switch (mode) {
        	default:
        	case OFF:
                ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
                
        	case ONE_TRACK:
                ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
                
        	case ALL_TRACKS:
                ri.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
        	}
        }
    }
    
    /**
     * Follows the same pattern as setShuffleMode: service, playlist, icon, the stored name under
     * REPEAT_MODE, and an optional toast. No reordering is needed.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        
        if ((message != null) && (message.length() > 0)) {
        	showToast(message);
        }
    }
    
    /**
     * Shows pause only when the caller says playing and the service holds this activity's
     * playlist; otherwise it shows play. Example: while the service plays another playlist, this
     * screen still shows play.
     */
    void updatePlayPause(boolean isPlaying) {
        boolean currentPlaylist = isPlaying && isPlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /** True when the cache service holds a local file for the given uri. */
    boolean isCachedFile(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * A null value never counts as new; anything else is new unless it equals lastBadHtml, which is
     * saved and restored with the instance state.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && (!html.equals(lastBadHtml));
    }
    
    private void playTrack(int position) {
        if (playlist != null) {
            // The cursor moves before the service gets the playlist, so the service sees the
            // chosen track as current.
            playlist.setCurrentIndex(position);
        }
        
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // The play request names the track through TRACK_INDEX. The same intent is used to
            // bind when no binding exists yet.
            audioService.setAutoPlay(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
            startService(intent);
            
            // Nulling the title view makes the next refreshControls look it up again and fill it
            // from the service's now-playing text.
            trackTitleView = null;
            if (!bound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }    
        }
    }
    
    /**
     * Hands a newly loaded playlist to the audio service, carrying over the
     * service's current track when it is playing the same list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist srvcPlaylist = audioService.getPlaylist();
            if (srvcPlaylist != null) {
                // The same object needs no index work. A different playlist returns early, and the
                // service keeps its own.
                if (srvcPlaylist != newPlaylist) {
                    if (!srvcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = srvcPlaylist.getCurrentIndex();
                    // The service's index is kept only if it is valid in the new list and points
                    // at the same item. Otherwise the item is searched for by object, then by uri.
                    // Example: the playing track moved from index 3 to 5 in the reloaded list, so
                    // indexOf returns 5.
                    if (currentIndex == -1 || !newPlaylist.isValidIndex(currentIndex) || !AudioItem.isSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that is still -1 leaves the new list's own current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // This also runs when the service held this very object, so the list always
                // carries the service's player state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist; the new list is then handed over
            // without index changes.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Reuses one Toast, so each message replaces the text of the one before. Null or empty text
     * shows nothing.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types that setSound uses have labels; any other value throws
     * IllegalArgumentException.
     */
    private String typeLabel(int ringtoneType) {
    	String label = null;
    	
		switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		label = getString(R.string.ringtone);
    		break;
    		
    	case RingtoneManager.TYPE_NOTIFICATION:
    		label = getString(R.string.notification_sound);
    		break;
    		
    	case RingtoneManager.TYPE_ALARM:
    		label = getString(R.string.alarm_sound);
    		break;
    		
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
		
		return label;
    }
    
    /**
     * Returns true when no TelephonyManager is available. It returns false only when the manager
     * reports PHONE_TYPE_NONE.
     */
    @SuppressWarnings("deprecation")
	private boolean hasTelephony() {
        boolean yes = true;
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int t = tm.getPhoneType();
            yes = t != TelephonyManager.PHONE_TYPE_NONE;
        }
        
        return yes;
    }
    
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }
    
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }
    
    /**
     * Builds an empty named playlist with the current modes and makes it the manager's current
     * playlist. It then asks the manager to fill the playlist from the four track resource arrays
     * and save it. The receiver's PLAYLIST_EXPANDED branch takes the result. The progress shows
     * until that branch, or an ERROR_EXPANDING status, hides it. If the builder returns null, a
     * toast shows and the current playlist is bound instead.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145684_PlaylistManager.class);

        PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
        Playlist tmpPlaylist = playlistBuilder.setName("Audio145684/playlist_609341_499528_145684").setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (tmpPlaylist != null) {
            Audio145684_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145684_track_files);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145684_track_titles);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145684_track_descriptions); 
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145684_track_types);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145684_playlist.json");
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindList(getListView());
        }
    }
    
    /**
     * statusText is updated before the view lookup, so the text survives in saved state even when
     * the view is missing.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * The stored preference wins and defaults to OFF when absent. valueOf never returns null, so
     * the playlist and service fallbacks are reached only when getSharedPreferences returns null.
     * A stored name that is not in RepeatMode throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        
        return mode;
    }
    
    /**
     * The same lookup as getRepeatMode, using the PLAYLIST_MODE key and defaulting to SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            mode = ShuffleMode.valueOf(settings.getString(PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name()));
        }
        
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }
    
    /**
     * Records the first visible row and its top offset for bindList. Example: row 7 is first and
     * scrolled 40 pixels up, so 7 and -40 are stored, and setSelectionFromTop restores them. When
     * a playlist exists, its player state and current index are stored too.
     */
    private void savePosition() {
        int pos = getListView().getFirstVisiblePosition();
        int top = 0;
        
        View first = getListView().getChildAt(0);
        if (first != null) {
            top = first.getTop();
        }
        
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when the service is connected, a playlist exists, and it is the same playlist as
     * the service's. It does not check that anything is actually playing.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        
        if (audioService != null) {
            if (playlist != null) {
                isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }
        
        return isPlaying;
    }
    
    /**
     * With a track in the service, the text is the service's now-playing title unless it equals
     * the no-track string, plus the uri when the item allows. Otherwise the text is built from the
     * playlist's current item. If the result is still empty, it names the app.
     */
    private Intent createShareIntent() {
    	String nowPlaying = "";
    	if ((audioService != null) && audioService.hasTrack()) {
	        String trackTitle = audioService.getNowPlayingText();
	        if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
	            nowPlaying = getString(R.string.listening_to, trackTitle);
	        }
	    	AudioItem item = audioService.getCurrentItem();
	    	if (item != null) {
	        	if (item.shouldShareUri()) {
	        		if (nowPlaying.length() > 0) {
	        			nowPlaying += " ";
	        		}
	        		nowPlaying += item.getUri();
	        	}
	    	}
    	} else {
    		if ((playlist != null) && (playlist.getCurrentIndex() != -1)) { 
    			nowPlaying = buildListeningText(playlist.getCurrentItem());
    		}
    	}
    	
    	if (nowPlaying.length() == 0) {
    		nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, theme));
    	}
    	
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }
    
    /**
     * When no refresh item exists yet, the request is remembered in progressPending for
     * onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Also drops a pending request, so a menu created later shows no spinner.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    final void refreshControls() {
        // Looked up on every call, because onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // With no service, or when the service holds another playlist, the bar is only
            // disabled.
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    int pos = audioService.getPosition();
                    // A position of -1 means none is known and shows as 0:00; a duration of -1 is
                    // handled the same way.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    int tot = audioService.getDuration();
                    if (tot != -1) {
                        setTotalTime(TimeFormatter.format(tot));
                    } else {
                        setTotalTime("0:00");
                    }
                    
                    if (audioService.isPlaying()) {
                        // Schedules one progress update a second later, only while playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                
                // A new listener is set on every call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                
                updatePlayPause(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The SAVE request carries only the file name. The playlist itself is handed over through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylistToFile() {
        Intent plmIntent = new Intent("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.action.SAVE", null, this, Audio145684_PlaylistManager.class);
        plmIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145684_playlist.json");
        Audio145684_PlaylistManager.setCurrentPlaylist(playlist);
        startService(plmIntent);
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
        if (v != null) {
            switch (v.getId()) {
            default:
                break;
                
            case R.id.play:
                // Play gives the service this playlist first, then asks it to play the playlist's
                // current track, or track 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null) {
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", 0);
                    }
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
                break;
                
            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
                
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
                
            case R.id.prev:
                // For the service's playlist, previous and next go to the service. Otherwise only
                // the local cursor moves and the list redraws, and nothing plays.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                
            case R.id.next:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                    	playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                
                break;
                
            case R.id.indicator_shuffle_box:
                // The box toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            	
            case R.id.indicator_repeat_box:
            	// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            	RepeatMode mode = getRepeatMode();
            	switch (mode) {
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
            	break;
            }
        }
    }
    
    /**
     * The item id is the row position set in onCreateContextMenu, and the group id picks the
     * action. Every listed group reports handled, even when a check stops it. Items with id -1,
     * and groups not listed, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean wasHandled = true;
        
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            int listIndex = listOffset + menuItemIndex;
            int menuGroup = item.getGroupId();
            switch (menuGroup) {
            // Groups 1 and 2 match the RingtoneManager.TYPE_RINGTONE and TYPE_NOTIFICATION values
            // used as group ids when the menu is built. Group 3 is the alarm entry.
            case 1:
                if (ringtoneEnabled) {
                    setSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case 2:
                if (notificationEnabled) {
                    setSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                
            case 3:
                if (alarmEnabled) {
                    setSound(listIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(listIndex);
                        if (trackItem != null) {
                            String message = "";
                            String trackTitle = buildListeningText(trackItem);
                	 
                            if (trackTitle.length() > 0) {
                                message = trackTitle;
                            }
                            if (message.length() == 0) {
                            	message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, theme));
                            }
 	 
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
                
            // Track info: the item becomes pendingItem and the progress dialog opens;
            // onPrepareDialog then starts the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(listIndex);
                    if (trackItem != null) {
                        trackItem.getTrackType().isLiveStream();
                        pendingItem = trackItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
                
            // A cache download with autoplay; group 12 does the same without autoplay. Items that
            // are not cacheable, and live streams, are skipped. Without a connected cache service,
            // the request goes out as a DOWNLOAD intent.
            case 11:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(listIndex);
                    if ((cacheItem != null) && cacheItem.isCacheable()) {
                        if (!cacheItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.requestDownload(cacheItem.getUri(), false, true);
                            } else {
                                Intent dlIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", cacheItem.getUri());
                                dlIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                startService(dlIntent);
                            }
                        }
                    }
                }
                break;
                
            case 12:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(listIndex);
                    if ((cacheItem != null) && cacheItem.isCacheable()) {
                        if (!cacheItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.requestDownload(cacheItem.getUri(), false, false);
                            } else {
                                Intent dlIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                dlIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", cacheItem.getUri());
                                dlIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                startService(dlIntent);
                            }
                        }
                    }
                }
                break;
                
            case 13:
                // Cancelling needs a connected cache service; without one, nothing happens.
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem cacheItem = playlist.getItem(listIndex);
                    if (cacheItem != null) {
                        cacheService.cancelDownload(cacheItem.getUri());
                    }
                }
                break;
                
            case 14:
                playTrack(listIndex);
                break;

            case 15:
                playTrack(listIndex);
                break;

            case 16:
                // Pause (16) and stop (17) act only when the row is the current track of the
                // playlist the service holds.
                if ((audioService != null) && (playlist != null)) {
                    boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());            
                    
                    if (isActivePlaylist && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                if ((audioService != null) && (playlist != null)) {
                    boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());            
                    
                    if (isActivePlaylist && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            
            case 18:
                // Rewind: the current track of the active playlist seeks to 0 and its saved
                // progress is reset. Any other row only has its saved progress reset, which needs
                // the cache service. The list redraws when something was done.
                if ((audioService != null) && (playlist != null)) {
                	boolean handled = false;
                    boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());            					
                    if (isActivePlaylist && playlist.isCurrentIndex(listIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        handled = true;
                        if (cacheService != null) {
                        	cacheService.setProgress(playlist.getItemUri(listIndex), 0);
                        }                    
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(listIndex), 0);
                            handled = true;
                        }
                    }
                    if (handled) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        // Deleting uses the cache service when it is connected, and a DELETE
                        // intent otherwise.
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }
        } else {
            wasHandled = super.onContextItemSelected(item);
        }
        
        return wasHandled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the controls, restores saved fields, then either builds the playlist directly or
        // asks the manager for it. The display rotation is recorded last.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // The control stub is inflated once. setInflatedId(-1), which is View.NO_ID, lets the
        // inflated root keep its own id. When inflation returns null, the stub is hidden.
        ViewStub controlBox = (ViewStub)findViewById(R.id.music_controls);
        if (controlBox != null) {
            controlBox.setLayoutResource(R.layout.music_controls);
            controlBox.setInflatedId(-1);
            View inflated = controlBox.inflate();
            if (inflated == null) {
                controlBox.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // A colour the parser rejects leaves the default text colour.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {}
                }
            }
        }
        // Play, pause, previous, next and both indicator boxes all route to onClick.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        
        View indicator = (View)findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = (View)findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        
        if (theme == -1) {
            theme = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, theme);
        }
        ListView list = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio145684_background_image);
        }
        
        // restore state if any
        boolean haveItemInfo = false;
        // Restores the track info and status fields. haveItemInfo is true when a fetch was pending
        // or the info dialog was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            haveItemInfo = (pendingItem != null) || showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
 	        if (statusText != null) {
 	            setTrackTitle(statusText);
 	        }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        
        // Only a start without saved state counts as first, which lets bindList start playback.
        firstStart = savedInstanceState == null;
        
        // When the manager is already loading or expanding, no new request is sent from here, and
        // a running expansion shows progress.
        if (!Audio145684_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145684_track_types, R.array.Audio145684_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes a maximum age of one day (24 x 60 x 60 x 1000 = 86,400,000 ms), or 0 when
                // track info was showing or pending.
                loadPlaylist(((!showingTrackInfo) && (!haveItemInfo)) ? 24 * 60 * 60 * 1000 : 0);
            } else {
                // A playlist that is not expandable is built directly from the four resource
                // arrays with the stored modes and bound at once, with no round trip to the
                // manager.
                playlist = 
                    new PlaylistBuilder(this)
                    	.setName("Audio145684/playlist_609341_499528_145684")
                        .setTracks(this, R.array.Audio145684_track_files, R.array.Audio145684_track_titles, R.array.Audio145684_track_descriptions, R.array.Audio145684_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                bindList(list);
            }
        } else {
            // Restored state already holds these flags; a fresh start works them out again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio145684_track_types, R.array.Audio145684_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio145684_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActionBarHelper.init(this);
        
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Items use the row position as their id, and onContextItemSelected adds listOffset back. The
     * info entry appears only for a non-null item, and the ringtone entry also needs telephony. An
     * invalid index adds no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int listIndex = listOffset + info.position;
        if ((playlist != null) && playlist.isValidIndex(listIndex)) {
            AudioItem trackItem = playlist.getItem(listIndex);
            
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Builds each dialog once; onPrepareDialog does the filling. The spinner's cancel listener and
     * the info dialog's OK and cancel listeners are set here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
            
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog spinnerDialog = new ProgressDialog(this);
            dialog = spinnerDialog;
            spinnerDialog.setMessage(getString(R.string.getting_track_info));
            spinnerDialog.setIndeterminate(true);
            spinnerDialog.setOnCancelListener(new FetchTaskCancelListener(this));
            
            break;
            
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok, new FetchLoadingDismissListener(this));
            
            builder.setOnCancelListener(new FetchLoadingCancelListener(this));
            
            dialog = builder.create();
            
            break;
            
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                	shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built now, so it reflects the track playing when the
                    // menu was created.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item stays only for an expandable playlist, and a progress request that came
        // early is applied now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        result = super.onCreateOptionsMenu(menu);
        
        return result;
    }
    
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService service = audioService; 
        
        // The running info fetch is cancelled, and the pending item and service reference are
        // dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        
        // The background drawables are released together with the view reference.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listIndex = listOffset + position;
        // A negative index is ignored; any other index starts that track.
        if (listIndex >= 0) {
            playTrack(listIndex);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = false;
        
        switch (item.getItemId()) {
        default:
            break;

        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            wasHandled = true;
            break;

        // Saves the scroll position before expanding, so bindList can restore it once the new
        // playlist arrives.
        case R.id.refresh:
            savePosition();
            expandPlaylist();
            wasHandled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            wasHandled = true;
            break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            // The repeat items need a playlist; without one they fall through to the helpers
            // below.
            case R.id.repeat_mode_off:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.OFF, null);
            		wasHandled = true;
            	}
            	break;
            		
            case R.id.repeat_mode_single:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            		wasHandled = true;
            	}
            	break;
            	
            case R.id.repeat_mode_all:
            	if (playlist != null) {
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            		wasHandled = true;
            	}
            	break;
 
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            wasHandled = true;
        	break;
        }
        
        // Unhandled items go to ActionBarHelper first, then to the superclass.
        if (!wasHandled) {
            wasHandled = ActionBarHelper.handleOptionsItem(this, item);
            if (!wasHandled) {
                wasHandled = super.onOptionsItemSelected(item);
            }
        }
        
        return wasHandled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
     
        // Saves the scroll position on every pause for bindList to restore.
        savePosition();
        retaining = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
        default:
            break;
            
        case DIALOG_TRACK_INFO:
            // Artist, album, year, stream info and description each show their heading, divider
            // and text only when non-empty; otherwise all three are hidden. An empty title shows
            // the no-title string.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);
                        
                        ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll position is applied in a post, after the dialog has laid
                            // out its text.
                            scroller.post(new FetchScrollToPositionRunnable(this, scroller));
                        }
                    }
                } else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
            break;
            
        case DIALOG_GETTING_TRACK_INFO:
            // The fetch starts each time this dialog is prepared. Live streams go to
            // MetadataFetchTask by uri, assets to MetadataLoadTask through a file descriptor, and
            // anything else to StreamFetchTask.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    String uri = item.getUri();
                    // A live uri equal to lastBadHtml skips the fetch and shows the info with empty
                    // metadata.
                    if (isNewHtml(uri)) {
                        CacheEventListener nextAction = new CacheEventListener(this, item);
                        
                        pendingItem = item;
                        
                        MetadataFetchTask task = new MetadataFetchTask(nextAction);
                        infoTask = task;
                        task.execute(uri);
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    
                    TrackInfoFetchCallback task = new TrackInfoFetchCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(task);
                        infoTask = loadTask;
                        try {
                            String filename = item.getUri();
                            // A null playlist gives no folder. Example: folder "audio" and uri
                            // "a.mp3" open the asset "audio/a.mp3"; an empty folder opens "a.mp3".
                            String folder = (playlist != null) ? playlist.getId() : null;
                            if ((folder != null) && (!"".equals(folder))) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor assetDescriptor = getAssets().openFd(filename);
                            loadTask.execute(assetDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFetchUpdater(this, item));
                            }
                        }
                    } else {
                        StreamFetchTask streamTask = new StreamFetchTask(task);
                        infoTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, an error toast is posted.
                if (handler != null) {
                    handler.post(new TrackInfoFetchErrorToast(this));
                }
            }
            
            break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Checks the submenu entry that matches the stored shuffle mode, then the one for the
    	// stored repeat mode. Any repeat mode not listed checks OFF.
    	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleItem != null) {
    		SubMenu shuffleMenu = shuffleItem.getSubMenu();
    		if (shuffleMenu != null) {
    			ShuffleMode mode = getShuffleMode();
    			MenuItem currentItem = shuffleMenu.findItem((mode == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if (currentItem != null) {
    				currentItem.setChecked(true);
    			}
    		}
    	}
    	shuffleItem = menu.findItem(R.id.repeat_mode);
    	if (shuffleItem != null) {
    		SubMenu shuffleMenu = shuffleItem.getSubMenu();
    		if (shuffleMenu != null) {
    			RepeatMode mode = getRepeatMode();
    			int id = -1;
    			switch (mode) {
    			default:
    			case OFF: id = R.id.repeat_mode_off; break;
    			case ONE_TRACK: id = R.id.repeat_mode_single; break; 
    			case ALL_TRACKS: id = R.id.repeat_mode_all; break;
    			}
    			MenuItem currentItem = shuffleMenu.findItem(id);
    			if (currentItem != null) {
    				currentItem.setChecked(true);
    			}
    		}
    	}
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Only an expandable playlist is refreshed. Status EXPANDED expands again, SAVED reloads with
     * a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145684_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        Object o = null;
        
        retaining = true;
        o = super.onRetainNonConfigurationInstance();
        
        return o;
    }
    
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        
        // The list's own scroll state goes into the bundle, and onResume applies it after a
        // restore.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        
        // pendingItem is saved only when set, so a missing key restores as null.
        if (pendingItem != null) {
            state.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        state.putString(LAST_BAD_HTML, lastBadHtml);
        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The description's scroll offset is read only while the info dialog is showing.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        
        state.putString(TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        state.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT, statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), theme);

        streamType = PodcastPreferences.getStreamType(this);
        
        // Binds once per start; bindPending blocks a second request.
        if (!bound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only when its field is null, so repeated starts
        // never register it twice. onStop unregisters each one and nulls its field.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145684$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145684$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145684$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        	
        // The controls are refreshed last, after the receivers are in place.
        refreshControls();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Audio145684_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // Both binding flags are cleared only when bound is true.
        if (bound) {
            unbindService(audioConnection);
            bound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // The cached views are dropped, so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        
        hideProgress();
        
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService; 
    }
}
