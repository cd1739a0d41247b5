/*
 * Shows one fixed playlist as a list, drives playback through a bound AudioService and mirrors the
 * service's broadcasts in its controls. onCreate either builds the playlist straight from resource
 * arrays or, when it is expandable, asks the playlist manager service to load a saved JSON copy,
 * and the answer arrives through PlaylistManagerReceiver. onStart binds the service and registers
 * three receivers, and onStop undoes both, so updates reach the screen only while it is visible.
 * Commands go to the service as intents carrying a track index. Shuffle and repeat modes are kept
 * in shared preferences, which getShuffleMode and getRepeatMode read first.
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

public class Audio145685 extends SherlockListActivity implements View.OnClickListener {
    static private boolean isSupported = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home as up.
     */
    static private ThemeHelper homeUpChecker = new ThemeHelper();

    /**
     * Keys in the activity's own preferences (PLAYER_STATE, CURRENT_TRACK, LIST_INDEX, LIST_TOP)
     * and in the shared "AudioActivity" preferences (REPEAT_MODE, PLAYLIST_MODE); renaming one
     * orphans values already stored.
     */
    static final String PLAYER_STATE = "playerState";
    static final String CURRENT_TRACK = "currentTrack";
    static final String REPEAT_MODE = "REPEAT_MODE";
    static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    static final String LIST_INDEX = "listIndex";
    static final String LIST_TOP = "listTop";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate, except LIST_STATE,
     * which onRestoreInstanceState reads; START_PROGRESS carries refreshPending.
     */
    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String LAST_BAD7_HTML = "LastBad7Html";
    static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    static final String START_PROGRESS = "StartProgressWhenActionReady";
    static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    static final String STATUS_TEXT = "StatusText";
    static final String LIST_STATE = "listState";

    // Context menu groups
    private static final int RINGTONE_GROUP = 1;
    private static final int NOTIFICATION_GROUP = 2;
    private static final int ALARM_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int INFO_GROUP = 6;
    private static final int PLAY_PROGRESSIVE_GROUP = 11;
    private static final int DOWNLOAD_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_GROUP = 13;
    private static final int JUMP_TO_TRACK_GROUP = 14;
    private static final int PLAY_NOW_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_GROUP = 17;
    private static final int CLEAR_BOOKMARK_GROUP = 18;
    private static final int DELETE_FILE_GROUP = 19;

    // Dialog ids
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_GET_TRACK_INFO = 2;
    /**
     * onPrepareDialog for this id starts the metadata fetch for pendingItem, while
     * DIALOG_GET_TRACK_INFO is the dialog that onPrepareDialog fills from the trackInfo fields.
     */
    private static final int DIALOG_LOAD_TRACK_INFO = 3;

    /**
     * The display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * List view state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then cleared.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, or null before the menu is built or when onCreateOptionsMenu has
     * removed it.
     */
    private MenuItem refreshAction;
    /**
     * Records a spinner requested while refreshAction was null; onCreateOptionsMenu shows it once
     * the item exists, and the flag survives recreation in the bundle.
     */
    private boolean refreshPending;
    /**
     * Whether the refresh item stays in the options menu; set for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to each list position to form a playlist index, in item clicks and in both
     * context-menu methods.
     */
    private int listOffset;
    /**
     * The playlist this screen shows; it can be a different object from the one the service plays
     * even when isSamePlaylist matches.
     */
    Playlist playlist;
    android.os.AsyncTask playlistLoadTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text passed to setTrackTitle; it is saved across recreation and compared with the
     * "no track" string by the receivers.
     */
    String statusText;
    /**
     * Null until a connection supplies it and again after onDestroy, so every use checks it first.
     */
    AudioService audioService;
    private Audio145685$AudioServiceReceiver audioReceiver;
    boolean cacheServiceBound;
    /**
     * When null, cache actions in the context menu fall back to intents sent to AudioCacheService.
     */
    AudioCacheService cacheService;
    private Audio145685$SetRingtoneReceiver ringtoneReceiver;
    private Audio145685$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 means not yet read; onCreate fetches the theme only in that case.
     */
    int themeId = -1;
    /**
     * Read again from preferences in each onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    /**
     * A single toast is reused by showToast, so repeated messages share one toast.
     */
    private Toast toast = null;

    /**
     * bindRequested stops onStart from calling bindService again while serviceBound is still
     * false; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Gates for the context-menu entries and their handlers; shareMenuEnabled decides whether the
     * options menu keeps its share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Whether the playlist comes from the manager service rather than straight from resources; it
     * is saved across recreation and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask2 cacheStateTask;
    /**
     * Inflated by onCreateDialog for the info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The info dialog's scroll offset, saved only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Texts for the info dialog; a null or empty one hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; it is saved in the bundle while set, and on recreation
     * it makes onCreate request the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running fetch; it is cancelled in onDestroy and cleared by postTrackInfo.
     */
    InfoTask metadataTask;

    /**
     * A live-stream URI for which onPrepareDialog skips the fetch and posts empty metadata;
     * volatile so a write from another thread is seen here.
     */
    volatile String lastBadHtml;

    /**
     * True only when the activity was created without saved state; populateList uses it to start
     * track 0 once.
     */
    boolean firstLoad;

    boolean blinkVisible = false;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run on that
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Builds "title (artist, album, year)" from only the parts that are present, appends the URI
     * when the item asks for it to be shared, and wraps the result in the listening_to string. For
     * example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". Without a
     * title, the URI alone is used and no extras are added; a null item gives empty text.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String title = null;
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title == null || title.length() <= 0) {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    title = audioItem.getUri();
                } else {
                    title = "";
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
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
                    } else {
                        if (haveYear) {
                            title += year;
                        }
                    }
                    title += ")";
                }
                if (audioItem.shouldShareUri()) {
                    // A space separates the URI only when text comes before it.
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += audioItem.getUri();
                }
            }
        } else {
            title = "";
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Needs mounted external storage and a valid row that is not a live stream, and a phone only
     * for TYPE_RINGTONE, so notification and alarm sounds can still be set without telephony. The
     * work goes to SetRingtoneService with the item, the playlist id and the type; each refusal
     * shows a long toast instead.
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem selected = null;
                if (playlist.isValidIndex(position)) {
                    selected = playlist.getItem(position);
                }
                if (selected != null) {
                    if (selected.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getId());
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAgeMillisecs on unchanged;
     * callers pass either 0 or 1000*60*60*24 = 86,400,000 (one day). PlaylistManagerReceiver
     * handles the answer.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.LOAD", null,
                Audio145685.this, Audio145685_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                "Audio145685_playlist.json");
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Installs or updates the adapter, then restores the scroll position saved by
     * saveListPosition: index 12 with top -30 puts row 12 thirty pixels above the list's top edge.
     * On the first load it starts track 0 when the service is stopped, or paused on another
     * playlist. A null listView skips everything.
     */
    void populateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio145685);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX, 0);
                int offset = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, offset);
            }
            // firstLoad is cleared only once the service is bound, so a call made earlier leaves
            // the auto-start to a later call.
            if (firstLoad && playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                boolean isThisPlaylist = playlist.isSamePlaylist(serviceList);
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isThisPlaylist)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Fills the info-dialog fields for a live stream. With metadata other than the shared empty
     * instance, the title gains a blank line and the current song. The status block lists the
     * online state (any non-zero status), the listener counts and the bitrate, one per line.
     * Artist, album and year are emptied so that the dialog hides those sections.
     */
    void setStreamTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the fetch state first, so a later onSaveInstanceState no longer stores pendingItem
     * and a recreation does not fetch again; the result then goes to FetchPlayTrackRunnable on the
     * handler's thread.
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new FetchPlayTrackRunnable(this, item, metadata));
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, shuffling
     * each one when the mode is SHUFFLE. The service list is shuffled only when
     * hasSameOrder(playlist) is false or the activity has no playlist. The mode is committed to
     * the shared preferences that getShuffleMode reads, and a non-empty message is toasted; the
     * menu paths pass null to skip the toast.
     */
    private void applyShuffleMode(ShuffleMode newShuffleMode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(newShuffleMode);
            if (newShuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setShuffleMode(newShuffleMode);
            if (newShuffleMode == ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!serviceList.hasSameOrder(playlist)) {
                        serviceList.shuffle();
                    }
                } else {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIcon(newShuffleMode);
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, newShuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes show the off icon; a layout without the indicator skips the update.
     */
    private void updateShuffleIcon(ShuffleMode newShuffleMode) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if(shuffleIcon != null) {
            switch (newShuffleMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }


    /**
     * Follows the same order as applyShuffleMode: service, then the activity's playlist, then the
     * icon, the preferences and the optional toast.
     */
    private void applyRepeatMode(RepeatMode newRepeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        updateRepeatIcon(newRepeatMode);
        SharedPreferences prefs =
                getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, newRepeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }


    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons and falls back to the off icon.
     */
    private void updateRepeatIcon(RepeatMode newRepeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if(repeatIcon != null) {
            switch (newRepeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
     }


    /**
     * The pause button shows only when playing is true and the service plays this playlist;
     * otherwise the play button shows, so exactly one of a found pair is visible. Buttons not yet
     * found are looked up again.
     */
    void updatePlayButtons(boolean playing) {
        boolean isPlaying = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound and the file at its path for this URI exists; a
     * null or empty URI gives false.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * False for a null URI and for the URI recorded in lastBadHtml.
     */
    private boolean isNewHtml(String urlString) {
        return (urlString != null && !urlString.equals(lastBadHtml));
    }

    /**
     * Makes index current in the activity's playlist, hands the playlist to the service with
     * auto-play off, then sends the play action with that index. trackTitleView is cleared so
     * refreshPlaybackUi takes the title from the service; when unbound, the activity binds with
     * the same intent instead. Without a service, only the current index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem selectedItem =
                (AudioItem) getListAdapter().getItem(index);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                Intent intent =
                        new Intent(audioService.getPlayAction(), null, Audio145685.this,
                                audioService.getClass());
                intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track. If the service
     * holds another object for the same playlist, its index is kept when the same item sits there;
     * otherwise the item is searched for by identity, then by URI. For example, index 3 holding
     * another track while the current one is at 5 gives 5. A service list for a different playlist
     * leaves the service untouched, and a null one is simply replaced.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                if (serviceList != playlist) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Find the service's current track in the new playlist
                    int index = serviceList.getCurrentIndex();
                    if (index == -1 || !newPlaylist.isValidIndex(index)
                            || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the new list's rows show what the service is
                // doing.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void showToast(String message) {
        // Null or empty messages are ignored.
        if (message != null && message.length() > 0) {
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
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName = null;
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

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds an empty AUTOMATIC playlist with the current modes and publishes it with
     * setCurrentPlaylist before the intent goes out. It sends the resource-array ids so the
     * manager can fill the playlist and save it; the result comes back as PLAYLIST_EXPANDED, and
     * the spinner runs until then. If the builder returns null, a toast appears and the list is
     * repopulated from the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio145685_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist staticPlaylist = builder.setName("Audio145685/playlist_609341_499528_145685")
                .setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (staticPlaylist != null) {
            Audio145685_PlaylistManager.setCurrentPlaylist(staticPlaylist);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio145685_track_files);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio145685_track_titles);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio145685_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio145685_track_types);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145685_playlist.json");
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * statusText is recorded even when the view is missing, so it is still saved and compared by
     * the receivers.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The preference wins and defaults to OFF when unset, so the playlist, service and OFF
     * fallbacks apply only when no preferences object is returned. A stored name that is not a
     * RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode retval = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            retval = RepeatMode.valueOf(prefs.getString(
                    REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (retval == null) {
            if (playlist != null) {
                retval = playlist.getRepeatMode();
            } else if (audioService != null) {
                retval = audioService.getRepeatMode();
            } else {
                retval = RepeatMode.OFF;
            }
        }
        return retval;
    }

    /**
     * Works like getRepeatMode for the shuffle mode, with SEQUENTIAL as the default.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode retval = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            retval = ShuffleMode.valueOf(prefs.getString(
                    PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name()));
        }
        if (retval == null) {
            if (playlist != null) {
                retval = playlist.getShuffleMode();
            } else if (audioService != null) {
                retval = audioService.getShuffleMode();
            } else {
                retval = ShuffleMode.SEQUENTIAL;
            }
        }
        return retval;
    }

    /**
     * Stores the first visible row and its top offset in pixels, plus the player state and current
     * index when a playlist exists. For example, row 12 scrolled 30 pixels up is saved as 12 and
     * -30.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list saves offset 0.
        int offset = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, offset);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Needs both references and an isSamePlaylist match; false while unbound.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Stops the blinking and re-shows the current time. It does nothing until the time view has
     * been found.
     */
    void showCurrentTime() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((telephonyManager == null)
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The text comes from the service's now-playing text (skipping the "no track" string) plus a
     * shareable URI. When the service has no track, it comes from the activity playlist's current
     * item, and when both give nothing, from the app name. The service branch is taken whichever
     * playlist the service plays.
     */
    private Intent buildShareIntent() {
        Intent retval = null;
        String shareString = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                shareString = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.shouldShareUri()) {
                    if (shareString.length() > 0) {
                        shareString += " ";
                    }
                    shareString += audioItem.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                shareString = buildNowPlayingText(audioItem);
            }
        }
        if (shareString.length() == 0) {
            shareString = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        retval = new Intent(Intent.ACTION_SEND);
        retval.setType("text/plain");
        retval.putExtra(Intent.EXTRA_TEXT, shareString);
        return retval;
    }

    /**
     * Until the menu exists, the request is kept in refreshPending and shown later by
     * onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshAction != null) {
            refreshAction.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Also called for the Stopped broadcast; looks the seek bar up again if onStop cleared it.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clears refreshPending even without a menu item, so a spinner requested earlier is not shown
     * later.
     */
    final void hideRefreshSpinner() {
        if (refreshAction != null) {
            refreshAction.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Looks the seek bar up on every call, since onStop clears it. While the service plays this
     * playlist, the bar is enabled, its maximum is set to the duration, and position and total
     * time are shown, with a -1 position or duration shown as 0:00. A new seek listener is then
     * attached and the buttons updated; otherwise the bar is only disabled.
     */
    final void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title comes from the service only when trackTitleView is null, which
                    // playTrack and onStop arrange.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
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
                    // progressUpdater is posted only while playing, one second out.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new FetchProgressSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current one, then asks the manager to
     * save it to the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.SAVE", null,
                Audio145685.this, Audio145685_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                "Audio145685_playlist.json");
        Audio145685_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Both icons follow the stored preferences, not the playlist object.
     */
    void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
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
     * Handles the transport buttons and mode indicators. Play gives the service this playlist and
     * sends the play action with its current index (0 without a playlist); pause and stop only
     * send their actions. Prev and next go to the service only when it plays this playlist;
     * otherwise they move this playlist's cursor and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent =
                            new Intent(audioService.getPlayAction(), null, Audio145685.this,
                                    audioService.getClass());
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getPauseAction(), null, Audio145685.this,
                                    audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, Audio145685.this,
                                    audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent =
                            new Intent(audioService.getPreviousAction(), null, Audio145685.this,
                                    audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent =
                            new Intent(audioService.getNextAction(), null, Audio145685.this,
                                    audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL turns shuffle off.
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the row's list position set by onCreateContextMenu, so listOffset is
     * added to get the playlist index; an id of -1 goes straight to super. Each known group
     * returns true even when its flag is off, so super sees only unknown groups.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval = false;
        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (groupId) {
                case RINGTONE_GROUP: {
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    retval = true;
                    break;
                }

                case NOTIFICATION_GROUP: {
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    retval = true;
                    break;
                }

                case ALARM_GROUP: {
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    retval = true;
                    break;
                }

                case SHARE_GROUP: {
                    if (shareEnabled) {
                        // Shares the chosen row's text rather than the playing track's.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareString = buildNowPlayingText(audioItem);
                                if (shareString.length() == 0) {
                                    shareString = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    retval = true;
                    break;
                }

                case INFO_GROUP: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // onPrepareDialog reads pendingItem, so it must be set before the
                            // dialog is shown.
                            pendingItem = audioItem;
                            showDialog(DIALOG_LOAD_TRACK_INFO);
                        }
                    }
                    retval = true;
                    break;
                }

                case PLAY_PROGRESSIVE_GROUP: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Only cacheable items that are not live streams are handled. With the
                            // cache service bound, the request goes straight to it; otherwise it
                            // goes as a DOWNLOAD intent. This group and DOWNLOAD_GROUP differ only
                            // in the auto-play flag.
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.requestDownload(audioItem.getUri(),
                                                false, true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                                audioItem.getUri());
                                        intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    retval = true;
                    break;
                }

                case DOWNLOAD_GROUP: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.requestDownload(audioItem.getUri(),
                                                false, false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                                audioItem.getUri());
                                        intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    retval = true;
                    break;
                }

                case CANCEL_DOWNLOAD_GROUP: {
                    if (playlist != null
                            && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    retval = true;
                    break;
                }

                case JUMP_TO_TRACK_GROUP: {
                    playTrack(position);
                    retval = true;
                    break;
                }

                case PLAY_NOW_GROUP: {
                    playTrack(position);
                    retval = true;
                    break;
                }

                case PAUSE_GROUP: {
                    boolean isCurrent = false;
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service plays.
                    if (audioService != null && playlist != null) {
                        Playlist serviceList = audioService.getPlaylist();
                        isCurrent = playlist.isSamePlaylist(serviceList)
                                && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent =
                                    new Intent(audioService.getPauseAction(), null, Audio145685.this,
                                            audioService.getClass());
                            startService(intent);
                        }
                    }
                    retval = true;
                    break;
                }

                case STOP_GROUP: {
                    boolean isCurrent = false;
                    if (audioService != null && playlist != null) {
                        Playlist serviceList = audioService.getPlaylist();
                        isCurrent = playlist.isSamePlaylist(serviceList)
                                && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent =
                                    new Intent(audioService.getStopAction(), null, Audio145685.this,
                                            audioService.getClass());
                            startService(intent);
                        }
                    }
                    retval = true;
                    break;
                }

                case CLEAR_BOOKMARK_GROUP: {
                    // The current track is also rewound to 0. For any row, the progress saved in
                    // the cache service is reset when that service is bound, and the rows redraw
                    // when something changed.
                    if (audioService != null && playlist != null) {
                        boolean notify = false;
                        Playlist serviceList = audioService.getPlaylist();
                        boolean isCurrent = playlist.isSamePlaylist(serviceList)
                                && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                String fileUri = playlist.getItemUri(position);
                                cacheService.setProgress(fileUri, 0);
                            }
                            notify = true;
                        } else {
                            if (cacheService != null) {
                                String fileUri = playlist.getItemUri(position);
                                cacheService.setProgress(fileUri, 0);
                                notify = true;
                            }
                        }
                        if (notify) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    retval = true;
                    break;
                }

                case DELETE_FILE_GROUP: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // A bound cache service deletes the file directly; otherwise a DELETE
                            // intent goes to AudioCacheService.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    retval = true;
                    break;
                }

                default: {
                    break;
                }
            }
        }

        if (!retval) {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }

    /**
     * Sets up the layout and listeners and restores saved fields, then gets the playlist. An
     * expandable one is requested from the manager unless it is already loading, and a plain one
     * is built from the resource arrays and shown at once. Binding and receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the inflated layout declares.
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure leaves the default text colour.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) { }
                }
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBtn = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBtn != null) {
            shuffleBtn.setOnClickListener(this);
        }

        View repeatBtn = findViewById(R.id.indicator_repeat_box);
        if (repeatBtn != null) {
            repeatBtn.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage =
                (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio145685_background_image);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            // A showing info dialog and a pending fetch both count as info being restored.
            restoringTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            String msg = "got mLastBad7Html: " + lastBadHtml;

            pendingItem =
                    (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription =
                    savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean(START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh start auto-plays the first track.
        firstLoad =
                (savedInstanceState == null);

        if (!Audio145685_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145685_track_types,
                    R.array.Audio145685_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 0 when info is being restored, otherwise 1000*60*60*24 =
                // 86,400,000 (one day).
                requestPlaylistLoad((showingTrackInfo || restoringTrackInfo) ? 0 : 1000 * 60 * 60 * 24);
            } else {
                final String folderName = "Audio145685/playlist_609341_499528_145685";
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName(folderName)
                        .setTracks(this,
                                R.array.Audio145685_track_files, R.array.Audio145685_track_titles,
                                R.array.Audio145685_track_descriptions, R.array.Audio145685_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                populateList(listView);
            }
        } else {
            // When a load is already running, no new request is made; expandability is recomputed
            // only on a fresh start, and the spinner shows if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio145685_track_types,
                        R.array.Audio145685_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio145685_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // The hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);

        ActionBarHelper.init(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The menu appears only for a row whose playlist index is valid. Items use the adapter
     * position as their id, and onContextItemSelected adds listOffset again. Track info needs a
     * non-null item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = listOffset + info.position;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(RINGTONE_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(NOTIFICATION_GROUP, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(ALARM_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The info dialog's view is kept in trackInfoView for onPrepareDialog, and cancelling the
     * progress dialog goes to CancelTaskOnCancel.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = null;
        ProgressDialog progressDialog = null;
        AlertDialog alertDialog = null;
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_GET_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetLoadingOnClick(this))
                        .setOnCancelListener(new ResetLoadingOnCancel(this));
                alertDialog = builder.create();
                dialog = alertDialog;
                break;
            case DIALOG_LOAD_TRACK_INFO:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it names what was playing when the menu was
     * created. The refresh item is removed unless needRefreshAction is set, and a pending spinner
     * is shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = 
                        (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    String shareHistoryFileName = "share_history.xml";
                    actionProvider.setShareHistoryFileName(shareHistoryFileName);
                    Intent shareIntent = buildShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshAction = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshSpinner();
            }
        } else {
            refreshAction = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running fetch with interruption and drops the references to the service and the
     * background image.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        // Negative indexes are ignored.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items leave retval false, so they also reach ActionBarHelper and super; repeat items
     * need a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retval = false;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, Audio145685.this,
                                    audioService.getClass());
                    startService(intent);
                }
                retval = true;
                break;
            }

            case R.id.refresh: {
                // Saving the position first lets populateList restore it after the expansion.
                saveListPosition();
                expandPlaylist();
                retval = true;
                break;
            }

            case R.id.share: {
                startActivity(buildShareIntent());
                retval = true;
                break;
            }
            
            case R.id.shuffle_mode_on:
                applyShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    retval = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    retval = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    retval = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This item always shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                retval = true;
                break;

            default:
                break;
        }
        if (!retval) {
            retval = ActionBarHelper.handleOptionsItem(this, menuItem);
        }
        if (!retval) {
            retval = super.onOptionsItemSelected(menuItem);
        }
        return retval;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause so that populateList can restore it.
        saveListPosition();
        configChanging = false;
    }

    /**
     * For the info dialog, the title falls back to track_has_no_title. Artist, album, year, stream
     * status and description each show their heading, rule and text only when that text is
     * non-empty. For the progress dialog, the fetch for pendingItem starts here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_GET_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoArtist);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoAlbum);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoYear);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoShoutcast);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                infoText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackInfoDescription);
                        infoText.setVisibility(View.VISIBLE);
                        ScrollView scroller =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll restore is posted so it runs after the text has been set.
                            scroller.post(new ScrollToPosition(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_LOAD_TRACK_INFO) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream's metadata is fetched only when its URI differs from
                    // lastBadHtml; otherwise empty metadata is posted.
                    boolean gotoStreamInfo = isNewHtml(item.getUri());
                    if (gotoStreamInfo) {
                        pendingItem = item;
                        ItemPlaybackListener runOnPlayback =
                                new ItemPlaybackListener(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(runOnPlayback);
                        metadataTask = fetchTask;
                        fetchTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    ItemInfoCallback callback = new ItemInfoCallback(this, item);
                    boolean isAsset = item.isAsset();
                    if (isAsset) {
                        // Assets are opened under the playlist id, so id "x" and URI "a.mp3" open
                        // "x/a.mp3"; an empty or null id leaves the URI alone.
                        MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                        metadataTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folderName = (playlist != null) ? playlist.getId() : null;
                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + "/" + fileName;
                            }
                            AssetFileDescriptor afd =
                                    getAssets().openFd(fileName);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ItemInfoRetry(this, item));
                            }
                        }
                    } else {
                        StreamFetchTask streamTask = new StreamFetchTask(callback);
                        metadataTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, an error toast is posted.
                if (handler != null) {
                    handler.post(new InfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Checks the submenu items that match the stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int id;
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                MenuItem checkedItem = shuffleModeMenu.findItem(id);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
                MenuItem checkedItem = repeatModeMenu.findItem(id);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only for expandable playlists: an EXPANDED status starts a new expansion and SAVED
        // starts a reload with a one-day age; other statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145685_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Applied here, after the list has been rebuilt.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is put in the bundle so onRestoreInstanceState can pass it on to
        // onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is captured only while the dialog shows; otherwise the key is absent
        // and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS, refreshPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getStreamType(this);

        // Binds with the START action and player type 0.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent =
                    new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, Audio145685.this,
                            AudioService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when null, and onStop unregisters and nulls them, so
        // each start registers once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio145685$AudioServiceReceiver(Audio145685.this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145685$SetRingtoneReceiver(Audio145685.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145685$PlaylistManagerReceiver(Audio145685.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the controls up to date, since the receivers were unregistered while stopped.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved unless the manager is already saving.
        if (playlistExpandable && !Audio145685_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so the next onStart and refreshPlaybackUi look them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Blinks the current time while paused; showCurrentTime stops it and startProgressTimer
     * starts it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable8(this));

    Runnable progressUpdater = new ProgressUpdater3(this);

    /**
     * The same connection is used for binding in onStart and playTrack and for unbinding in
     * onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection5(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
}
