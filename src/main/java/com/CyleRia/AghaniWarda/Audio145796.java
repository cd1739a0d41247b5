/*
 * A list screen that shows one bundled playlist, drives the shared audio service through start
 * intents, and mirrors playback in play and pause buttons, a seek bar and time labels. On creation
 * the playlist is either loaded from a saved JSON file through the playlist manager service, when
 * the resource arrays mark it expandable, or built at once from those arrays; manager results come
 * back as broadcasts to the nested receivers, which call package-visible methods here. onStart
 * binds the audio service and registers three receivers; onStop saves an expandable playlist,
 * unbinds, unregisters and drops cached views. Shuffle and repeat modes live in a shared
 * preferences file and are reapplied to every playlist the screen adopts, while a per-row context
 * menu covers ringtones, sharing, cache downloads and a track info dialog whose state survives
 * recreation through the instance bundle.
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

public class Audio145796 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean enabled = true;

    /**
     * Shared by every instance; consulted in onCreate to decide whether the action bar shows home
     * as up.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Ids passed to showDialog: onCreateDialog builds each dialog once per id and onPrepareDialog
     * refreshes it on every show.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int FETCHING_INFO_DIALOG = 3;

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, passed as the maximum age when loading the saved
     * playlist; onCreate passes 0 instead when track info is showing or pending.
     */
    private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    // How often to post a progress update to the UI.
    private static final long PROGRESS_UPDATE_INTERVAL_MILLIS = 1000;

    /**
     * Bundle keys written by onSaveInstanceState and read back by onCreate.
     */
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String TRACK_INFO_SHOWING = "ShowingTrackInfo";
    private static final String TRACK_INFO_PENDING_ITEM = "GettingTrackInfo";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Cancelled and cleared in onStop.
     */
    CacheUpdateTask cacheStateTask;

    /**
     * The playlist on screen; null until it is built in onCreate or delivered by a playlist
     * manager broadcast, and replaced on each load or expansion.
     */
    Playlist playlist;
    /**
     * Set when the resource arrays say the playlist can be expanded; it chooses between loading
     * through the manager and building in place, and makes onStop save and onRestart reload.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh creation without saved state; refreshListAdapter clears it once it has
     * had a chance to auto-play.
     */
    boolean autoPlayPending;

    PlaylistLoader playlistTask;
    /**
     * Set when bindService is requested so onStart does not bind a second time; onStop resets it
     * together with serviceBound.
     */
    private boolean bindRequested = false;

    private ImageView backgroundImage;

    /**
     * -1 means the theme id has not been resolved; onCreate fills it once.
     */
    int themeId = -1;
    private StreamType playerMode = StreamType.STREAM;
    /**
     * Cleared in onStop after unbinding; while false, playTrackAt requests a new binding instead
     * of refreshing the seek bar.
     */
    boolean serviceBound = false;
    boolean cacheServiceBound;
    /**
     * The bound player; null until connected and set back to null in onDestroy, so callers check
     * it before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Looked up lazily and cached; onCreate and updatePlayPauseButtons share these cached views.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Package-visible for the receivers; updateSeekBar looks it up again on every call and onStop
     * drops it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * One toast is reused so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Created with the activity, so it posts to the main thread, where the track info runnables
     * can touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Feature switches gating the context menu entries and the share action; all start enabled and
     * this class does not change them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state captured in onSaveInstanceState or read in onRestoreInstanceState, then
     * applied once in onResume and cleared.
     */
    private Parcelable listState;
    /**
     * Null until the options menu keeps a refresh item; showRefreshProgress and
     * hideRefreshProgress change its action view only when it is set.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show it; saved in the bundle.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh entry in the options menu; set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Added to every list row position to get the playlist index used by clicks and context menus.
     */
    private int listOffset;

    boolean blinkVisible = false;

    /**
     * Connection objects for the audio and cache services; unbindService needs the same instance
     * that bindService received.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);

    // Blinks the current time while playback is paused.
    ProgressTimer ticker = new ProgressTimer(new BlinkRunnable5(this));

    /**
     * Posted by updateSeekBar one interval later, and only while the service is playing.
     */
    Runnable seekBarUpdater = new ProgressUpdateRunnable5(this);

    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    // Track info dialog state, kept across configuration changes.
    boolean showingTrackInfo;
    /**
     * The running metadata fetch; postTrackInfo clears it and onDestroy cancels it.
     */
    InfoTask infoTask;
    /**
     * Item whose info the progress dialog is fetching; saved in the bundle, and a restored value
     * makes onCreate load the playlist with age 0.
     */
    AudioItem gettingTrackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Scroll offset of the track info dialog; saved only while that dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * When a live stream's URI equals this value, hasChangedHtml is false and its metadata fetch
     * is skipped; the value is saved in the bundle.
     */
    volatile String lastBad7Html;
    private View trackInfoView;

    /**
     * Last text given to setTrackTitle; saved in the bundle and compared with the no-track text by
     * the receivers.
     */
    String statusText;

    /**
     * Created and registered in onStart, then unregistered and set to null in onStop so the next
     * start registers fresh ones.
     */
    private Audio145796$AudioServiceReceiver audioServiceReceiver;
    private Audio145796$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145796$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Builds share text for one item, wrapped in the listening_to format. A titled item gets
     * album, artist and year in parentheses and, when shouldShareUri is true, its URI after a
     * space; an untitled item uses its URI alone, and a null item gives an empty title inside the
     * format.
     */
    private String buildTrackTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                final String albumTitle = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = albumTitle != null
                        && albumTitle.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                // The parenthesis starts with the first field present: title "Song" with artist
                // "Band" and year "1999" but no album gives "Song (Band, 1999)"; with none of the
                // three present no parentheses are added.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += albumTitle;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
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
                title = item.getUri();
                if (title == null || title.length() == 0) {
                    title = "";
                } else {
                    title = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Hands a playlist item to SetRingtoneService after checks in this order: external storage
     * mounted, playlist present, index valid, item not a live stream, and a phone radio present
     * for the ringtone type. Each failed check shows a long toast and returns; the service's own
     * result broadcasts are not acted on by its receiver.
     */
    private void setAsRingtone(int itemNumber, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(itemNumber)
                        ? playlist.getItem(itemNumber)
                        : null;
                if (item != null) {
                    // Live streams cannot be used as ringtones.
                    if (item.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    // Notification and alarm sounds are allowed without a phone radio; only
                    // TYPE_RINGTONE requires one.
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    // The item is sent as a parcel, with the playlist id as the folder extra and
                    // the ringtone type as an int.
                    intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getId());
                    intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager types,
            // before the message is built.
            String mediaName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, mediaName);
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Sends LOAD with the playlist file name and maxAge in milliseconds; the playlist manager
     * receiver handles the resulting PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.action.LOAD", null,
                this, Audio145796_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145796_playlist.json");
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist: the first call creates the adapter and later calls swap the
     * adapter's playlist, so the list keeps one adapter. It then scrolls to the position
     * saveListPosition stored and, on a fresh start, may auto-play. A null listView makes it do
     * nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio145796);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the saved list position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Both values default to 0, so a first run opens at the top of the list.
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // On first creation, start the first track if the service is not busy with it.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts track 0 when the service is stopped, or when it is paused
                // holding a different playlist.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isCurrent)) {
                    playTrackAt(0);
                }
                // Cleared only after a check with both playlist and service present; a call made
                // before the service connects leaves it set for a later call.
                autoPlayPending = false;
            }
        }
    }

    // Fills the track info fields from the stream metadata of the given item.
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Compared by reference with the shared empty instance. Otherwise the title gets the song
        // title after a blank line, and the Shoutcast text lists status, current and unique
        // listeners, peak, maximum and bitrate on separate lines.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Any non-zero status shows as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Always cleared, so loadTrackInfoView hides the artist, album and year sections after
        // this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending fetch before posting, so a later onSaveInstanceState no longer saves the
     * item and onCreate does not treat it as pending; the result is handled by a runnable on the
     * handler's thread.
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        infoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new PlaybackBeginRunnable(Audio145796.this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(ShuffleMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    view.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    view.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's, updates the icon, stores it
     * under PLAYLIST_MODE and toasts a non-empty message. Switching to SHUFFLE reshuffles the
     * playlists.
     */
    private void setShuffleMode(ShuffleMode mode, String toastString) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null
                ? audioService.getPlaylist()
                : null;
        if (servicePlaylist != null) {
            // The service's playlist takes the mode even when it is a different playlist from this
            // screen's.
            servicePlaylist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                // Don't shuffle the same playlist twice
                if (playlist != null) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        // Stored as the enum name in the activity-wide preferences file that getShuffleMode reads;
        // commit writes synchronously before returning.
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    private void updateRepeatIcon(RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    view.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    view.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    view.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Gives the mode to the service directly and to this screen's playlist, then updates the icon
     * and stores REPEAT_MODE for getRepeatMode. A non-empty toast string is shown.
     */
    private void setRepeatMode(RepeatMode mode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Both icons follow the stored preferences rather than the playlist fields.
     */
    void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Shows pause and hides play only when the caller reports playing and this screen's playlist
     * is the service's; any other case shows play. Example: a Paused broadcast passes false, so
     * play appears even though the playlists match.
     */
    void updatePlayPauseButtons(boolean playerCall) {
        boolean isPlaying = playerCall && isPlayingPlaylist();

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
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null
                && uri != null
                && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null URL that differs from lastBad7Html; a null URL gives false.
     */
    boolean hasChangedHtml(String url) {
        return url != null
                && !url.equals(lastBad7Html);
    }

    /**
     * Copies the track info fields into the dialog view built by onCreateDialog; returns at once
     * without it. The title always shows, falling back to a placeholder, while each other section
     * shows its heading, divider line and text only when its field is non-empty and hides all
     * three otherwise.
     */
    private void loadTrackInfoView() {
        if (trackInfoView == null) {
            return;
        }
        TextView titleTextView = (TextView) trackInfoView.findViewById(
                R.id.title_text);
        if (titleTextView != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                titleTextView.setText(trackInfoTitle);
            } else {
                titleTextView.setText(getString(R.string.track_has_no_title));
            }
        }

        // Show, hide or update Artist
        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(trackInfoArtist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }

        // Show, hide or update Album
        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeadingView != null) {
                albumHeadingView.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
                albumLine.setVisibility(View.VISIBLE);
            }
            if (albumTextView != null) {
                albumTextView.setText(trackInfoAlbum);
                albumTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (albumHeadingView != null) {
                albumHeadingView.setVisibility(View.GONE);
            }
            if (albumLine != null) {
                albumLine.setVisibility(View.GONE);
            }
            if (albumTextView != null) {
                albumTextView.setVisibility(View.GONE);
            }
        }

        // Show, hide or update Year
        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeadingView != null) {
                yearHeadingView.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
                yearLine.setVisibility(View.VISIBLE);
            }
            if (yearTextView != null) {
                yearTextView.setText(trackInfoYear);
                yearTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (yearHeadingView != null) {
                yearHeadingView.setVisibility(View.GONE);
            }
            if (yearLine != null) {
                yearLine.setVisibility(View.GONE);
            }
            if (yearTextView != null) {
                yearTextView.setVisibility(View.GONE);
            }
        }

        // Show, hide or update Shoutcast
        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeadingView != null) {
                shoutcastHeadingView.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastTextView != null) {
                shoutcastTextView.setText(trackInfoShoutcast);
                shoutcastTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (shoutcastHeadingView != null) {
                shoutcastHeadingView.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastTextView != null) {
                shoutcastTextView.setVisibility(View.GONE);
            }
        }

        // Show, hide or update Description
        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeadingView != null) {
                descriptionHeadingView.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
                descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionTextView != null) {
                descriptionTextView.setText(trackInfoDescription);
                descriptionTextView.setVisibility(View.VISIBLE);

                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
                        R.id.scrollview);
                if (scrollView != null) {
                    // Queued on the scroll view instead of run here, so it runs only after this
                    // method returns and the new description text is in place.
                    scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                }
            }
        } else {
            if (descriptionHeadingView != null) {
                descriptionHeadingView.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
                descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionTextView != null) {
                descriptionTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes index the current track and asks the service to play it with autoplay off. The index
     * is a playlist position but the item comes from the list adapter, so both must cover it;
     * nothing is sent while audioService is null.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audio145796.this, audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // rewrite the title from the service's now-playing text.
            trackTitleView = null;

            // Without a binding a new one is requested with the same intent; otherwise the seek
            // bar is refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Keeps the service's current track selected in the given playlist and hands it to the service.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // When the service holds a different object for the same playlist, its index is kept
            // if it still points at the playing item; otherwise the item is searched by equality,
            // then by URI. Example: service at index 3 playing X, X now at 5, so the new
            // playlist's current index becomes 5; if no valid index is found, the index stays as
            // it was.
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                if (currentPlaylist != playlist) {
                    // A different playlist in the service is left alone: neither the state copy
                    // nor the hand-over happens.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !newPlaylist.isValidIndex(currentIndex)
                            || !AudioItem.isSame(newPlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied even when the service holds this screen's own
                // playlist object.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached when the service held no playlist or the same one; the service then gets the
            // new object and refreshes.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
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
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String mediaName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                mediaName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                mediaName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                mediaName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return mediaName;
    }

    /**
     * Looks up and caches the elapsed time label on first use; without the label the text is
     * dropped.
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
     * Builds an empty playlist shell with the stored modes, makes it the manager's current
     * playlist and sends EXPAND with the resource array ids and SAVE_AFTER_EXPANDING set. The
     * spinner shows until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING. If the shell
     * cannot be built, a toast appears and the list redraws with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio145796_PlaylistManager.class);

        // This local shadows the field, so the screen's playlist is not replaced here; the
        // receiver replaces it later.
        final Playlist playlist = new PlaylistBuilder(this)
                .setName("Audio145796/playlist_609341_499528_145796")
                .setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (playlist == null) {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        } else {
            Audio145796_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio145796_track_files);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio145796_track_titles);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio145796_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio145796_track_types);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                    "Audio145796_playlist.json");
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
    }

    /**
     * statusText is updated even when the title view is missing, so saved state and the receivers'
     * comparisons still see the text.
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
     * Reads REPEAT_MODE from preferences, defaulting to OFF when nothing is stored; valueOf throws
     * for a stored name that is not a constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Reads PLAYLIST_MODE from preferences the same way, defaulting to SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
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
     * Stores the first visible row and its pixel offset in activity-private preferences, plus the
     * playlist's player state and current index. Example: row 12 scrolled 30 px above the top is
     * saved as 12 and -30, which refreshListAdapter passes to setSelectionFromTop.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * True whenever the service holds this screen's playlist, whatever its play state; false when
     * either is missing.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = audioService != null
                                && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist());
        return isPlaying;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no phone
     * radio.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text: the service's now-playing text plus a shareable URI when it has a track,
     * else this playlist's current item through buildTrackTitle, else the app name in the
     * listening_to format.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (audioService != null
                && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUri();
            }
        } else {
            if (playlist != null
                    && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                nowPlayingText = buildTrackTitle(item);
            }
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Before the options menu has a refresh item, the request is remembered in progressWhenReady
     * for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    // Stops blinking the current time and leaves it visible.
    void stopTicker() {
        // Does nothing until setCurrentTime has cached the time view; visibility is restored since
        // a blink may have left the label hidden.
        if (ticker != null && timeCurrentView != null) {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTicker() {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Zeroes the bar and the elapsed label, looking the bar up first if it was dropped.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Refreshes the bar from the service: enabled only while the service holds this playlist,
     * maximum set to the duration, progress to the position, and both labels formatted. A position
     * or duration of -1 shows 0 and 0:00. While playing it schedules seekBarUpdater one second
     * later.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null
                    && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int trackLength = audioService.getDuration();
                    final String text;
                    if (trackLength != -1) {
                        text = TimeFormatter.format(trackLength);
                    } else {
                        text = "0:00";
                    }
                    setTotalTime(text);

                    if (audioService.isPlaying()) {
                        // Scheduled only while playing; a paused player leaves the bar where it is
                        // until the next update.
                        seekBar.postDelayed(seekBarUpdater, PROGRESS_UPDATE_INTERVAL_MILLIS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlaybackProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The manager's current playlist is set before SAVE so the request finds this screen's
     * playlist as the current one.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.action.SAVE", null,
                this, Audio145796_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145796_playlist.json");
        Audio145796_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Called when a child activity is closed.
     *
     * @param requestCode The request code passed with the intent.
     * @param resultCode The result code for how the activity exited.
     * @param data The data Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicks on the playback controls.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Sends playback commands to the service through start intents and toggles the mode
        // indicators. Prev and next go to the service only when it holds this playlist; otherwise
        // they move the local selection and redraw the list.
        if (view == null) {
            return;
        }

        Intent intent;
        switch (view.getId()) {
            // Play hands the service this playlist and starts its current index, or 0 without a
            // playlist.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null,
                            Audio145796.this, audioService.getClass());
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                            playlist != null
                                ? playlist.getCurrentIndex()
                                : 0);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null,
                            Audio145796.this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            Audio145796.this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null,
                            Audio145796.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Without service playback the arrow only moves the selection; no audio
                    // starts.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;

            case R.id.next:
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null,
                            Audio145796.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
                break;

            case R.id.indicator_shuffle_box:
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with a
            // toast.
            case R.id.indicator_repeat_box:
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
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Handles the list item context menu.
     *
     * @return boolean True if the context menu item selection was consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the row position set in onCreateContextMenu and the group id chooses
        // the action; the playlist index is listOffset plus that row. An id of -1 or an unknown
        // group goes to the default handler.
        final int itemNumber = item.getItemId();
        if (itemNumber == -1) {
            return super.onContextItemSelected(item);
        }

        boolean consume = true;
        int groupId = item.getGroupId();
        switch (groupId) {
            // Ringtone, notification and alarm entries act only when their feature switch is on.
            case 1: // Ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(listOffset + itemNumber, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // Notification sound
                if (notificationEnabled) {
                    setAsRingtone(listOffset + itemNumber, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // Alarm sound
                if (alarmEnabled) {
                    setAsRingtone(listOffset + itemNumber, RingtoneManager.TYPE_ALARM);
                }
                break;

            // Shares text for the chosen row's item, not for the track currently playing.
            case 4: // Share
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(listOffset + itemNumber);
                        if (item2 != null) {
                            String nowPlayingText = buildTrackTitle(item2);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            String message = getString(R.string.error_could_not_get_selected_item);
                            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        String message = getString(R.string.error_no_playlist);
                        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Stores the item and shows the progress dialog; onPrepareDialog then starts the fetch
            // for it.
            case 6: // Track info
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(listOffset + itemNumber);

                    if (item2 != null) {
                        item2.getTrackType().isLiveStream();
                        gettingTrackInfoItem = item2;
                        showDialog(FETCHING_INFO_DIALOG);
                    }
                }
                break;

            // Only cacheable items that are not live streams are downloaded; a bound cache service
            // is asked directly, otherwise a DOWNLOAD intent starts it with AUTOPLAY true.
            case 11: // Download and play
                if (playlist == null) {
                    break;
                }
                final AudioItem audioItem = playlist.getItem(listOffset + itemNumber);
                if (audioItem == null
                        || !audioItem.isCacheable()
                        || audioItem.getTrackType().isLiveStream()) {
                    break;
                }
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(audioItem.getUri(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra(
                            "com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                    downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                break;

            // Same as download and play, but with autoplay off.
            case 12: // Download for later
                if (playlist == null) {
                    break;
                }
                final AudioItem audioItem2 = playlist.getItem(listOffset + itemNumber);
                if (audioItem2 == null
                        || !audioItem2.isCacheable()
                        || audioItem2.getTrackType().isLiveStream()) {
                    break;
                }
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(audioItem2.getUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra(
                            "com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem2.getUri());
                    downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;

            // Needs the bound cache service; there is no intent fallback for cancelling.
            case 13: // Cancel download
                if (playlist == null || audioCacheService == null) {
                    break;
                }
                final AudioItem audioItem3 = playlist.getItem(listOffset + itemNumber);
                if (audioItem3 != null) {
                    audioCacheService.cancelDownload(audioItem3.getUri());
                }
                break;

            case 14: // Play
                playTrackAt(listOffset + itemNumber);
                break;

            case 15: // Play
                playTrackAt(listOffset + itemNumber);
                break;

            // Pause and stop act only on the row that is the current track of the playlist the
            // service holds.
            case 16: // Pause if this is the current track
                final int pausePosition = listOffset + itemNumber;
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pausePosition)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            Audio145796.this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case 17: // Stop if this is the current track
                final int stopPosition = listOffset + itemNumber;
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(stopPosition)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            Audio145796.this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            // Rewinds to 0 through the service when this row is the current track, and clears the
            // cached progress for the item's URI; the list redraws when either happened.
            case 18: // Reset the playback position
                final int index = listOffset + itemNumber;
                if (audioService != null
                        && playlist != null) {
                    boolean moved = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(index), 0);
                        }
                        moved = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getItemUri(index), 0);
                        moved = true;
                    }
                    if (moved) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes directly, or through a DELETE intent when the cache service is not bound.
            case 19: // Delete the cached copy
                if (playlist == null) {
                    break;
                }
                final AudioItem audioItem4 = playlist.getItem(listOffset + itemNumber);
                if (audioItem4 != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteCachedFile(audioItem4.getUri());
                    } else {
                        Intent deleteIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra(
                                "com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem4.getUri());
                        startService(deleteIntent);
                    }
                }
                break;

            default:
                consume = super.onContextItemSelected(item);
                break;
        }

        return consume;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires click listeners, applies the theme and restores bundle
        // state, then obtains a playlist: loaded through the manager when expandable, otherwise
        // built from the resource arrays at once. When the manager is already loading, its
        // broadcasts deliver the playlist to the receiver instead.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id from its own XML.
            stub.setInflatedId(-1);
            View controlsLayout = stub.inflate();
            // Hide the stub if nothing was inflated
            if (controlsLayout == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsLayout.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A color string that fails to parse leaves the default text color.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Invalid color
                    }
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleImage = findViewById(R.id.indicator_shuffle_box);
        if (shuffleImage != null) {
            shuffleImage.setOnClickListener(this);
        }

        View repeatImage = findViewById(R.id.indicator_repeat_box);
        if (repeatImage != null) {
            repeatImage.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Register the listView for context menus
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio145796_background_image);
        }

        boolean needsManualSync = false;
        // Track info and status text come back from the bundle so a dialog shown before recreation
        // can be filled again.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWING);

            lastBad7Html = savedInstanceState.getString(LAST_BAD_7_HTML);
            String s = "got mLastBad7Html: " + lastBad7Html;

            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_PENDING_ITEM);
            if (gettingTrackInfoItem != null) {
                // A restored pending item means the fetch restarts, so the playlist load below
                // uses age 0.
                needsManualSync = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }

        // Only a fresh launch auto-plays; a recreation from saved state does not.
        autoPlayPending = savedInstanceState == null;

        if (!Audio145796_PlaylistManager.isLoading(this)) {
            // Load the playlist, or build it from the resource arrays if it can't be expanded
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145796_track_types,
                    R.array.Audio145796_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 0 instead of one day when track info was showing or pending.
                loadPlaylist(showingTrackInfo || needsManualSync ? 0 : ONE_DAY_MILLIS);
            } else {
                playlist = new PlaylistBuilder(this)
                    .setName("Audio145796/playlist_609341_499528_145796")
                    .setTracks(this,
                            R.array.Audio145796_track_files,
                                R.array.Audio145796_track_titles,
                                    R.array.Audio145796_track_descriptions,
                                        R.array.Audio145796_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                // A built playlist is shown at once; no manager broadcast follows for it.
                refreshListAdapter(listView);
            }
        } else {
            // A recreated instance keeps the restored flag; only a fresh launch checks
            // expandability again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio145796_track_types,
                        R.array.Audio145796_track_files);
                if (playlistExpandable) {
                    needRefreshAction = true;
                }
            }

            if (Audio145796_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActionBarHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu for a list item.
     *
     * @param menu
     * @param view
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo) {
        // Adds entries whose group names the action and whose item id is the row position, read
        // back in onContextItemSelected. A missing playlist or invalid index leaves only what the
        // superclass added. The ringtone entry needs a phone radio as well as its switch.
        super.onCreateContextMenu(menu, view, menuInfo);
        // The menu info comes from the list view registered in onCreate, which supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int itemNumber = info.position;
        final int offset = itemNumber + listOffset;
        if (playlist == null || !playlist.isValidIndex(offset)) {
            return;
        }

        final AudioItem audioItem = playlist.getItem(offset);
        if (audioItem != null) {
            final String titleText = audioItem.getTitle();
            menu.setHeaderTitle(titleText);
            menu.add(6, itemNumber,
                    0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, itemNumber,
                    0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, itemNumber,
                    0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, itemNumber,
                    0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, itemNumber,
                    0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;

        switch (dialogId) {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(
                            R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
                            .setOnCancelListener(new DismissCancelListener(this))
                            .create();
                break;

            case FETCHING_INFO_DIALOG:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                            .setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new CancelTaskListener(this));
                break;

            case ABOUT_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

    /**
     * Initialize the contents of the options menu.
     *
     * @param menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share intent is fixed when the menu is built, so it reflects playback at that
        // moment.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)
                        shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeps refresh only for expandable playlists and applies a spinner request made before
        // the item existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending track info task and releases the background image.
     */
    @Override
    protected void onDestroy() {
        // Cancels the metadata fetch, drops the service reference and clears the background image
        // drawables.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Positions that come out negative after adding listOffset are ignored.
        final int itemPosition = listOffset + position;
        if (itemPosition >= 0) {
            playTrackAt(itemPosition);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean consume = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    intent =
                            new Intent(audioService.getStopAction(), null,
                                    Audio145796.this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.refresh:
                // Save index into list so that when we go back, the view position is saved.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                consume = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                consume = false;
                break;

            case R.id.repeat_mode_off:
                consume = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consume = true;
                }
                break;

            case R.id.repeat_mode_single:
                consume = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consume = true;
                }
                break;

            case R.id.repeat_mode_all:
                consume = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consume = true;
                }
                break;

            // This entry only reports that there is no current track.
            case R.id.goto_current_track:
                String m = getString(R.string.no_current_track);
                Toast toast = Toast.makeText(this, m, Toast.LENGTH_LONG);
                toast.show();
                break;

            default:
                consume = false;
                break;
        }

        return consume
                    || ActionBarHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position when the activity is paused.
     */
    @Override
    protected void onPause() {
        // Saving on pause keeps the scroll position in preferences before the activity may be
        // stopped or destroyed.
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                loadTrackInfoView();
            }
        } else if (dialogId == FETCHING_INFO_DIALOG) {
            AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (hasChangedHtml(item.getUri())) {
                        gettingTrackInfoItem = item;
                        MetadataFetchTask task = new MetadataFetchTask(
                                new PlaybackErrorListener(this, item));
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    PlaylistLoadCallback callback = new PlaylistLoadCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getId() : null;
                            // Example: playlist id "folder" and URI "a.mp3" give "folder/a.mp3"; a
                            // null or empty id uses the URI alone.
                            String path = folder != null && !"".equals(folder)
                                    ? folder + "/" + fileName
                                    : fileName;
                            task.execute(getAssets().openFd(path));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            infoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamFetchTask task = new StreamFetchTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // The item was cleared, so reset the dialog
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable4(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries matching the stored modes each time the menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int checkedId;
                switch (mode) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called after activity has been stopped and is now going to be displayed to the user again.
     */
    @Override
    protected void onRestart() {
        // For expandable playlists, reads the manager's saved status: EXPANDED re-expands, SAVED
        // reloads with a one-day age, and any other status does nothing.
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145796_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    /**
     * Restore the UI state after the onCreate() callback has been invoked.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the saved list state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Remembers that the activity is being recreated for a configuration change.
     *
     * @return
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save information to be passed to the bundle.
     *
     * @param outInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {
        // Saves list state, the pending item, lastBad7Html, the track info fields, menu flags and
        // status text for onCreate. The scroll offset is written only while the track info dialog
        // is showing, so otherwise onCreate reads 0.
        super.onSaveInstanceState(outInstanceState);

        listState = getListView().onSaveInstanceState();
        outInstanceState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
            outInstanceState.putParcelable(TRACK_INFO_PENDING_ITEM, gettingTrackInfoItem);
        }

        outInstanceState.putString(LAST_BAD_7_HTML, lastBad7Html);
        outInstanceState.putBoolean(TRACK_INFO_SHOWING, showingTrackInfo);
        if (showingTrackInfo
                && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        outInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        outInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        outInstanceState.putString("TrackInfoYear", trackInfoYear);
        outInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        outInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        outInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outInstanceState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        // Binds to the service with the START action unless a binding exists or is pending,
        // registers the three receivers when absent, and refreshes the seek bar.
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerMode = PodcastPreferences.getStreamType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");

            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            // TRACK_CHANGED passes this filter, but AudioServiceReceiver has no branch for it.
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145796$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio145796$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Create and register the PlaylistManager BroadcastReceiver
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145796$PlaylistManagerReceiver(Audio145796.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves the playlist if needed, unbinds from the service and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving, cancels the cache
        // task, unbinds, unregisters the receivers and drops cached views.
        super.onStop();

        if (playlistExpandable) {
            if (!Audio145796_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        if (serviceBound) {
            // serviceBound and bindRequested are reset together so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropped so later calls look the views up again; onStart's updateSeekBar finds the bar
        // anew.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
