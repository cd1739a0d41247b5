/*
 * Shows a fixed audio playlist in a list and drives playback through a bound AudioService, with
 * transport buttons, shuffle and repeat toggles, a seek bar and per-track context actions. The
 * playlist comes straight from resource arrays or, when Playlist.isExpandable says so, from the
 * Audio145778_PlaylistManager service, whose broadcasts reach PlaylistManagerReceiver; playback
 * broadcasts reach AudioServiceReceiver. Receivers and binding exist only between onStart and
 * onStop, and onStart ends with refreshPlaybackUi to catch up. Shuffle and repeat modes persist in
 * shared preferences, list position in the activity's own preferences. Track info flows through
 * dialog 3, which starts a fetch, then dialog 2.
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

public class Audio145778 extends SherlockListActivity implements View.OnClickListener {


        private static boolean showDefaultFlag = true;

        /**
         * Static, so one ThemeHelper serves every instance; onCreate asks it whether the action
         * bar's home button should act as up for the "list" screen.
         */
        private static ThemeHelper homeUpChecker = new ThemeHelper();
        /**
         * -1 means not resolved yet; onCreate fills it from ActionBarHelper, and the share
         * fallback uses it to look up the app name.
         */
        int themeId = -1;
        boolean cacheServiceBound;
        /**
         * Each receiver is non-null exactly while registered: onStart creates and registers it
         * only when null, and onStop unregisters and nulls it, so no receiver is registered twice
         * and a later start registers a fresh one.
         */
        private Audio145778$AudioServiceReceiver audioServiceReceiver;
        private Audio145778$SetRingtoneReceiver setRingtoneReceiver;
        private Audio145778$PlaylistManagerReceiver playlistManagerReceiver;
        /**
         * Found lazily by id and cached; updatePlayPauseButtons keeps one of the pair visible and
         * the other gone.
         */
        private ImageButton playButton;
        private ImageButton pauseButton;
        private ImageView backgroundImage;
        /**
         * Reread from PodcastPreferences on each onStart.
         */
        private StreamType playerType = StreamType.STREAM;
        /**
         * Created on first use and then reused, so each showToast call replaces the text of the
         * same Toast instead of making a new one.
         */
        private Toast toast = null;
        /**
         * bindRequested is set before each bindService call so onStart does not bind again while a
         * bind is pending; onStop clears both flags when it unbinds.
         */
        boolean serviceBound = false;
        private boolean bindRequested = false;


        /**
         * Builds the "listening to" text for one item. With title "Song", album "A", no artist and
         * year "1999" the inner text is "Song (A, 1999)". If shouldShareUri is true, a space and
         * the URI follow. Without a title only the URI is used, and a null or empty URI gives "". A
         * null item also gives "". The result is always passed through R.string.listening_to.
         */
        private String buildNowPlayingText(AudioItem audioItem) {

                String trackName = "";
                if (audioItem != null ) {
                        trackName = audioItem.getTitle();
                        if (trackName != null && trackName.length() > 0) {
                                String album = audioItem.getAlbum();
                                String artist = audioItem.getArtist();
                                String year = audioItem.getYear();
                                boolean haveAlbum = album != null && album.length() > 0;
                                boolean haveArtist = artist != null && artist.length() > 0;
                                boolean haveYear = year != null && year.length() > 0;
                                // The bracket is added only when at least one of album, artist or
                                // year is non-empty, so a bare title never gets "()".
                                if (haveAlbum || haveArtist || haveYear) {
                                        // With title "Song", artist "B", no album and year "1999"
                                        // this yields "Song (B, 1999)"; with only a year it is
                                        // "Song (1999)".
                                        trackName += " (";
                                        if (haveAlbum) {
                                                trackName += album;
                                                if (haveArtist) {
                                                        trackName += ", " + artist;
                                                }
                                                if (haveYear) {
                                                        trackName += ", " + year;
                                                }
                                        } else if (haveArtist) {
                                                trackName += artist;
                                                if (haveYear) {
                                                        trackName += ", " + year;
                                                }
                                        } else if (haveYear) {
                                                trackName += year;
                                        }
                                        trackName += ")";
                                }
                                if (audioItem.shouldShareUri()) {
                                        if (trackName.length() > 0) {
                                                trackName += " ";
                                        }
                                        trackName += audioItem.getUri();
                                }
                        } else {
                                // An item without a title is named by its URI alone, and
                                // shouldShareUri is not consulted in this branch.
                                trackName = audioItem.getUri();
                                if (trackName == null || trackName.length() <= 0) {
                                        trackName = "";
                                } else {
                                        trackName = audioItem.getUri();
                                }
                        }
                }
                String nowPlayingText = getString(R.string.listening_to, trackName);
                return nowPlayingText;
        }


        /**
         * Checks, in order, that external storage is mounted, a playlist exists, the position is a
         * valid index, the item is not a live stream and, for TYPE_RINGTONE only, that the device
         * has telephony; the first failed check shows a long toast and stops. On success
         * SetRingtoneService is started with the item, the playlist id as folder and the type, and
         * its result comes back as a broadcast for SetRingtoneReceiver. The no-storage and
         * live-stream messages call getTypeName, which throws for a type other than the three it
         * knows.
         */
        private void setAsRingtone(int position, int ringtoneType) {

                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        if (playlist != null) {
                                AudioItem audioItem = null;
                                if (playlist.isValidIndex(position)) {
                                        audioItem = playlist.getItem(position);
                                }
                                if (audioItem != null) {
                                        if (audioItem.getTrackType().isLiveStream()) {
                                                String typeName = getTypeName(ringtoneType);
                                                String errorMessage = getString(R.string.unable_to_set_live_stream, typeName);
                                                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                                        } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                                        } else {
                                                Intent intent = new Intent(this, SetRingtoneService.class);
                                                intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
                                                String folder = playlist.getId();
                                                intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", folder);
                                                intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                                                startService(intent);
                                        }
                                } else {
                                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                        } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                } else {
                        String typeName = getTypeName(ringtoneType);
                        String errorMessage = getString(R.string.unable_to_set_no_external_storage, typeName);
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
        }


        /**
         * Null before it is assigned and again after onDestroy; most uses check for null, and the
         * rest sit behind isServicePlayingPlaylist, which is false while it is null.
         */
        AudioService audioService;
        /**
         * When null, context-menu cache actions fall back to starting AudioCacheService with an
         * action intent, and isCached reports false.
         */
        AudioCacheService audioCacheService;
        /**
         * Built from resource arrays in onCreate or replaced by PlaylistManagerReceiver when the
         * manager loads or expands a list; many paths check it for null because it stays null
         * until one of these happens.
         */
        Playlist playlist;
        /**
         * These four flags are only read, never reassigned in this class, and gate both the
         * context-menu entries and their handling.
         */
        private boolean ringtoneEnabled = true;
        private boolean notificationEnabled = true;
        private boolean alarmEnabled = true;
        private boolean shareEnabled = true;
        /**
         * Inflated when dialog 2 is created and filled each time it is prepared.
         */
        private View trackInfoView;
        /**
         * The trackInfo strings feed dialog 2 and survive recreation through the instance-state
         * bundle; a null or empty string hides that section of the dialog.
         */
        String trackInfoTitle;           
        String trackInfoAlbum;
        String trackInfoArtist;     
        String trackInfoYear;           
        String trackInfoShoutcast;      
        String trackInfoDescription;    
        /**
         * Scroll offset of the track-info scroll view, captured in onSaveInstanceState while the
         * dialog shows and read back from the bundle in onCreate.
         */
        int trackInfoScrollY;    
        /**
         * The item whose info is being fetched: set before dialog 3 is shown and when a fetch
         * starts, cleared by postTrackInfo and on failure, and saved as "GettingTrackInfo" so
         * onCreate can tell a request was in progress.
         */
        AudioItem pendingTrackItem;  
        /**
         * When false, preparing dialog 2 leaves its views untouched.
         */
        boolean showingTrackInfo;        
        /**
         * URL that differsFromLastHtml compares against before refetching stream status; volatile,
         * so a write on one thread is seen by later reads on others. Saved under the key
         * "LastBad7Html".
         */
        volatile String lastBadHtml;         
        /**
         * The running track-info fetch; cancelled in onDestroy and cleared by postTrackInfo.
         */
        InfoTask trackInfoTask;   
        private PlaylistCacheSyncTask2 cacheStateTask;
        android.os.AsyncTask pendingOperation;
        /**
         * When false, onCreateOptionsMenu removes the share item instead of setting up its
         * provider.
         */
        private boolean shareActionEnabled = true;
        boolean blinkVisible = false;
        /**
         * Created with the activity, so posted runnables run on the looper of the thread that
         * built it, the main thread for an activity.
         */
        private final Handler handler = new Handler();
        /**
         * Added to adapter positions to get playlist indexes; never reassigned in this class, so
         * the two coincide.
         */
        private int listOffset;
        /**
         * Cached title view; playTrack and onStop null it, and refreshPlaybackUi treats null as
         * the cue to set the title from the service, which also looks the view up again.
         */
        private TextView trackTitleView;
        /**
         * Display rotation read in onCreate.
         */
        private int displayRotation = -1;
        /**
         * True only when onCreate ran without saved state; updateList consumes it to start the
         * first track.
         */
        boolean initialLoad;
        /**
         * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable
         * and kept across recreation.
         */
        boolean needRefreshAction;
        /**
         * Remembers a showProgress call made before the refresh item existed, so
         * onCreateOptionsMenu can replay it; kept across recreation.
         */
        private boolean progressWhenActionReady;
        private MenuItem refreshMenuItem;
        /**
         * Carries the list view state from onRestoreInstanceState to onResume, which applies and
         * clears it.
         */
        private Parcelable savedListState;
        /**
         * Set from Playlist.isExpandable; decides whether onRestart and onStop talk to the
         * playlist manager.
         */
        private boolean playlistIsExpandable;
        /**
         * Set in onRetainNonConfigurationInstance and cleared in onPause.
         */
        private boolean retainingInstance;

        /**
         * Asks the playlist manager to load the saved JSON playlist; the answer arrives as
         * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter making the receiver expand from
         * resources. Callers pass 86400000, which is 24 hours in milliseconds, or 0.
         */
        private void loadPlaylist(long maxAgeMs) {
                Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.action.LOAD",
                    null, this, Audio145778_PlaylistManager.class);
                intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145778_playlist.json");
                intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
                startService(intent);
        }

        /**
         * Puts playlist into the list: the first call creates a PlaylistAdapter, later calls swap
         * the playlist into the existing one. It then restores the scroll position saved by
         * saveListPosition and, on the first load only, may start track 0. A null listView does
         * nothing, leaving initialLoad set.
         */
        void updateList(ListView listView) {

                if (listView != null) {
                        if (getListAdapter() == null) {
                                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145778));
                        } else {
                                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                                if (adapter != null) {
                                        adapter.setPlaylist(playlist);
                                }
                        }
                        // listIndex and listTop come from the activity's own preferences; with
                        // none saved the list goes to row 0 at offset 0.
                        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                        if (prefs != null) {
                                int listIndex = prefs.getInt("listIndex", 0);
                                int listTop = prefs.getInt("listTop", 0);
                                getListView().setSelectionFromTop(listIndex, listTop);
                        }
                        if (initialLoad && playlist != null && audioService != null) {
                                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                                // start the first track when the service has nothing from this list to play
                                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                                        // Reached when the service is stopped, or when it is paused
                                        // on another playlist (&& binds before ||).
                                        playTrack(0);
                                }
                                // Cleared only when both the playlist and the service were
                                // available, so a list shown before the service is connected keeps
                                // its chance to auto-start on a later call.
                                initialLoad = false;
                        }
                }
        }

        /**
         * Fills the track-info fields for a stream: the title, the current song from metadata when
         * present, a block of status lines and the item description. Artist, album and year are
         * blanked so dialog 2 hides those sections.
         */
        void setStreamTrackInfo(AudioItem audioItem, TrackMetadata metadata) {

                // TrackMetadata.empty() is compared by reference, so only that instance, or null,
                // counts as having no metadata.
                if (metadata != null && metadata != TrackMetadata.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        // With title "Radio" and song "Tune" the title becomes "Radio", two line
                        // separators, then "Tune"; an empty song title leaves just "Radio".
                        if (metadata.getSongTitle().length() > 0) {
                                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
                        } else {
                                trackInfoTitle = audioItem.getTitle();
                        }
                        // Five lines joined by the line separator: online or offline by whether
                        // getStatus is non-zero, then current and unique listeners, peak
                        // listeners, maximum listeners and bitrate, each formatted through a
                        // string resource.
                        trackInfoShoutcast = new StringBuilder()
                                .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                                        : getString(R.string.metadata_status_offline)).append(lineSeparator)
                                .append(getString(R.string.metadata_current_listeners,
                                        Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                                .append(getString(R.string.metadata_peak_listeners,
                                        Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                                .append(getString(R.string.metadata_max_listeners,
                                        Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                                .append(getString(R.string.metadata_bitrate,
                                        Integer.valueOf(metadata.getBitrate()))).toString();
                } else {
                        // Without metadata there is no status block, so that section of the dialog
                        // stays hidden.
                        trackInfoTitle = audioItem.getTitle();
                        trackInfoShoutcast = "";
                }
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = audioItem.getDescription();
        }

        /**
         * Called when a fetch ends: the task and pending item are cleared first so neither is
         * saved or cancelled later, then PlayerTrackLoadedRunnable is posted to the handler so the
         * result is applied on the handler's thread.
         */
        void postTrackInfo(AudioItem audioItem, TrackMetadata metadata) {

                trackInfoTask = null;
                pendingTrackItem = null;
                if (handler != null) {
                        handler.post(new PlayerTrackLoadedRunnable(this, audioItem, metadata));
                }
        }

        /**
         * Applies the mode to the activity list, shuffling it for SHUFFLE, then to the service's
         * list, which is shuffled only when hasSameOrder says its order differs from the activity
         * list. The indicator is updated, the mode is stored as PLAYLIST_MODE for getShuffleMode,
         * and a toast appears only for a non-empty message, so menu calls passing null stay
         * silent.
         */
        private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {

                if (playlist != null) {
                        playlist.setShuffleMode(shuffleMode);
                        if (shuffleMode == ShuffleMode.SHUFFLE) {
                                playlist.shuffle();
                        }
                }
                Playlist servicePlaylist = null;
                if (audioService != null) {
                        servicePlaylist = audioService.getPlaylist();
                }
                if (servicePlaylist != null) {
                        servicePlaylist.setShuffleMode(shuffleMode);
                        if (shuffleMode == ShuffleMode.SHUFFLE) {
                                boolean same = false;
                                if (playlist != null) {
                                        same = servicePlaylist.hasSameOrder(playlist);
                                }
                                if (!same) {
                                        servicePlaylist.shuffle();
                                }
                        }
                }
                updateShuffleIndicator(shuffleMode);
                // Mode 0 is MODE_PRIVATE; setRepeatMode, getRepeatMode and getShuffleMode use the
                // same file.
                SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
                if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                                // commit updates the preferences before returning, so the next
                                // getShuffleMode call reads the new name.
                                editor.commit();
                        }
                }
                if (toastMessage != null && toastMessage.length() > 0) {
                        showToast(toastMessage);
                }
        }

        void updateShuffleIndicator(ShuffleMode shuffleMode) {

                // Any mode other than SHUFFLE shows the off icon; a layout without the indicator
                // is skipped.
                ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
                if (shuffle != null) {
                        switch (shuffleMode) {
                        case SEQUENTIAL: {
                                shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                                break;
                        }       
                        case SHUFFLE: {
                                shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                                break;
                        }       
                        default: {
                                shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                                break;
                        }       
                        }
                }
        }

        /**
         * Same pattern as setShuffleMode without reordering: the service first, then the activity
         * list, the indicator, REPEAT_MODE in preferences and an optional toast.
         */
        private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {

                if (audioService != null) {
                        audioService.setRepeatMode(repeatMode);
                }
                if (playlist != null) {
                        playlist.setRepeatMode(repeatMode);
                }
                updateRepeatIndicator(repeatMode);
                SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
                if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                                editor.putString("REPEAT_MODE", repeatMode.name());
                                editor.commit();
                        }
                }
                if (toastMessage != null && toastMessage.length() > 0) {
                        showToast(toastMessage);
                }
        }

        void updateRepeatIndicator(RepeatMode repeatMode) {

                // OFF, ONE_TRACK and ALL_TRACKS each have an icon; any other value shows the off
                // icon.
                ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
                if (repeat != null) {
                        switch (repeatMode) {
                        case OFF: {
                                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                                break;
                        }       
                        case ONE_TRACK: {
                                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                                break;
                        }       
                        case ALL_TRACKS: {
                                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                                break;
                        }       
                        default: {
                                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                                break;
                        }       
                        }
                }
        }

        /**
         * Shows pause and hides play only when isPlaying is true and the service is on this
         * playlist; in every other case play shows. E.g. isPlaying true while the service plays
         * another list leaves play visible. Buttons are found lazily, so a layout without them is
         * skipped.
         */
        void updatePlayPauseButtons(boolean isPlaying) {

                boolean servicePlaying = false;
                if (isPlaying && isServicePlayingPlaylist()) {
                        servicePlaying = true;
                }
                if (playButton == null) {
                        playButton = (ImageButton) findViewById(R.id.play);
                }
                if (playButton != null) {
                        if (servicePlaying) {
                                playButton.setVisibility(View.GONE);
                        } else {
                                playButton.setVisibility(View.VISIBLE);
                        }
                }
                if (pauseButton == null) {
                        pauseButton = (ImageButton) findViewById(R.id.pause);
                }
                if (pauseButton != null) {
                        if (servicePlaying) {
                                pauseButton.setVisibility(View.VISIBLE);
                        } else {
                                pauseButton.setVisibility(View.GONE);
                        }
                }
        }

        /**
         * True only when the cache service is bound, uri is non-empty and a file exists at the
         * path the service gives for it; the checks short-circuit, so getFilePath is never called
         * with a null service or uri.
         */
        boolean isCached(String uri) {
                return audioCacheService != null && uri != null && uri.length() > 0
                    && new File(audioCacheService.getFilePath(uri)).exists();
        }

        /**
         * False for a null URL; true whenever the URL differs from lastBadHtml, including while
         * lastBadHtml is null.
         */
        boolean differsFromLastHtml(String url) {
                boolean differentUrl = url != null && ! url.equals(lastBadHtml);

                return differentUrl;
        }

        /**
         * Marks trackIndex current, hands the whole playlist to the service with autoplay off and
         * starts it with the play action and TRACK_INDEX. trackTitleView is dropped so
         * refreshPlaybackUi sets the title again. If not bound, the same intent is used to bind
         * and bindRequested is set; otherwise the UI is refreshed at once. The item is read from
         * the list adapter, so one must be set; a null item or service sends nothing.
         */
        void playTrack(int trackIndex) {

                if (playlist != null) {
                        playlist.setCurrentIndex(trackIndex);
                }
                AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
                if (audioItem != null && audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
                        startService(intent);
                        trackTitleView = null;
                        if (! serviceBound) {
                                bindRequested = true;
                                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                        } else {
                                refreshPlaybackUi();
                        }
                }
        }

        /**
         * Moves newPlaylist into the service while keeping the service's place. If the service
         * holds another object that is not the same playlist, nothing changes. For the same
         * playlist in another object, the service's current item is located in newPlaylist: its
         * old index if that slot holds the same item, else by item, else by URI, and a match
         * becomes current. The player state is copied, then the service gets newPlaylist. E.g.
         * service at 3 on item X, X now at 5: slot 3 fails, indexOf finds 5. With no service
         * playlist, newPlaylist is installed as is.
         */
        void syncServicePlaylist(Playlist newPlaylist) {

                if (audioService != null && newPlaylist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        if (servicePlaylist != null) {
                                // Compared with the activity field, which callers may already have
                                // set to newPlaylist; when the service holds that very object the
                                // index search is skipped.
                                if (servicePlaylist != playlist) {
                                        if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                                                return;
                                        }
                                        // keep the track the service is on selected in the new list
                                        int serviceIndex = servicePlaylist.getCurrentIndex();
                                        if (serviceIndex == -1 || !newPlaylist.isValidIndex(serviceIndex) || !AudioItem.isSame(newPlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
                                                AudioItem serviceAudioItem = audioService.getCurrentItem();
                                                if (serviceAudioItem != null) {
                                                        serviceIndex = newPlaylist.indexOf(serviceAudioItem);
                                                        if (serviceIndex == -1) {
                                                                serviceIndex = newPlaylist.indexOfUri(serviceAudioItem.getUri());
                                                        }
                                                } else {
                                                        serviceIndex = -1;
                                                }
                                        }
                                        if (newPlaylist.isValidIndex(serviceIndex)) {
                                                newPlaylist.setCurrentIndex(serviceIndex);
                                        }
                                }
                                newPlaylist.setPlayerState(audioService.getState());
                        }
                        audioService.setPlaylist(newPlaylist);
                        audioService.refresh();
                }
        }

        /**
         * A null or empty message shows nothing.
         */
        private void showToast(String statusMessage) {

                if (statusMessage != null && statusMessage.length() > 0) {
                        if (toast == null) {
                                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                        }
                        if (toast != null) {
                                toast.setText(statusMessage);
                                toast.show();
                        }
                }
        }

        /**
         * Maps a RingtoneManager type to its display name; any other value throws
         * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
         * TYPE_ALARM, as the context menu does.
         */
        private String getTypeName(int ringtoneType) {

                String typeName = "";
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

        private TextView timeTotalView;
        /**
         * Looks the view up only while the cached reference is null and drops the text when the
         * layout lacks the view.
         */
        private void setTimeTotal(String text) {

                if (timeTotalView == null) {
                        timeTotalView = (TextView) findViewById(R.id.time_total);
                }
                if (timeTotalView != null) {
                        timeTotalView.setText(text);
                }
        }

        /**
         * Package-visible so AudioServiceReceiver can reset its visibility; setTimeCurrent finds
         * and caches it like setTimeTotal.
         */
        TextView timeCurrentView;          
        final void setTimeCurrent(String text) {

                if (timeCurrentView == null) {
                        timeCurrentView = (TextView) findViewById(R.id.time_current);
                }
                if (timeCurrentView != null) {
                        timeCurrentView.setText(text);
                }
        }

        /**
         * Rebuilds the playlist from resource arrays through the manager: an empty named playlist
         * carrying the current modes goes into the manager's static slot, EXPAND is sent with the
         * ids of the file, title, description and type arrays and SAVE_AFTER_EXPANDING, and the
         * progress indicator starts. PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it
         * again. The local playlist shadows the field, so the activity's list is untouched until
         * the receiver replaces it.
         */
        final void expandPlaylist() {

                Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.action.EXPAND", null,
                            getApplicationContext(), Audio145778_PlaylistManager.class);
                Playlist playlist = new PlaylistBuilder(this).setName("Audio145778/playlist_609341_499528_145778")
                            .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                            .setOwner(getClass().getName()).build();
                if (playlist != null) {
                        Audio145778_PlaylistManager.setPlaylist(playlist);
                        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145778_track_files);
                        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145778_track_titles);
                        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145778_track_descriptions);
                        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145778_track_types);
                        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145778_playlist.json");
                        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
                        startService(intent);
                        showProgress();
                } else {
                        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                        ListView listView = getListView();
                        updateList(listView);
                }
        }

        String statusText;               
        /**
         * statusText mirrors the title so receivers can compare it with no_track and
         * onSaveInstanceState can keep it; it is set even when the view is missing.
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
         * Reads REPEAT_MODE, defaulting to OFF. valueOf returns a constant or throws for an
         * unknown name, so the fallbacks to the playlist, the service and OFF are reached only
         * when prefs is null.
         */
        final RepeatMode getRepeatMode() {

                RepeatMode repeatMode = null;
                SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
                if (prefs != null) {
                        String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
                        repeatMode = RepeatMode.valueOf(repeatModeName);
                }
                if (repeatMode == null) {
                        if (playlist != null) {
                                repeatMode = playlist.getRepeatMode();
                        } else if (audioService != null) {
                                repeatMode = audioService.getRepeatMode();
                        } else {
                                repeatMode = RepeatMode.OFF;
                        }
                }
                return repeatMode;
        }


        /**
         * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
         */
        final ShuffleMode getShuffleMode() {

                ShuffleMode shuffleMode = null;
                SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
                if (prefs != null) {
                        String shuffleModeName = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
                        shuffleMode = ShuffleMode.valueOf(shuffleModeName);
                }
                if (shuffleMode == null) {
                        if (playlist != null) {
                                shuffleMode = playlist.getShuffleMode();
                        } else if (audioService != null) {
                                shuffleMode = audioService.getShuffleMode();
                        } else {
                                shuffleMode = ShuffleMode.SEQUENTIAL;
                        }
                }
                return shuffleMode;
        }



    /**
     * Stores the first visible row and its top offset so updateList can return to it; e.g. row 7
     * scrolled 20 pixels up saves listIndex 7 and listTop -20. The player state name and current
     * index are stored too. Called from onPause and before a refresh expansion.
     */
    private void saveListPosition() {

                ListView listView = getListView();
                int listIndex = listView.getFirstVisiblePosition();
                int listTop = 0;
                View itemView = listView.getChildAt(0);
                if (itemView != null) {
                        listTop = itemView.getTop();
                }
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                                editor.putInt("listIndex", listIndex);
                                editor.putInt("listTop", listTop);
                                if (playlist != null) {
                                        editor.putString("playerState", playlist.getPlayerState().name());
                                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                                }
                                editor.commit();
                        }
                }
        }

        /**
         * False while either the service or the playlist is null; otherwise
         * Playlist.isSamePlaylist decides, not object identity.
         */
        final boolean isServicePlayingPlaylist() {

                boolean isServicePlayingList = false;
                if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        isServicePlayingList = playlist.isSamePlaylist(servicePlaylist);
                }
                return isServicePlayingList;
        }


        /**
         * A missing TelephonyManager is treated as having telephony; otherwise PHONE_TYPE_NONE
         * means no phone, which hides the ringtone menu entry and makes setAsRingtone refuse
         * TYPE_RINGTONE.
         */
        private boolean hasTelephony() {

                boolean hasTelephony = false;
                TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telManager == null) {
                        hasTelephony = true;
                } else {
                        int phoneType = telManager.getPhoneType();
                        hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
                }
                return hasTelephony;
        }

        /**
         * Builds the share text in priority order: the service's now-playing text wrapped in
         * listening_to, plus the URI when the item allows it; else the playlist's current item
         * through buildNowPlayingText; else listening_to with the app name. The service text
         * counts only when non-empty and not no_track, so a service showing no_track with no
         * shareable URI falls through to the app name.
         */
        private Intent buildShareIntent() {
                String trackName = "";
                if (audioService != null && audioService.hasTrack()) {
                        trackName = audioService.getNowPlayingText();
                        if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                                trackName = getString(R.string.listening_to, trackName);
                        } else {
                                trackName = "";
                        }
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                                if (audioItem.shouldShareUri()) {
                                        if (trackName.length() > 0) {
                                                trackName += " ";
                                        }
                                        trackName += audioItem.getUri();
                                }
                        }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        trackName = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (trackName.length() == 0) {
                        String showName = ActionBarHelper.getAppName(this, themeId);
                        trackName = getString(R.string.listening_to, showName);
                }
                // Plain-text ACTION_SEND, used both by the share provider and by the share menu
                // item.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackName);
                return intent;
        }

        /**
         * Swaps the refresh item for an indeterminate progress layout; before the menu exists it
         * only records the request for onCreateOptionsMenu.
         */
        private void showProgress() {

                if (refreshMenuItem != null) {
                        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                        progressWhenActionReady = false;
                } else {
                        progressWhenActionReady = true;
                }
        }

        /**
         * Restores the refresh icon and drops any recorded request, so a spinner asked for earlier
         * is not replayed.
         */
        final void hideProgress() {

                if (refreshMenuItem != null) {
                        refreshMenuItem.setActionView(null);
                }
                progressWhenActionReady = false;
        }

        /**
         * Timer around PlayerBlinkRunnable2; the receivers start it when playback is paused on
         * this list and stop it in the other handled states.
         */
        ProgressTimer progressHelper = new ProgressTimer(new PlayerBlinkRunnable2(this));
        /**
         * Package-visible for the receivers; refreshPlaybackUi looks it up on every call and
         * onStop clears it.
         */
        SeekBar seekBar;                 
        /**
         * Syncs seek bar and labels with the service. The bar is enabled only while the service is
         * on this playlist; with a track loaded its maximum is the duration, its progress the
         * position, and both labels are set, -1 from the service meaning unknown and shown as
         * "0:00". While playing, positionUpdater is posted 1000 ms ahead on the seek bar. The seek
         * listener and buttons are reset on each call. Otherwise the bar is only disabled and the
         * labels stay as they are.
         */
        final void refreshPlaybackUi() {

                seekBar = (SeekBar) findViewById(R.id.seekbar);
                if (seekBar != null) {
                        if (audioService != null && isServicePlayingPlaylist()) {
                                seekBar.setEnabled(true);
                                if (audioService.hasTrack()) {
                                        seekBar.setMax(audioService.getDuration());
                                        // trackTitleView is null after playTrack or onStop, so the
                                        // title is taken from the service then; otherwise the
                                        // shown title is kept.
                                        if (trackTitleView == null) {
                                                setTrackTitle(audioService.getNowPlayingText());
                                        }
                                        int seekPosition = audioService.getPosition();
                                        if (seekPosition != -1) {
                                                seekBar.setProgress(seekPosition);
                                                String formattedPosition = TimeFormatter.format(seekPosition);
                                                setTimeCurrent(formattedPosition);
                                        } else {
                                                seekBar.setProgress(0);
                                                setTimeCurrent("0:00");
                                        }
                                        int duration = audioService.getDuration();
                                        if (duration != -1) {
                                                String formattedDuration = TimeFormatter.format(duration);
                                                setTimeTotal(formattedDuration);
                                        } else {
                                                setTimeTotal("0:00");
                                        }
                                        if (audioService.isPlaying()) {
                                                seekBar.postDelayed(positionUpdater, 1000L);
                                        }
                                } else {
                                        seekBar.setProgress(0);
                                }
                                seekBar.setOnSeekBarChangeListener(new PlayerSeekListener2(this));
                                boolean isActuallyPlaying = audioService.isPlaying();
                                updatePlayPauseButtons(isActuallyPlaying);
                        } else {
                                seekBar.setEnabled(false);
                        }
                }
        }

        /**
         * The playlist goes into the manager's static slot before SAVE is sent, since the intent
         * carries only the filename.
         */
        final void savePlaylist() {

                Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.action.SAVE",
                    null, this, Audio145778_PlaylistManager.class);
                intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145778_playlist.json");
                Audio145778_PlaylistManager.setPlaylist(playlist);
                startService(intent);
        }

        /**
         * Posted by refreshPlaybackUi while the service is playing.
         */
        Runnable positionUpdater = new PlayerProgressRunnable2(this);  
        /**
         * Used for each bindService call and for the unbind in onStop.
         */
        private ServiceConnection audioConnection = new PlayerServiceConnection8(this);    
        private ServiceConnection cacheConnection = new CacheServiceConnection19(this);   
    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed() {

                // LifecycleHelper runs before the default handling, which may finish the activity.
                LifecycleHelper.onBackPressed(this);
                super.onBackPressed();
        }

        /**
         * Routes the playback controls and the two indicator boxes by view id; a null view is
         * ignored.
         */
        @Override
        public void onClick(View view) {

                if (view != null) {
                        int id = view.getId();
                        if (id == R.id.play) {
                                // Play hands the current playlist to the service and plays its
                                // current index, or index 0 when there is no playlist; without a
                                // service nothing happens.
                                if (audioService != null) {
                                        audioService.setPlaylist(playlist);
                                        audioService.refresh();
                                        Intent intent = new Intent(audioService.getPlayAction(),
                                            null, this, audioService.getClass());
                                        int trackIndex = 0;
                                        if (playlist != null) {
                                                trackIndex = playlist.getCurrentIndex();
                                        }
                                        intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
                                        intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                                        startService(intent);
                                }
                        } else if (id == R.id.pause) {
                                if (audioService != null) {
                                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                            this, audioService.getClass());
                                        startService(intent);
                                }
                        } else if (id == R.id.stop) {
                                if (audioService != null) {
                                        Intent intent = new Intent(audioService.getStopAction(), null,
                                            this, audioService.getClass());
                                        startService(intent);
                                }
                        } else if (id == R.id.prev) {
                                // When the service plays this list it moves the track itself;
                                // otherwise only the activity's current index moves and the rows
                                // are redrawn, with nothing played.
                                if (isServicePlayingPlaylist()) {
                                        Intent intent = new Intent(audioService.getPreviousAction(), null,
                                            this, audioService.getClass());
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
                                if (isServicePlayingPlaylist()) {
                                        Intent intent = new Intent(audioService.getNextAction(), null,
                                            this, audioService.getClass());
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
                                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than
                                // SEQUENTIAL counts as on and turns off.
                                ShuffleMode shuffleMode = getShuffleMode();
                                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                                        shuffleMode = ShuffleMode.SHUFFLE;
                                        String toastMessage = getString(R.string.audio_shuffle_is_on);
                                        setShuffleMode(shuffleMode, toastMessage);
                                } else {
                                        shuffleMode = ShuffleMode.SEQUENTIAL;
                                        String toastMessage = getString(R.string.audio_shuffle_is_off);
                                        setShuffleMode(shuffleMode, toastMessage);
                                }
                        } else if (id == R.id.indicator_repeat_box) {
                                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                                // naming the new mode.
                                RepeatMode repeatMode = getRepeatMode();
                                switch (repeatMode) {
                                case OFF: {
                                        repeatMode = RepeatMode.ONE_TRACK;
                                        String toastMessage = getString(R.string.repeating_current_song);
                                        setRepeatMode(repeatMode, toastMessage);
                                        break;
                                }
                                case ONE_TRACK: {
                                        repeatMode = RepeatMode.ALL_TRACKS;
                                        String toastMessage = getString(R.string.repeating_all_songs);
                                        setRepeatMode(repeatMode, toastMessage);
                                        break;
                                }
                                case ALL_TRACKS: {
                                        repeatMode = RepeatMode.OFF;
                                        String toastMessage = getString(R.string.repeat_is_off);
                                        setRepeatMode(repeatMode, toastMessage);
                                        break;
                                }
                                default:
                                        break;
                        }
                        }
                }
        }


        /**
         * Handles context-menu picks: the item id is the adapter position set by
         * onCreateContextMenu, offset here into a playlist index, and the group id picks the
         * action. Each known group reports the pick as handled even when its action does nothing;
         * unknown groups and item id -1 go to the superclass.
         */
        @Override
        public boolean onContextItemSelected(android.view.MenuItem item) {

                boolean selected = false;
                int itemId = item.getItemId();
                if (itemId != -1) {
                        int position = listOffset + itemId;
                        // group ids match the ones added in onCreateContextMenu
                        switch (item.getGroupId()) {
                        case 1: {
                                // Groups 1 to 3 set the row as ringtone, notification sound or
                                // alarm through setAsRingtone, which runs its own checks.
                                if (ringtoneEnabled) {
                                        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
                                        setAsRingtone(position, ringtoneType);
                                }
                                selected = true;
                                break;
                        }       
                        case 2: {
                                if (notificationEnabled) {
                                        int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                                        setAsRingtone(position, ringtoneType);
                                }
                                selected = true;
                                break;
                        }       
                        case 3: {
                                if (alarmEnabled) {
                                        int ringtoneType = RingtoneManager.TYPE_ALARM;
                                        setAsRingtone(position, ringtoneType);
                                }
                                selected = true;
                                break;
                        }       
                        case 4: {
                                // Shares the chosen row's text rather than the playing track's; an
                                // empty result falls back to the app name as in buildShareIntent.
                                if (shareEnabled) {
                                        Intent intent = null;
                                        if (playlist != null) {
                                                AudioItem audioItem = playlist.getItem(position);
                                                if (audioItem != null) {
                                                        String trackName = buildNowPlayingText(audioItem);
                                                        if (trackName.length() == 0) {
                                                                String showName = ActionBarHelper.getAppName(this, themeId);
                                                                trackName = getString(R.string.listening_to, showName);
                                                        }
                                                        intent = new Intent(Intent.ACTION_SEND);
                                                        intent.setType("text/plain");
                                                        intent.putExtra(Intent.EXTRA_TEXT, trackName);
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
                                selected = true;
                                break;
                        }       
                        // Track info: remembering the item before showDialog(3) lets
                        // onPrepareDialog start the matching fetch.
                        case 6: {
                                if (playlist != null) {
                                        AudioItem audioItem = playlist.getItem(position);
                                        if (audioItem != null) {
                                                audioItem.getTrackType().isLiveStream();
                                                pendingTrackItem = audioItem;
                                                showDialog(3);
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        // Groups 11 and 12 download a cacheable, non-live item and differ only in
                        // the final boolean and the AUTOPLAY extra, true for 11 and false for 12.
                        // With the cache service bound it is called directly, else
                        // AudioCacheService is started with the DOWNLOAD action and the URI.
                        case 11: {
                                if (playlist != null) {
                                        AudioItem audioItem = playlist.getItem(position);
                                        if (audioItem != null) {
                                                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                                        if (audioCacheService != null) {
                                                                String playUri = audioItem.getUri();
                                                                audioCacheService.requestDownload(playUri, false, true);
                                                        } else {
                                                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                                                    null, getApplicationContext(), AudioCacheService.class);
                                                                String fromUri = audioItem.getUri();
                                                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
                                                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                                                startService(intent);
                                                        }
                                                }
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        case 12: {
                                if (playlist != null) {
                                        AudioItem audioItem = playlist.getItem(position);
                                        if (audioItem != null) {
                                                if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                                        if (audioCacheService != null) {
                                                                String uri = audioItem.getUri();
                                                                audioCacheService.requestDownload(uri, false, false);
                                                        } else {
                                                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                                                    null, getApplicationContext(), AudioCacheService.class);
                                                                String fromUri = audioItem.getUri();
                                                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
                                                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                                                startService(intent);
                                                        }
                                                }
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        // Cancelling needs the bound cache service; without it nothing happens.
                        case 13: {
                                if (playlist != null && audioCacheService != null) {
                                        AudioItem audioItem = playlist.getItem(position);
                                        if (audioItem != null) {
                                                String uri = audioItem.getUri();
                                                audioCacheService.cancelDownload(uri);
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        // Groups 14 and 15 both play the chosen row.
                        case 14: {
                                playTrack(position);
                                selected = true;
                                break;
                        }       
                        case 15: {
                                playTrack(position);
                                selected = true;
                                break;
                        }       
                        // Groups 16 and 17 pause or stop only when the row is the current track of
                        // the list the service plays; other rows are left alone.
                        case 16: {
                                if (audioService != null && playlist != null) {
                                        Playlist servicePlaylist = audioService.getPlaylist();
                                        boolean isSongPlaying = playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position);
                                        if (isSongPlaying) {
                                                audioService.refresh();
                                                audioService.setAutoPlay(false);
                                                Intent intent = new Intent(audioService.getPauseAction(), null,
                                                    this, audioService.getClass());
                                                startService(intent);
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        case 17: {
                                if (audioService != null && playlist != null) {
                                        Playlist servicePlaylist = audioService.getPlaylist();
                                        boolean isSongPlaying = playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position);
                                        if (isSongPlaying) {
                                                audioService.refresh();
                                                audioService.setAutoPlay(false);
                                                Intent intent = new Intent(audioService.getStopAction(), null,
                                                    this, audioService.getClass());
                                                startService(intent);
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        // Rewind: the row that is current in the service's list is sought to 0,
                        // and for any row the cached progress is reset when the cache service is
                        // bound. Rows redraw only if something changed.
                        case 18: {
                                boolean modified = false;
                                if (audioService != null && playlist != null) {
                                        Playlist servicePlaylist = audioService.getPlaylist();
                                        boolean isSongPlaying = playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position);
                                        if (isSongPlaying) {
                                                audioService.refresh();
                                                audioService.setAutoPlay(false);
                                                audioService.seekTo(0); 
                                                if (audioCacheService != null) {
                                                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                                }
                                                modified = true;
                                        } else if (audioCacheService != null) {
                                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                                modified = true;
                                        }
                                }
                                if (modified) {
                                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                        if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        // Deletes the cached file directly through a bound cache service, else
                        // through a DELETE intent to AudioCacheService.
                        case 19: {
                                if (playlist != null) {
                                        AudioItem audioItem = playlist.getItem(position);
                                        if (audioItem != null) {
                                                if (audioCacheService != null) {
                                                        String uri = audioItem.getUri();
                                                        audioCacheService.deleteCachedFile(uri);
                                                } else {
                                                        Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                                            null, getApplicationContext(), AudioCacheService.class);
                                                        String fromUri = audioItem.getUri();
                                                        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
                                                        startService(intent);
                                                }
                                        }
                                }
                                selected = true;
                                break;
                        }       
                        default: {
                                selected = super.onContextItemSelected(item);
                                break;
                        }
                }
                } else {
                        selected = super.onContextItemSelected(item);
                }
                return selected;
        }


    /**
     * Builds the screen, wires the controls, restores saved state, then picks the playlist source.
     * Saved state is read before the source is chosen because showingTrackInfo and
     * restoringTrackInfo change the load request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


                super.onCreate(savedInstanceState);
                setContentView(R.layout.audio_list);
                // The controls stub is inflated here; if inflation yields nothing the stub is
                // hidden.
                ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
                if (stub != null) {
                        stub.setLayoutResource(R.layout.music_controls);
                        // View.NO_ID keeps the inflated layout's own root id instead of replacing
                        // it.
                        stub.setInflatedId(View.NO_ID);
                        View stubView = stub.inflate();
                        if (stubView == null) {
                                stub.setVisibility(View.GONE);
                        } else {
                                TextView trackTitleView = (TextView) stubView.findViewById(R.id.track_title);
                                if (trackTitleView != null) {
                                        // A colour string that ColorParser rejects leaves the
                                        // layout's default text colour.
                                        try {
                                                trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                                        } catch (IllegalArgumentException ex) {
                                        }
                                }
                        }
                }
                // These lookups fill the same cache fields that updatePlayPauseButtons uses.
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
                View shuffleView = findViewById(R.id.indicator_shuffle_box);
                if (shuffleView != null) {
                        shuffleView.setOnClickListener(this);
                }
                View repeatView = findViewById(R.id.indicator_repeat_box);
                if (repeatView != null) {
                        repeatView.setOnClickListener(this);
                }
                if (themeId == -1) {
                        themeId = ActionBarHelper.getThemeId((Context) this);
                }
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                        boolean backArrow = homeUpChecker.shouldUseHomeAsUp(this, "list");
                        ActionBarHelper.configure(actionBar, false, backArrow);
                        ActionBarHelper.applyTheme(this, actionBar, themeId);
                }
                ListView listView = getListView();
                // Long presses on rows open the menu built in onCreateContextMenu.
                registerForContextMenu(listView);

                backgroundImage = (ImageView) findViewById(R.id.background_image);
                if (backgroundImage != null) {
                        ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145778_background_image);
                }
                boolean restoringTrackInfo = false;
                // Present only on recreation; the keys match those written in onSaveInstanceState.
                if (savedInstanceState != null) {
                        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
                        lastBadHtml = savedInstanceState.getString("LastBad7Html");
                        String msg = "got mLastBad7Html: " + lastBadHtml;
                        pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");

                        // True when a track-info request or dialog was active before recreation.
                        restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
                        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
                        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
                        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
                        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
                        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
                        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
                        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
                        statusText = savedInstanceState.getString("StatusText");
                        if (statusText != null) {
                                setTrackTitle(statusText);
                        }
                        progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
                        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
                        playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
                }




                initialLoad = savedInstanceState == null;
                // If the manager is already loading or expanding, its broadcast will deliver the
                // playlist, so no new request is made. Otherwise an expandable playlist is loaded
                // from its saved file and a fixed one is built directly from the resource arrays.
                if ( ! Audio145778_PlaylistManager.isLoadingOrExpanding(this)) {
                        playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145778_track_types, R.array.Audio145778_track_files);
                        if (playlistIsExpandable) {
                                needRefreshAction = true;
                                // reload from disk without an age limit while track info is being restored
                                long maxAge = 86400000L;
                                if (showingTrackInfo) {
                                        maxAge = 0;
                                }
                                if (restoringTrackInfo) {
                                        maxAge = 0;
                                }
                                // 86400000 is 24 hours in milliseconds.
                                loadPlaylist(maxAge);
                        } else {
                                // A fixed list needs no manager: it is built synchronously and
                                // shown at once.
                                playlist = new PlaylistBuilder(this).setName("Audio145778/playlist_609341_499528_145778")
                                            .setTracks(this, R.array.Audio145778_track_files, R.array.Audio145778_track_titles, R.array.Audio145778_track_descriptions, R.array.Audio145778_track_types)
                                            .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                                            .setOwner(getClass().getName()).build();
                                updateList(listView);
                        }
                } else {
                        // Expandability is recomputed only on a fresh start; on recreation the
                        // values restored from the bundle stand.
                        if (savedInstanceState == null) {
                                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145778_track_types, R.array.Audio145778_track_files);
                                needRefreshAction = playlistIsExpandable;
                        }
                        // An expansion in flight keeps the spinner showing after recreation.
                        if (Audio145778_PlaylistManager.isExpanding(this)) {
                                showProgress();
                        }
                }

                // Volume keys then adjust the music stream.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
                LifecycleHelper.onCreate(this, layout);
                ActionBarHelper.init(this);
                // Rotation is read once, at creation.
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                        displayRotation = display.getRotation();
                }
        }


        /**
         * Adds entries for a long-pressed row when its offset position is a valid playlist index;
         * otherwise only the superclass entries remain. Group ids match the cases of
         * onContextItemSelected and the item id is the adapter position, which that handler
         * offsets again. The track-info entry needs a non-null item, and the ringtone entry also
         * needs telephony.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                super.onCreateContextMenu(menu, view, menuInfo);
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int position = info.position + listOffset;
                if (playlist != null && playlist.isValidIndex(position)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                                String trackName = audioItem.getTitle();
                                menu.setHeaderTitle(trackName);
                                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                        } else {
                                menu.setHeaderTitle(R.string.audio_context_menu_title);
                        }
                        if (ringtoneEnabled && hasTelephony()) {
                                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                        }
                        if (notificationEnabled) {
                                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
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
     * Creates dialogs by id: 0 is the about box, 2 the track-info dialog whose inflated view is
     * kept in trackInfoView for onPrepareDialog, and 3 an indeterminate spinner shown while info
     * is fetched, with a cancel listener for the fetch. Other ids go to the superclass.
     */
    @Override
        protected Dialog onCreateDialog(int id) {

                Dialog dialog = null;
                switch (id) {
                case 0:
                        dialog = AboutDialogs.createAboutDialog(this);
                        break;
                case 2:
                        LayoutInflater factory = LayoutInflater.from(this);
                        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener3(this)).setOnCancelListener(new DialogCancelListener6(this));
                        dialog = dialogBuilder.create();
                        break;
                case 3:
                        String spinnerMessageProgress = getString(R.string.getting_track_info);
                        ProgressDialog spinnerDialog = new ProgressDialog(this);
                        spinnerDialog.setMessage(spinnerMessageProgress);
                        spinnerDialog.setIndeterminate(true);
                        spinnerDialog.setOnCancelListener(new DialogCancelTaskListener(this));
                        dialog = spinnerDialog;
                        break;
                default:
                        dialog = super.onCreateDialog(id);
                }
                return dialog;
        }

        /**
         * Plays the tapped row; the offset position is checked only for being non-negative.
         */
        @Override
        protected void onListItemClick(ListView listView, View view, int position, long id) {
                int offsetPosition = listOffset + position;
                if (offsetPosition >= 0) {
                        playTrack(offsetPosition);
                }
                super.onListItemClick(listView, view, position, id);
        }


        /**
         * The share intent is built once here, so the share provider offers the text as it stood
         * when the menu was created. The refresh item is kept only when needRefreshAction is set,
         * and a spinner requested earlier is shown now that the item exists.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {

                MenuInflater inflater = getSupportMenuInflater();
                inflater.inflate(R.menu.audio_list_options_menu, menu);
                if (shareActionEnabled) {
                        MenuItem itemShare = menu.findItem(R.id.share);
                        if (itemShare != null) {
                                ShareActionProvider shareActionProvider = (ShareActionProvider) itemShare.getActionProvider();
                                if (shareActionProvider != null) {
                                        shareActionProvider.setShareHistoryFileName("share_history.xml");
                                        Intent shareIntent = buildShareIntent();
                                        shareActionProvider.setShareIntent(shareIntent);
                                }
                        }
                } else {
                        menu.removeItem(R.id.share);
                }
                inflater.inflate(R.menu.default_options_menu, menu);
                if (needRefreshAction) {
                        refreshMenuItem = menu.findItem(R.id.refresh);
                        if (progressWhenActionReady) {
                                showProgress();
                        }
                } else {
                        refreshMenuItem = null;
                        menu.removeItem(R.id.refresh);
                }

                boolean retValue = super.onCreateOptionsMenu(menu);
                return retValue;
        }


        /**
         * Cancels and forgets the running info fetch, clears the service reference and removes the
         * background image's drawables.
         */
        @Override
        protected void onDestroy() {

                LifecycleHelper.onDestroy(this);
                super.onDestroy();
                AudioService tempService = audioService;
                if (trackInfoTask != null) {
                        trackInfoTask.cancel(true); 
                        trackInfoTask = null;
                }
                pendingTrackItem = null; 
                audioService = null; 
                if (backgroundImage != null) {
                        backgroundImage.setImageDrawable(null);
                        backgroundImage.setBackgroundDrawable(null);
                        backgroundImage = null;
                }
        }



        /**
         * Handles options by item id. The shuffle items change the mode but leave handled false,
         * so the item then also reaches ActionBarHelper and possibly the superclass. Repeat items
         * act only when a playlist exists; goto_current_track always shows the no_current_track
         * toast.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

                boolean handled = false;
                switch (item.getItemId()) {
                case R.id.stop:
                        if (audioService != null) {
                                Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                                startService(intent);
                        }
                        handled = true;
                        break;
                case R.id.refresh:
                        // The scroll position is saved before expanding so updateList can restore
                        // it when the new list arrives.
                        saveListPosition();
                        expandPlaylist();
                        handled = true;
                        break;
                case R.id.share:
                        startActivity(buildShareIntent());
                        handled = true;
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
                                handled = true;
                        }
                        break;
                case R.id.repeat_mode_single:
                        if (playlist != null) {
                                setRepeatMode(RepeatMode.ONE_TRACK, null);
                                handled = true;
                        }
                        break;
                case R.id.repeat_mode_all:
                        if (playlist != null) {
                                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                                handled = true;
                        }
                        break;
                case R.id.goto_current_track:
                        if (playlist != null) {
                                AudioService service = audioService;
                        }
                        Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                        handled = true;
                        break;
                default:
                        break;
                }
                if (!handled) {
                        if (!ActionBarHelper.handleOptionsItem(this, item)) {
                                handled = super.onOptionsItemSelected(item);
                        } else {
                                handled = true;
                        }
                }
                return handled;
        }




        /**
         * Saving the list position on each pause gives updateList a position to return to even if
         * the activity is then destroyed.
         */
        @Override
        protected void onPause() {

                LifecycleHelper.onPause(this);
                super.onPause();
                saveListPosition();
                retainingInstance = false;
        }


        /**
         * For dialog 2 fills the views from the trackInfo fields; for dialog 3 starts the fetch
         * that will later fill them.
         */
        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {

                super.onPrepareDialog(id, dialog);
                if (id == 2) {
                        // Artist, album, year, stream status and description each show heading,
                        // divider and text only when their string is non-empty, else all three are
                        // gone; an empty title shows track_has_no_title instead.
                        if (showingTrackInfo && trackInfoView != null) {
                                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                                if (titleTextView != null) {
                                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                                titleTextView.setText(trackInfoTitle);
                                        } else {
                                                titleTextView.setText(getString(R.string.track_has_no_title));
                                        }
                                }
                                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                                        if (artistHeading != null) {
                                                artistHeading.setVisibility(View.VISIBLE);
                                        }
                                        if (artistLine != null) {
                                                artistLine.setVisibility(View.VISIBLE);
                                        }
                                        if (artistTextView != null) {
                                                artistTextView.setText(trackInfoArtist);
                                                artistTextView.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (artistHeading != null) {
                                                artistHeading.setVisibility(View.GONE);
                                        }
                                        if (artistLine != null) {
                                                artistLine.setVisibility(View.GONE);
                                        }
                                        if (artistTextView != null) {
                                                artistTextView.setVisibility(View.GONE);
                                        }
                                }
                                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                                View albumLine = trackInfoView.findViewById(R.id.album_line);
                                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                                        if (albumHeading != null) {
                                                albumHeading.setVisibility(View.VISIBLE);
                                        }
                                        if (albumLine != null) {
                                                albumLine.setVisibility(View.VISIBLE);
                                        }
                                        if (albumTextView != null) {
                                                albumTextView.setText(trackInfoAlbum);
                                                albumTextView.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (albumHeading != null) {
                                                albumHeading.setVisibility(View.GONE);
                                        }
                                        if (albumLine != null) {
                                                albumLine.setVisibility(View.GONE);
                                        }
                                        if (albumTextView != null) {
                                                albumTextView.setVisibility(View.GONE);
                                        }
                                }
                                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                                View yearLine = trackInfoView.findViewById(R.id.year_line);
                                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                                        if (yearHeading != null) {
                                                yearHeading.setVisibility(View.VISIBLE);
                                        }
                                        if (yearLine != null) {
                                                yearLine.setVisibility(View.VISIBLE);
                                        }
                                        if (yearTextView != null) {
                                                yearTextView.setText(trackInfoYear);
                                                yearTextView.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (yearHeading != null) {
                                                yearHeading.setVisibility(View.GONE);
                                        }
                                        if (yearLine != null) {
                                                yearLine.setVisibility(View.GONE);
                                        }
                                        if (yearTextView != null) {
                                                yearTextView.setVisibility(View.GONE);
                                        }
                                }
                                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                                        if (shoutcastHeading != null) {
                                                shoutcastHeading.setVisibility(View.VISIBLE);
                                        }
                                        if (shoutcastLine != null) {
                                                shoutcastLine.setVisibility(View.VISIBLE);
                                        }
                                        if (shoutcastTextView != null) {
                                                shoutcastTextView.setText(trackInfoShoutcast);
                                                shoutcastTextView.setVisibility(View.VISIBLE);
                                        }
                                } else {
                                        if (shoutcastHeading != null) {
                                                shoutcastHeading.setVisibility(View.GONE);
                                        }
                                        if (shoutcastLine != null) {
                                                shoutcastLine.setVisibility(View.GONE);
                                        }
                                        if (shoutcastTextView != null) {
                                                shoutcastTextView.setVisibility(View.GONE);
                                        }
                                }
                                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                                        if (descriptionHeading != null) {
                                                descriptionHeading.setVisibility(View.VISIBLE);
                                        }
                                        if (descriptionLine != null) {
                                                descriptionLine.setVisibility(View.VISIBLE);
                                        }
                                        if (descriptionView != null) {
                                                descriptionView.setText(trackInfoDescription);
                                                descriptionView.setVisibility(View.VISIBLE);
                                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                                if (scrollView != null) {
                                                        // Posted so the scroll runs after layout;
                                                        // ScrollToRunnable receives the scroll view.
                                                        scrollView.post(new ScrollToRunnable(this, scrollView));
                                                }
                                        }
                                } else {
                                        if (descriptionHeading != null) {
                                                descriptionHeading.setVisibility(View.GONE);
                                        }
                                        if (descriptionLine != null) {
                                                descriptionLine.setVisibility(View.GONE);
                                        }
                                        if (descriptionView != null) {
                                                descriptionView.setVisibility(View.GONE);
                                        }
                                }
                        }
                } else if (id == 3) {
                        final AudioItem audioItem = pendingTrackItem;
                        if (audioItem != null) {
                                // Live streams fetch status with MetadataFetchTask; a null URI
                                // also skips the fetch and posts empty metadata at once.
                                if (audioItem.getTrackType().isLiveStream()) {
                                        // stream status is only fetched again when the page differs from the last bad one
                                        if (differsFromLastHtml(audioItem.getUri())) {
                                                pendingTrackItem = audioItem;
                                                PlayerTrackCallback metadataCallback = new PlayerTrackCallback(this, audioItem);
                                                MetadataFetchTask webPageLoadTask = new MetadataFetchTask(metadataCallback);
                                                trackInfoTask = webPageLoadTask;
                                                String itemUri = audioItem.getUri();
                                                webPageLoadTask.execute(itemUri);
                                        } else {
                                                postTrackInfo(audioItem, TrackMetadata.empty());
                                        }
                                } else {
                                        // Other tracks: assets are read through an
                                        // AssetFileDescriptor, anything else through
                                        // StreamFetchTask on the URI.
                                        pendingTrackItem = audioItem;
                                        PlayerTrackInfoCallback infoCallback = new PlayerTrackInfoCallback(this, audioItem);
                                        if (audioItem.isAsset()) {
                                                MetadataLoadTask loadAudio = new MetadataLoadTask(infoCallback);
                                                trackInfoTask = loadAudio;
                                                try {
                                                        String itemUri = audioItem.getUri();
                                                        String folder = playlist != null ? playlist.getId() : null;
                                                        // A non-empty playlist id is the asset folder; e.g.
                                                        // id "abc" and URI "x.mp3" open "abc/x.mp3".
                                                        if (folder != null && !"".equals(folder)) {
                                                                itemUri = folder + "/" + itemUri;
                                                        }
                                                        AssetFileDescriptor afd = getAssets().openFd(itemUri);
                                                        loadAudio.execute(afd);
                                                } catch (IOException e) {
                                                        e.printStackTrace();
                                                        trackInfoTask = null;
                                                        pendingTrackItem = null;
                                                        if (handler != null) {
                                                                Runnable runnable = new PlayerTrackInfoRunnable(this, audioItem);
                                                                handler.post(runnable);
                                                        }
                                                }
                                        } else {
                                                StreamFetchTask fetchPlaylist = new StreamFetchTask(infoCallback);
                                                trackInfoTask = fetchPlaylist;
                                                String fromUrl = audioItem.getUri();
                                                fetchPlaylist.execute(fromUrl);
                                        }
                                }
                        } else {
                                // No pending item means nothing to fetch, so
                                // TrackInfoErrorRunnable10 is posted instead.
                                if (handler != null) {
                                        Runnable runnable = new TrackInfoErrorRunnable10(this);
                                        handler.post(runnable);
                                }
                        }
                }
        }



        /**
         * Checks the submenu entries that match the stored modes; any shuffle mode other than
         * SEQUENTIAL checks the on entry.
         */
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {

                MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
                if (shuffleItem != null) {
                        SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
                        if (shuffleSubMenu != null) {
                                ShuffleMode shuffleMode = getShuffleMode();
                                int itemId = R.id.shuffle_mode_off;
                                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                                        itemId = R.id.shuffle_mode_off;
                                } else {
                                        itemId = R.id.shuffle_mode_on;
                                }
                                MenuItem shuffleModeItem = shuffleSubMenu.findItem(itemId);
                                if (shuffleModeItem != null) {
                                        shuffleModeItem.setChecked(true);
                                }
                        }
                }
                MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
                if (repeatItem != null) {
                        SubMenu repeatSubMenu = repeatItem.getSubMenu();
                        if (repeatSubMenu != null) {
                                RepeatMode repeatMode = getRepeatMode();
                                int itemId = R.id.repeat_mode_off;
                                switch (repeatMode) {
                                case OFF:
                                        itemId = R.id.repeat_mode_off;
                                        break;
                                case ONE_TRACK:
                                        itemId = R.id.repeat_mode_single;
                                        break;
                                case ALL_TRACKS:
                                        itemId = R.id.repeat_mode_all;
                                        break;
                                default:
                                        itemId = R.id.repeat_mode_off;
                                        break;
                                }
                                MenuItem repeatModeItem = repeatSubMenu.findItem(itemId);
                                if (repeatModeItem != null) {
                                        repeatModeItem.setChecked(true);
                                }
                        }
                }
                boolean retValue = super.onPrepareOptionsMenu(menu);
                return retValue;
        }


        /**
         * For an expandable playlist the manager's last status decides: EXPANDED reruns the
         * expansion, SAVED reloads the file with the 24-hour limit, and any other status leaves
         * the current list.
         */
        @Override
        protected void onRestart() {

                super.onRestart();
                if (playlistIsExpandable) {
                        LifecycleHelper.onRestart();
                        PlaylistStatus status = Audio145778_PlaylistManager.readStatus(this);
                        if (status == PlaylistStatus.EXPANDED) {
                                expandPlaylist();
                        } else if (status == PlaylistStatus.SAVED) {
                                long maxAgeMs = 86400000L;
                                loadPlaylist(maxAgeMs);
                        }
                }
        }

        /**
         * Read here and applied in onResume.
         */
        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
                super.onRestoreInstanceState(savedInstanceState);
                savedListState = savedInstanceState.getParcelable("listState");
        }

        @Override
        protected void onResume() {
                super.onResume();
                if (savedListState != null) {
                        getListView().onRestoreInstanceState(savedListState);
                        savedListState = null;
                }
                LifecycleHelper.onResume(this);
        }

        /**
         * Marks the instance as retained across a configuration change until the next onPause.
         */
        @Override
        public Object onRetainNonConfigurationInstance() {
                retainingInstance = true;
                Object result = super.onRetainNonConfigurationInstance();
                return result;
        }

        /**
         * Writes the list state and every field onCreate restores, under the same keys; the scroll
         * offset is captured only while the track-info dialog shows, and pendingTrackItem only
         * when set.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                savedListState = getListView().onSaveInstanceState();
                outState.putParcelable("listState", savedListState);
                if (pendingTrackItem != null) {
                        outState.putParcelable("GettingTrackInfo", pendingTrackItem);
                }
                outState.putString("LastBad7Html", lastBadHtml);
                outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
                if (showingTrackInfo && trackInfoView != null) {
                        View scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                                trackInfoScrollY = scrollView.getScrollY();
                                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                        }
                }
                outState.putString("TrackInfoTitle", trackInfoTitle);
                outState.putString("TrackInfoAlbum", trackInfoAlbum);
                outState.putString("TrackInfoArtist", trackInfoArtist);
                outState.putString("TrackInfoYear", trackInfoYear);
                outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
                outState.putString("TrackInfoDescription", trackInfoDescription);
                outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
                outState.putBoolean("NeedRefreshAction", needRefreshAction);
                outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
                outState.putString("StatusText", statusText);
        }

        /**
         * Binds to AudioService unless bound or already requested, registers the three receivers,
         * then refreshes the playback UI, since broadcasts sent while stopped were not received.
         */
        @Override
        protected void onStart() {

                super.onStart();
                LifecycleHelper.onStart(this);
                ActionBar actionBar = getSupportActionBar();
                ActionBarHelper.updateActionBar(actionBar, themeId);
                playerType = PodcastPreferences.getStreamType(this);
                if (! serviceBound && ! bindRequested) {
                        bindRequested = true;
                        Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START",
                            null, this, AudioService.class);
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                        // BIND_AUTO_CREATE creates the service if it is not already running.
                        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                if (audioServiceReceiver == null) {
                        IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
                        filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
                        filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
                        filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
                        filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        audioServiceReceiver = new Audio145778$AudioServiceReceiver(this);
                        if (audioServiceReceiver != null) {
                                registerReceiver(audioServiceReceiver, filter);
                        }
                }
                if (setRingtoneReceiver == null) {
                        IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
                        filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        setRingtoneReceiver = new Audio145778$SetRingtoneReceiver(this);
                        if (setRingtoneReceiver != null) {
                                registerReceiver(setRingtoneReceiver, filter);
                        }
                }
                if (playlistManagerReceiver == null) {
                        IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        filter.addAction("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        filter.addAction("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        filter.addAction("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        filter.addAction("com.CyleRia.AghaniWarda.Audio145778.PlaylistManager.broadcast.ERROR");
                        filter.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistManagerReceiver = new Audio145778$PlaylistManagerReceiver(this);
                        if (playlistManagerReceiver != null) {
                                registerReceiver(playlistManagerReceiver, filter);
                        }
                }
                refreshPlaybackUi();
        }



        /**
         * Undoes onStart: saves an expandable playlist, cancels the cache-state task, unbinds,
         * unregisters the receivers and drops cached views so the next start finds them again;
         * hideProgress clears any spinner request.
         */
        @Override
        protected void onStop() {

                super.onStop();
                if (playlistIsExpandable) {
                        if ( ! Audio145778_PlaylistManager.isSavingOrExpanding(this)) {
                                // Skipped while the manager is saving or expanding, since that job
                                // writes the file itself.
                                savePlaylist();
                        }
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
