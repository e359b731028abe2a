/*
 * A bound Android service that runs game commands one at a time on a single worker thread and
 * saves the game after each step that changes it. Commands arrive as Messages on a main-looper
 * handler, which MessageUtils receives on bind. onHandleMessage filters them with an initialized
 * flag and either queues them to the executor or holds them in a postponed list while paused.
 * onHandleAction then runs them on the worker. The current ServiceGame and its GameSerializer are
 * volatile because they are written on the worker and read in onDestroy. Outcomes and errors go
 * out through MessageUtils.broadcast. Save files are moved once per directory from the old storage
 * handler to the new one, and a flag in private shared preferences records that this has happened.
 */
package com.fendezo.ui.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fendezo.core.game.PlayerType;
import com.fendezo.core.serialization.FileSystemHandler;
import com.fendezo.core.serialization.GameSerializer;
import com.fendezo.ui.common.AndroidFileSystemHandler;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.StartGameData;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceCommand;
import com.fendezo.ui.service.messages.ServiceCommandType;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PrefService extends Service {
    
    /**
     * Both storage handlers use this directory name; the boolean passed to
     * AndroidFileSystemHandler chooses the new (true) or old (false) storage.
     */
    private static final String SAVE_DIR = "save";
    private static final String MIGRATION_PREFERENCES = "game_migration";
    /**
     * Combined with the game directory, this key gives each save directory its own migration flag.
     */
    private static final String KEY_MIGRATED = "migrated_";
    
    private static final String TAG = PrefService.class.getSimpleName();
    private static final boolean LOG = false;
    
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * With a single worker, commands run strictly in submission order and onHandleAction never
     * runs concurrently with itself.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor(new LocalThreadFactory());
    
    /**
     * Tasks that arrive while paused are kept in arrival order and drained from the front by
     * resume.
     */
    private final LinkedList<MessageRunnable> mPostponedTasks = new LinkedList<MessageRunnable>();
    
    /**
     * Filled by setStopEvents and passed to every game created or loaded after that.
     */
    private final Set<ServiceEventType> mStopEvents = EnumSet.noneOf(ServiceEventType.class);
    
    private final FileSystemHandler mFileSystemHandler = new AndroidFileSystemHandler(SAVE_DIR, true);
    
    private boolean mPaused;
    private boolean mInitialized;
    
    /**
     * Created in onCreate and routed into MessageUtils by onBind.
     */
    private Handler mExecutionHandler;
    
    private volatile ServiceGame mGame;
    private volatile GameSerializer<ServiceGame> mGameSerializer;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Once this handler is installed, messages sent through MessageUtils reach
        // onHandleMessage; onUnbind removes it.
        MessageUtils.setExecuteHandler(mExecutionHandler);
        return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        MessageUtils.setExecuteHandler(null);
        // Returning false tells Android not to call onRebind for later binds.
        return false;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mExecutionHandler = new LocalHandler(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutdown order: drop the postponed tasks, interrupt the worker and discard its queue,
        // and raise the game's stop flag so a long computation can end. Then wait up to one second
        // and save only if the worker has finished, so the save cannot overlap a running task. If
        // the wait is interrupted, nothing is saved.
        mPostponedTasks.clear();
        mSingleThreadExecutor.shutdownNow();
        if (mGame != null) {
            mGame.mProgressNotifier.stop = true;
        }
        mExecutionHandler = null;
        try {
            if (mSingleThreadExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                saveGame();
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "Waiting for executor termination was interrupted", e);
        }
    }
    
    /**
     * Does nothing unless paused. Postponed tasks are submitted in their original order, ahead of
     * any command that arrives after this call.
     */
    public void resume() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        while (!mPostponedTasks.isEmpty()) {
            MessageRunnable runnable = mPostponedTasks.removeFirst();
            mSingleThreadExecutor.execute(runnable);
        }
    }
    
    public void pause() {
        mPaused = true;
    }
    
    /**
     * Replaces the set's contents; games that already exist keep whatever they were given.
     */
    public void setStopEvents(Set<ServiceEventType> stopEvents) {
        mStopEvents.clear();
        mStopEvents.addAll(stopEvents);
    }
    
    /**
     * After shutdown, commands are dropped without notice; while paused they are held instead of
     * run.
     */
    private void enqueueTask(ServiceCommand<?> serviceCommand, Object commandData) {
        if (mSingleThreadExecutor.isShutdown()) {
            return;
        }
        MessageRunnable runnable = new MessageRunnable(serviceCommand, commandData);
        if (mPaused) {
            mPostponedTasks.add(runnable);
        } else {
            mSingleThreadExecutor.execute(runnable);
        }
    }
    
    /**
     * Runs on the main thread. INIT_GAME, LOAD_GAME and CREATE_GAME clear the flag and are always
     * queued. INIT_GAME_FINISHED sets the flag and is never queued. Any other command is dropped
     * until that flag is set. For example, a MAKE_TURN sent after LOAD_GAME but before
     * INIT_GAME_FINISHED is discarded.
     */
    void onHandleMessage(ServiceCommand<?> serviceCommand, Object commandData) {
        switch (serviceCommand.type) {
            case INIT_GAME:
            case LOAD_GAME:
            case CREATE_GAME:
                mInitialized = false;
                enqueueTask(serviceCommand, commandData);
                return;
            case INIT_GAME_FINISHED:
                mInitialized = true;
                break;
            default:
                if (mInitialized) {
                    enqueueTask(serviceCommand, commandData);
                }
                break;
        }
    }
    
    /**
     * Runs on the worker. When no game exists, only LOAD_GAME and CREATE_GAME get through; every
     * other command is ignored.
     */
    protected void onHandleAction(ServiceCommand<?> serviceCommand, Object commandData) {
        ServiceCommandType type = serviceCommand.type;
        if (mGame != null || type == ServiceCommandType.LOAD_GAME || type == ServiceCommandType.CREATE_GAME) {
            switch (type) {
                case INIT_GAME:
                    mGame.initGame();
                    break;
                case LOAD_GAME:
                    // On an IOException, loadGame sets mGame back to null, and that null is the
                    // signal for the loading-error event.
                    loadGame(ServiceCommand.LOAD_GAME.getValue(commandData));
                    if (mGame == null) {
                        MessageUtils.broadcast(ServiceEvent.ERROR_LOADING_GAME);
                    }
                    break;
                case CREATE_GAME:
                    createGame(ServiceCommand.CREATE_GAME.getValue(commandData));
                    if (mGame != null) {
                        // CREATE_GAME is announced only after the first save succeeds. If that
                        // save fails, saveGame has already broadcast ERROR_SAVING_GAME instead.
                        if (saveGameInThread()) {
                            MessageUtils.broadcast(ServiceEvent.CREATE_GAME);
                        }
                    } else {
                        MessageUtils.broadcast(ServiceEvent.ERROR_CREATING_GAME);
                    }
                    break;
                case CONTINUE_GAME:
                    // The game is saved only when continueGame returns true.
                    if (mGame.continueGame()) {
                        saveGameInThread();
                    }
                    break;
                case NEXT_DEAL:
                    mGame.nextDeal();
                    saveGameInThread();
                    break;
                case MAKE_TURN:
                    PlayerTurnData turnData = ServiceCommand.MAKE_TURN.getValue(commandData);
                    mGame.makeTurn(turnData);
                    saveGameInThread();
                    break;
                case USER_OFFER:
                    // A rejected offer leaves the game unchanged and unsaved; an accepted one
                    // continues play and then saves.
                    if (mGame.makeOffer(ServiceCommand.USER_OFFER.getValue(commandData).intValue())) {
                        mGame.continueGame();
                        saveGameInThread();
                    }
                    break;
                case COMPUTER_OFFER:
                    if (mGame.acceptComputerOffer(ServiceCommand.COMPUTER_OFFER.getValue(commandData).intValue())) {
                        mGame.continueGame();
                        saveGameInThread();
                    }
                    break;
                case REPLAY_DEAL:
                    mGame.restartDeal();
                    mGame.continueGame();
                    saveGameInThread();
                    break;
                case RECREATE_GAME:
                    // Saves right after recreation, then saves again if continuing the game
                    // reports a change.
                    mGame.recreateGame();
                    saveGameInThread();
                    if (mGame.continueGame()) {
                        saveGameInThread();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * When a directory is used for the first time, its old-storage files are deleted rather than
     * migrated, because the game being created replaces them. Any exception leaves both mGame and
     * mGameSerializer null.
     */
    private void createGame(StartGameData startGameData) {
        if (!isGameMigrated(startGameData.directory)) {
            setGameMigrated(startGameData.directory);
            cleanupOldFiles(startGameData);
        }
        try {
            mGame = new ServiceGame(startGameData.conventions, startGameData.poolLength);
            mGame.setFullVersion(startGameData.fullVersion);
            mGame.setStopEvents(mStopEvents);
            mGame.putMetadata(startGameData.metadata);
            // Applies the level and metadata for each PlayerType value.
            for (PlayerType playerType : PlayerType.values()) {
                mGame.setPlayer(playerType, startGameData.getPlayerLevel(playerType));
                mGame.putMetadata(playerType, startGameData.getPlayerMetadata(playerType));
            }
            // The serializer is bound to the new storage handler, and later saves go through it.
            mGameSerializer = GameSerializer.forNewGame(startGameData.directory, mFileSystemHandler, mGame);
        } catch (Exception e) {
            Log.w(TAG, "Error while creating game", e);
            mGameSerializer = null;
            mGame = null;
        }
    }
    
    private SharedPreferences getMigrationPreferences() {
        return getSharedPreferences(MIGRATION_PREFERENCES, MODE_PRIVATE);
    }
    
    private boolean isGameMigrated(String directory) {
        // A directory that has never been marked reads as not migrated.
        return getMigrationPreferences().getBoolean(KEY_MIGRATED + directory, false);
    }
    
    private void setGameMigrated(String directory) {
        // commit writes synchronously, so the flag is stored before any cleanup begins.
        getMigrationPreferences().edit().putBoolean(KEY_MIGRATED + directory, true).commit();
    }
    
    /**
     * Migrates once, then reads the game from the new storage through a factory that rebuilds
     * ServiceGame from the saved conventions and game limit. An IOException from either step
     * leaves both fields null.
     */
    private void loadGame(StartGameData startGameData) {
        try {
            if (!isGameMigrated(startGameData.directory)) {
                migrateGame(startGameData);
            }
            mGameSerializer = GameSerializer.forExistingGame(startGameData.directory, mFileSystemHandler, new GameSerializer.GameFactory<ServiceGame>() {
                @Override
                public ServiceGame createGame(GameSerializer.GameSettings settings) {
                    return new ServiceGame(settings.getConventions(), settings.getGameLimit());
                }
            });
            mGame = mGameSerializer.getGame();
            mGame.setFullVersion(startGameData.fullVersion);
            mGame.setStopEvents(mStopEvents);
        } catch (IOException e) {
            Log.w(TAG, "Error while loading game", e);
            mGameSerializer = null;
            mGame = null;
        }
    }
    
    /**
     * Reads the game through the old handler and writes it through the new one. The directory is
     * marked as migrated only after that save succeeds, so a failure means migration is tried
     * again on the next load. Old files are deleted only when the old handler uses external
     * storage.
     */
    private void migrateGame(StartGameData startGameData) throws IOException {
        AndroidFileSystemHandler oldFileSystemHandler = new AndroidFileSystemHandler(SAVE_DIR, false);
        GameSerializer<ServiceGame> gameSerializer = GameSerializer.forExistingGame(startGameData.directory,
                oldFileSystemHandler, new GameSerializer.GameFactory<ServiceGame>() {
                    @Override
                    public ServiceGame createGame(GameSerializer.GameSettings settings) {
                        return new ServiceGame(settings.getConventions(), settings.getGameLimit());
                    }
                });
        ServiceGame game = gameSerializer.getGame();
        GameSerializer<ServiceGame> newGameSerializer = GameSerializer.forNewGame(startGameData.directory, mFileSystemHandler, game);
        newGameSerializer.saveGame();
        setGameMigrated(startGameData.directory);
        if (oldFileSystemHandler.isUsingExternalStorage()) {
            gameSerializer.silentCleanup();
        }
    }
    
    /**
     * Builds a serializer over the old storage with a throwaway game, only to call silentCleanup
     * on that directory's old files.
     */
    private void cleanupOldFiles(StartGameData startGameData) {
        AndroidFileSystemHandler oldFileSystemHandler = new AndroidFileSystemHandler(SAVE_DIR, false);
        GameSerializer<ServiceGame> gameSerializer = GameSerializer.forNewGame(startGameData.directory, oldFileSystemHandler,
                new ServiceGame(startGameData.conventions, startGameData.poolLength));
        setGameMigrated(startGameData.directory);
        if (oldFileSystemHandler.isUsingExternalStorage()) {
            gameSerializer.silentCleanup();
        }
    }
    
    /**
     * Refuses to save once the executor has shut down, so a task finishing after onDestroy's
     * shutdownNow does not save; onDestroy calls saveGame directly instead.
     */
    private boolean saveGameInThread() {
        if (mSingleThreadExecutor.isShutdown()) {
            return false;
        }
        return saveGame();
    }
    
    /**
     * Returns false when there is no serializer, meaning no game or a failed load or create. An
     * I/O failure is also broadcast as ERROR_SAVING_GAME.
     */
    private boolean saveGame() {
        if (mGameSerializer == null) {
            return false;
        }
        try {
            mGameSerializer.saveGame();
        } catch (IOException e) {
            Log.w(TAG, "Error while saving game", e);
            MessageUtils.broadcast(ServiceEvent.ERROR_SAVING_GAME);
            return false;
        }
        return true;
    }
    
    /**
     * A non-static inner class, so each queued command can call onHandleAction on this service
     * instance.
     */
    class MessageRunnable implements Runnable {
        
        private final ServiceCommand<?> mCommand;
        private final Object mData;
        
        public MessageRunnable(ServiceCommand<?> command, Object data) {
            mCommand = command;
            mData = data;
        }
        
        public void run() {
            onHandleAction(mCommand, mData);
        }
        
    }
    
    /**
     * Produces the executor's worker thread and attaches PrefUncaughtExceptionHandler to it.
     */
    private static class LocalThreadFactory implements ThreadFactory {
        
        private final PrefUncaughtExceptionHandler mUncaughtExceptionHandler = new PrefUncaughtExceptionHandler();
        
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setUncaughtExceptionHandler(mUncaughtExceptionHandler);
            return thread;
        }
        
    }
    
    /**
     * Clients in the same process get the service instance directly and can call pause, resume and
     * setStopEvents.
     */
    public class LocalBinder extends Binder {
        public PrefService getService() {
            return PrefService.this;
        }
    }
    
    static class LocalHandler extends Handler {
        
        private final WeakReference<PrefService> mService;
        
        LocalHandler(PrefService service) {
            // Bound to the main looper, so onHandleMessage and its mInitialized and queue updates
            // run on the main thread.
            super(Looper.getMainLooper());
            mService = new WeakReference<PrefService>(service);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the service has been collected are dropped.
            PrefService service = mService.get();
            if (service == null) {
                return;
            }
            // msg.what selects the command and msg.obj carries its data.
            service.onHandleMessage(ServiceCommand.fromInt(msg.what), msg.obj);
        }
        
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY asks Android not to recreate the service after the system kills it.
        return START_NOT_STICKY;
    }
    
}
