/*
 * The service keeps one MediaPlayer at a time, along with the state, currentItem and prepared
 * fields. Every track start goes through play and then load. load releases the old player, opens
 * the asset, the cached file or the URL, and calls prepareAsync; onPrepared then starts playback
 * only if the state is still Preparing. Every state change goes through setState, which marks the
 * shared playlist and broadcasts the new state. The cache service is bound in onCreate and may not
 * be connected yet when load first runs; remote items then stream. A screen must call setPlaylist
 * before PLAY, NEXT or PREVIOUS have any effect.
 */
package com.CyleRia.AghaniWarda;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The playback service. The screens bind it with the START action, hand it their playlist with
 * setPlaylist and drive it with PLAY, PAUSE, STOP, NEXT and PREVIOUS intents sent to
 * startService. It plays the playlist's current item with one MediaPlayer, advances by the
 * playlist's order and repeat mode when a track ends, and reports every change with a broadcast
 * (category DEFAULT) that the screens' AudioServiceReceivers read.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    /**
     * onStartCommand compares the intent action with these strings. Screens read some of them
     * through the get...Action methods.
     */
    static final String ACTION_START = "com.CyleRia.AghaniWarda.audio.action.START";
    static final String ACTION_PLAY = "com.CyleRia.AghaniWarda.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.CyleRia.AghaniWarda.audio.action.PAUSE";
    static final String ACTION_STOP = "com.CyleRia.AghaniWarda.audio.action.STOP";
    static final String ACTION_NEXT = "com.CyleRia.AghaniWarda.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.CyleRia.AghaniWarda.audio.action.PREVIOUS";
    static final String ACTION_PLAY_IF_PAUSED = "com.CyleRia.AghaniWarda.audio.action.PLAY_IF_PAUSED";

    /**
     * Broadcast actions. newBroadcast adds CATEGORY_DEFAULT to each, so receivers must filter on
     * that category.
     */
    static final String BROADCAST_STATE_CHANGED = "com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
        "com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.CyleRia.AghaniWarda.broadcast.ERROR";

    static final String EXTRA_TRACK_INDEX = "com.CyleRia.AghaniWarda.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE";
    /**
     * Carries PlayerState.name(), not an ordinal.
     */
    static final String EXTRA_STATE = "com.CyleRia.AghaniWarda.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.CyleRia.AghaniWarda.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE";
    static final String EXTRA_AUDIO_ITEM = "com.CyleRia.AghaniWarda.extra.AUDIO_ITEM";

    private Playlist playlist;
    /**
     * After stop, this still holds the last loaded item; only load(null) clears it. That is why
     * hasTrack also checks the state.
     */
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private MediaPlayer player;
    /** The current player has finished preparing. */
    private boolean prepared;
    /** Played from its URL rather than from the APK or a downloaded copy. */
    private boolean streaming;
    /** Used while no playlist is held; otherwise the playlist's own repeat mode rules. */
    private RepeatMode repeatMode = RepeatMode.OFF;
    /** See setAutoPlay. */
    private boolean autoPlay = true;
    /** The PLAYER_TYPE of the last START or PLAY request, echoed in STATE_CHANGED. */
    private int playerType;
    /**
     * Tells onUnbind and stop whether a screen is still attached. When none is, a stopped service
     * calls stopSelf.
     */
    private boolean bound;

    /** Bound for the paths of downloaded files. */
    private AudioCacheService audioCacheService;
    private final ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // If the binder is not a ServiceBinder, audioCacheService stays null, and load then
            // streams every remote item from its URL.
            if (binder instanceof ServiceBinder)
                audioCacheService = (AudioCacheService) ((ServiceBinder<?>) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            audioCacheService = null;
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The connection arrives asynchronously, so a load that runs before it plays remote items
        // from their URLs.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy()
    {
        // The player is released before the cache service is unbound.
        releasePlayer();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /** Any action binds; the screens bind with START (and PLAY when not yet bound). */
    @Override
    public IBinder onBind(Intent intent)
    {
        bound = true;
        // Each bind gets a fresh ServiceBinder wrapping this same service instance.
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public void onRebind(Intent intent)
    {
        bound = true;
    }

    /** Once the last screen unbinds, a stopped service ends; a playing one keeps going. */
    @Override
    public boolean onUnbind(Intent intent)
    {
        bound = false;

        if (state == PlayerState.Stopped)
            stopSelf();

        // Returning true makes Android call onRebind on the next bind, which sets bound again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, or an unknown action, matches no branch and only resets autoPlay.
        String action = intent != null ? intent.getAction() : null;

        if (ACTION_PLAY.equals(action))
        {
            // A missing extra keeps the previous playerType. A missing track index plays index 0.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
        }
        else if (ACTION_PAUSE.equals(action))
            pause();
        else if (ACTION_STOP.equals(action))
            stop();
        else if (ACTION_NEXT.equals(action))
        {
            // When next returns false there is nothing after the current track, so the player is
            // left as it is.
            if (playlist != null && playlist.next(AdvanceReason.MANUAL))
                load(playlist.getCurrentItem());
        }
        else if (ACTION_PREVIOUS.equals(action))
        {
            if (playlist != null)
            {
                // previous's result is not checked. The playlist's current item is reloaded
                // whether or not the index moved.
                playlist.previous();
                load(playlist.getCurrentItem());
            }
        }
        else if (ACTION_PLAY_IF_PAUSED.equals(action))
        {
            // Resumes only a pause, and only of the item named, when one is named.
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);

            // isSameAs(null) is false, so a named item never resumes when no item has been loaded.
            if (state == PlayerState.Paused && (item == null || item.isSameAs(currentItem)))
                resume();
        }
        else if (ACTION_START.equals(action))
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);

        // This runs after every command, so a setAutoPlay(false) affects only the one command
        // handled next.
        autoPlay = true;
        return START_NOT_STICKY;
    }

    // ---------------------------------------------------------------------------------------------
    // The members the screens call

    public Playlist getPlaylist()
    {
        return playlist;
    }

    /** Keeps the very object, so the screen and the service share one playlist. */
    public void setPlaylist(Playlist playlist)
    {
        // This neither changes playback nor broadcasts anything. refresh does the broadcasting.
        this.playlist = playlist;
    }

    /**
     * Called after setPlaylist: marks the playlist with the player's state and sends the state and
     * the now-playing text again, so the screen that just handed over or adopted the playlist
     * shows what the player is doing. Playback goes on unchanged.
     */
    public void refresh()
    {
        if (playlist != null)
            playlist.setPlayerState(state);

        sendState();
        sendNowPlayingText();
    }

    /**
     * With true (the default), PLAY of the track that is already loaded and paused resumes it where
     * it stopped. The screens pass false before a request of their own (playing a tapped row,
     * pause, stop, rewind), so such a PLAY starts the track again from its beginning. The flag
     * returns to true once that request has been handled, so the play button then resumes.
     */
    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    public String getPlayAction()
    {
        return ACTION_PLAY;
    }

    public String getPauseAction()
    {
        return ACTION_PAUSE;
    }

    public String getStopAction()
    {
        return ACTION_STOP;
    }

    public String getNextAction()
    {
        return ACTION_NEXT;
    }

    public String getPreviousAction()
    {
        return ACTION_PREVIOUS;
    }

    public PlayerState getState()
    {
        return state;
    }

    public boolean isPlaying()
    {
        return state == PlayerState.Playing;
    }

    public boolean isPaused()
    {
        return state == PlayerState.Paused;
    }

    public boolean isStopped()
    {
        return state == PlayerState.Stopped;
    }

    /** The current item is played from its URL (a live stream or a file not downloaded). */
    public boolean isStreaming()
    {
        // streaming keeps its last value after stop, so it is reported only while a track is
        // loaded.
        return state != PlayerState.Stopped && streaming;
    }

    /** A track is loaded in the player: preparing, playing or paused. */
    public boolean hasTrack()
    {
        return state != PlayerState.Stopped && currentItem != null;
    }

    /** The current item's title, or its URI when it has none; "" without an item. */
    public String getNowPlayingText()
    {
        if (currentItem == null)
            return "";

        String title = currentItem.getTitle();

        return title.length() > 0 ? title : currentItem.getUri();
    }

    /** The item last loaded into the player, or null. */
    public AudioItem getCurrentItem()
    {
        return currentItem;
    }

    /** In milliseconds; -1 while nothing is prepared. */
    public int getDuration()
    {
        // prepared is true only while player is non-null, because releasePlayer clears both
        // together.
        if (prepared && (state == PlayerState.Playing || state == PlayerState.Paused))
            return player.getDuration();

        return -1;
    }

    /** In milliseconds; -1 while nothing is prepared. */
    public int getPosition()
    {
        if (prepared && (state == PlayerState.Playing || state == PlayerState.Paused))
            return player.getCurrentPosition();

        return -1;
    }

    /** Seeks a playing or paused track and broadcasts the new position. */
    public void seekTo(int position)
    {
        // Seeking counts as a resume-style action, so a later PLAY of the same paused track
        // continues from the seek position.
        autoPlay = true;

        // A seek that arrives while preparing or stopped is dropped, and no POSITION_CHANGED is
        // sent.
        if (prepared && (state == PlayerState.Playing || state == PlayerState.Paused))
        {
            player.seekTo(position);

            Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);

            intent.putExtra(EXTRA_SEEK_POSITION, position);
            sendBroadcast(intent);
        }
    }

    public RepeatMode getRepeatMode()
    {
        return playlist != null ? playlist.getRepeatMode() : repeatMode;
    }

    /** The playlist's repeat mode decides what follows a finished track. */
    public void setRepeatMode(RepeatMode mode)
    {
        // The field also keeps the mode when a playlist is present, but getRepeatMode and
        // onCompletion read it only when no playlist is held.
        repeatMode = mode;

        if (playlist != null)
            playlist.setRepeatMode(mode);
    }

    /** Shuffling is set on the playlist itself; this reports its mode. */
    public ShuffleMode getShuffleMode()
    {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    // ---------------------------------------------------------------------------------------------
    // MediaPlayer callbacks

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // The identity check ignores callbacks from a player that load or stop has already
        // replaced.
        if (mp == player)
            prepared = true;

        // A pause or stop that came while preparing keeps the track from starting.
        if (mp == player && state == PlayerState.Preparing)
        {
            mp.start();
            setState(PlayerState.Playing);
        }
    }

    /** Goes on by the playlist's order and repeat mode; after the last track with OFF it stops. */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // ONE_TRACK reloads the same item. Because its URI is unchanged, load sends no
        // TRACK_CHANGED.
        if (playlist != null && playlist.getRepeatMode() == RepeatMode.ONE_TRACK)
            load(currentItem);
        else if (playlist != null && playlist.next(AdvanceReason.COMPLETED))
            load(playlist.getCurrentItem());
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        sendError("Cannot play " + getNowPlayingText() + " (" + what + ", " + extra + ")");
        stop();
        return true;
    }

    // ---------------------------------------------------------------------------------------------

    /** Plays item index of the playlist, or resumes it when it is the paused current track. */
    private void play(int index)
    {
        // An index outside the playlist is ignored, and nothing is broadcast.
        if (playlist == null || !playlist.isValidIndex(index))
            return;

        AudioItem item = playlist.getItem(index);

        // The playlist's current index follows the request even when the branch below only
        // resumes.
        playlist.setCurrentIndex(index);

        // Example: track 3 is paused. PLAY 3 with autoPlay true resumes it. After
        // setAutoPlay(false), the same PLAY reloads track 3 from the start. If track 3 is playing
        // or preparing and autoPlay is true, nothing happens.
        if (autoPlay && state != PlayerState.Stopped && item.isSameAs(currentItem))
        {
            if (state == PlayerState.Paused)
                resume();
        }
        else
            load(item);
    }

    /**
     * Loads item into a new MediaPlayer and prepares it; onPrepared starts it. An asset is opened at
     * folder + "/" + URI (the URI alone without a folder); a remote file plays from its downloaded
     * copy when the cache has one, else from its URL, like a live stream.
     */
    private void load(AudioItem item)
    {
        // Releasing first keeps at most one MediaPlayer alive and resets prepared.
        releasePlayer();

        // This is computed before currentItem is overwritten, because it compares the old item
        // with the new one.
        boolean changed = !AudioItem.isSame(item, currentItem);

        currentItem = item;
        // streaming is set to true below only on the URL path.
        streaming = false;

        if (item == null)
        {
            setState(PlayerState.Stopped);
            return;
        }

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        try
        {
            if (item.isAsset())
            {
                String folder = playlist != null ? playlist.getId() : null;
                // Example: playlist id "songs" and URI "a.mp3" give "songs/a.mp3". A null or empty
                // id gives just "a.mp3".
                String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
                AssetFileDescriptor afd = getAssets().openFd(path);

                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // By this point setDataSource has taken what it needs from the descriptor, so it
                // is closed here.
                afd.close();
            }
            else
            {
                String path = audioCacheService != null ? audioCacheService.getFilePath(item.getUri()) : null;

                // The cached copy is used only if the file still exists on disk. Otherwise the
                // item plays from its URL and counts as streaming.
                if (path != null && path.length() > 0 && new File(path).exists())
                    player.setDataSource(path);
                else
                {
                    streaming = true;
                    player.setDataSource(item.getUri());
                }
            }

            player.prepareAsync();
        }
        catch (IOException | IllegalArgumentException e)
        {
            // currentItem already names the new item, so the message names the track that failed.
            // A missing asset arrives here as an IOException from openFd.
            sendError("Cannot play " + getNowPlayingText() + ": " + e.getMessage());
            releasePlayer();
            setState(PlayerState.Stopped);
            return;
        }

        // The state becomes Preparing only after prepareAsync succeeded. A pause that comes before
        // onPrepared turns it into Paused, and the track then does not start.
        setState(PlayerState.Preparing);
        sendNowPlayingText();

        // TRACK_CHANGED is sent only when the URI differs from the previous item's, so screens can
        // tell a new track from a restart.
        if (changed)
            sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
    }

    private void resume()
    {
        // Still preparing: onPrepared starts the track once it is ready.
        if (!prepared)
        {
            setState(PlayerState.Preparing);
            return;
        }

        player.start();
        setState(PlayerState.Playing);
    }

    private void pause()
    {
        // During Preparing the player has not started, so only the state changes. onPrepared sees
        // Paused and leaves the track unstarted.
        if (state == PlayerState.Playing)
            player.pause();

        if (state == PlayerState.Playing || state == PlayerState.Preparing)
            setState(PlayerState.Paused);
    }

    private void stop()
    {
        releasePlayer();
        setState(PlayerState.Stopped);

        // When a screen is still bound, the service stays alive; onUnbind stops it later if it is
        // still stopped.
        if (!bound)
            stopSelf();
    }

    private void releasePlayer()
    {
        if (player != null)
        {
            player.release();
            player = null;
            prepared = false;
        }
    }

    private void setState(PlayerState newState)
    {
        state = newState;

        // Screens that read the shared playlist see the same state that the broadcast carries.
        if (playlist != null)
            playlist.setPlayerState(newState);

        sendState();
    }

    private void sendState()
    {
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);

        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
    }

    private void sendNowPlayingText()
    {
        Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);

        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        sendBroadcast(intent);
    }

    private void sendError(String message)
    {
        Intent intent = newBroadcast(BROADCAST_ERROR);

        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    private static Intent newBroadcast(String action)
    {
        Intent intent = new Intent(action);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
