/*
 * Saves a Game as five JSON files in one directory and restores it from them, doing all storage
 * access through a FileSystemHandler. A save writes every file into a ".temp" sibling directory
 * first. It then moves the current directory to ".bak" and renames the staged directory into
 * place, so the live save stays untouched until all files are written. A load reads the
 * conventions file, lets a GameFactory build the game from it, and then feeds the static, dynamic,
 * last-deal and scores files into that game. If any of these steps throws IOException, the whole
 * load is retried once from ".bak". Instances are created only by forNewGame and forExistingGame.
 */
package com.fendezo.core.serialization;

import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.Game;
import com.fendezo.core.serialization.json.JsonGameReader;
import com.fendezo.core.serialization.json.JsonGameWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class GameSerializer<T extends Game> {

    // ***** calculated

    private final String mPath;
    /**
     * Staging directory (the base directory plus ".temp"); saveGame writes every file here and
     * then renames it to mPath.
     */
    private final String mSavePath;
    /**
     * Holds the previous save after saveGame moves mPath aside; loadGame reads from it when
     * loading from mPath fails.
     */
    private final String mBackupPath;

    // ***** game data

    final T mGame;

    // ***** file system access

    private final FileSystemHandler mFileSystemHandler;

    // ***** game internal methods @ runtime

    public T getGame() {
        return mGame;
    }

    <V> V loadFile(String directory, String fileName, LoadTask<V> task) throws IOException {
        // A null stream becomes an IOException, so loadGame treats an unavailable file as a
        // failure and can fall back to the backup.
        InputStream stream = mFileSystemHandler.getInputFile(directory, fileName);
        if (stream == null) {
            throw new IOException("Source stream unavailable");
        }
        // InputStreamReader without a charset argument decodes using the platform default charset.
        GameReader sr = new JsonGameReader(new BufferedReader(new InputStreamReader(stream)));
        try {
            // An empty file returns null without running the task. loadGame(factory, directory)
            // rejects a null settings result, while in loadGameData an empty file simply leaves
            // that part of the game as the factory created it.
            if (!sr.hasNext()) return null;
            return task.run(sr);
        } finally {
            // Close errors are swallowed so that they never replace the task's result or an
            // exception the task threw.
            try { sr.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Writes one named file inside mSavePath only, so a save never writes directly into the live
     * or backup directory.
     */
    private void saveFile(String fileName, SaveTask task) throws IOException {
        OutputStream stream = mFileSystemHandler.getOutputFile(mSavePath, fileName);
        if (stream == null) {
            throw new IOException("Source stream unavailable");
        }
        GameWriter sw = new JsonGameWriter(new BufferedWriter(new OutputStreamWriter(stream)));
        // The written flag tracks whether the task completed. A close failure after a successful
        // write propagates, since closing flushes the buffered output. After a failed write the
        // close failure is suppressed so that the task's exception is the one reported.
        boolean written = false;
        try {
            task.run(sw);
            written = true;
        } finally {
            if (written) {
                sw.close();
            } else {
                try { sw.close(); } catch (IOException ignored) { }
            }
        }
    }

    // Tries the main directory first, then falls back to the backup directory once.
    private T loadGame(GameFactory<T> factory) throws IOException {
        // Only IOException triggers the retry. Any other exception thrown by the factory or by
        // deserialization escapes at once, without the backup being tried.
        boolean recover = false;

        while (true) {
            try {
                String directory;

                if(recover) {
                    directory = mBackupPath;
                } else {
                    directory = mPath;
                }

                T game = loadGame(factory, directory);
                // Data loading sits inside the same try block, so a failure in any data file also
                // switches the whole load to the backup. That retry builds a fresh game from the
                // backup's own conventions.
                loadGameData(game, directory);

                return game;
            } catch (IOException e) {
                if (recover) {
                    throw e;
                } else {
                    // The first failure is printed but not kept, so if the backup also fails the
                    // caller sees only the backup's exception.
                    e.printStackTrace();
                    recover = true;
                }
            }
        }
    }

    /**
     * Reads the conventions file into GameSettings and has the factory build a game from it before
     * any data file is read.
     */
    private T loadGame(GameFactory<T> factory, String directory) throws IOException {
        GameSettings settings = loadFile(directory, FILE_GAME_CONVENTIONS, new LoadTask<GameSettings>() {
            @Override
            public GameSettings run(GameReader jr) throws IOException {
                GameSettings gameSettings = new GameSettings();
                gameSettings.deserialize(jr);
                return gameSettings;
            }
        });
        // An empty conventions file makes loadFile return null; turning that into an IOException
        // lets loadGame try the backup.
        if (settings == null) {
            throw new IOException("Basic game settings unavailable");
        }

        return factory.createGame(settings);
    }

    /**
     * Reads the four data files in the same order saveGame writes them. A file whose stream is
     * unavailable throws, while an empty file is skipped.
     */
    private void loadGameData(final Game game, String directory) throws IOException {
        loadFile(directory, FILE_GAME_STATIC, new SimpleLoadTask() {
            @Override
            protected void simpleRun(GameReader jr) throws IOException {
                game.deserializeStaticData(jr);
            }
        });

        loadFile(directory, FILE_GAME_DYNAMIC, new SimpleLoadTask() {
            @Override
            protected void simpleRun(GameReader jr) throws IOException {
                game.deserializeDynamicData(jr);
            }
        });

        loadFile(directory, FILE_GAME_DEAL_LAST, new SimpleLoadTask() {
            @Override
            protected void simpleRun(GameReader jr) throws IOException {
                game.deserializeLastDeal(jr);
            }
        });

        loadFile(directory, FILE_GAME_SCORES, new SimpleLoadTask() {
            @Override
            protected void simpleRun(GameReader jr) throws IOException {
                game.deserializeScores(jr);
            }
        });
    }

    private void saveGameFirstTime() throws IOException {
        saveFile(FILE_GAME_CONVENTIONS, new SaveTask() {
            @Override
            public void run(GameWriter jw) throws IOException {
                // GameSettings(mGame) captures the conventions and game limit that loading needs
                // so the factory can rebuild the game before the other files are read.
                new GameSettings(mGame).serialize(jw);
            }
        });

        saveFile(FILE_GAME_STATIC, new SaveTask() {
            @Override
            public void run(GameWriter jw) throws IOException {
                mGame.serializeStaticData(jw);
            }
        });
    }

    private boolean directoryExists(String directory) {
        return mFileSystemHandler.directoryExists(directory);
    }

    /**
     * Turns the handler's false result into an IOException so that saveGame stops; removeDirectory
     * and renameDirectory below do the same.
     */
    private void clearDirectory(String directory) throws IOException {
        if(!mFileSystemHandler.clearDirectory(directory)) {
            throw new IOException("Unable to clear directory " + directory);
        }
    }

    private void removeDirectory(String directory) throws IOException {
        if(!mFileSystemHandler.removeDirectory(directory)) {
            throw new IOException("Unable to remove directory " + directory);
        }
    }

    private void renameDirectory(String dirOld, String dirNew) throws IOException {
        if(!mFileSystemHandler.renameDirectory(dirOld, dirNew)) {
            throw new IOException(String.format("Unable to rename directory: %s -> %s", dirOld, dirNew));
        }
    }

    // ***** save game

    public void saveGame() throws IOException {
        // A temp directory left behind by an earlier failed save is emptied first, so stale files
        // cannot mix into this save.
        if (directoryExists(mSavePath)) {
            clearDirectory(mSavePath);
        }

        saveGameFirstTime();

        saveFile(FILE_GAME_DYNAMIC, new SaveTask() {
            @Override
            public void run(GameWriter jw) throws IOException {
                mGame.serializeDynamicData(jw);
            }
        });

        saveFile(FILE_GAME_DEAL_LAST, new SaveTask() {
            @Override
            public void run(GameWriter jw) throws IOException {
                mGame.serializeLastDeal(jw);
            }
        });

        saveFile(FILE_GAME_SCORES, new SaveTask() {
            @Override
            public void run(GameWriter jw) throws IOException {
                mGame.serializeScores(jw);
            }
        });

        // Rotation happens only after every file has been staged. The old backup is emptied and
        // removed, the current save becomes the backup, and the staged directory becomes current.
        // On a first save mPath does not exist yet, so the staged directory moves straight into
        // place.
        if (directoryExists(mPath)) {
            if (directoryExists(mBackupPath)) {
                clearDirectory(mBackupPath);
                removeDirectory(mBackupPath);
            }
            renameDirectory(mPath, mBackupPath);
        }
        // If this last rename fails after mPath was moved aside, mPath is missing but mBackupPath
        // holds the previous save, which loadGame falls back to.
        renameDirectory(mSavePath, mPath);
    }

    /**
     * Best-effort removal: failures are ignored, and removal is attempted only after the clear
     * succeeds.
     */
    private void silentDirectoryCleanup(String directory){
        if(directoryExists(directory)) {
            if (mFileSystemHandler.clearDirectory(directory)) {
                mFileSystemHandler.removeDirectory(directory);
            }
        }
    }

    public void silentCleanup() {
        silentDirectoryCleanup(mBackupPath);
        silentDirectoryCleanup(mPath);
        silentDirectoryCleanup(mSavePath);
        silentDirectoryCleanup("");
    }

    // ***** game internal methods initialization

    private GameSerializer(String directory, FileSystemHandler fileSystemHandler, T game) {
        // Derives the sibling paths by appending to the directory name; for example, "saves/game1"
        // gives "saves/game1.temp" and "saves/game1.bak".
        mPath = directory;
        mSavePath   = directory + ".temp";
        mBackupPath = directory + ".bak";
        mFileSystemHandler = fileSystemHandler;
        mGame = game;
    }

    private GameSerializer(String directory, FileSystemHandler fileSystemHandler, GameFactory<T> factory) throws IOException {
        mPath = directory;
        mSavePath   = directory + ".temp";
        mBackupPath = directory + ".bak";
        mFileSystemHandler = fileSystemHandler;
        // Loading runs inside the constructor, so forExistingGame either returns a serializer that
        // holds a fully loaded game or throws.
        mGame = loadGame(factory);
    }

    // ***** nested types

    public static final class GameSettings implements GameSerializable {

        // ***** game configuration

        private Conventions mConventions;
        private int mGameLimit;

        // ***** public getters

        public Conventions getConventions() { return mConventions; }
        public int getGameLimit() { return mGameLimit; }

        // ***** serialization

        private static final String CONVENTIONS = "Conventions";
        private static final String GAME_LIMIT  = "GameLimit";

        @Override
        public void deserialize(GameReader jr) throws IOException {
            jr.beginObject();
            // Keys may arrive in any order and unknown keys are skipped. A key that is absent
            // leaves mConventions null or mGameLimit at 0.
            while(jr.hasNext()) {
                switch(jr.nextName()) {
                    case GAME_LIMIT:
                        mGameLimit = jr.nextInt();
                        break;
                    case CONVENTIONS:
                        mConventions = Conventions.restore(jr);
                        break;
                    default:
                        jr.skipValue();
                }
            }
            jr.endObject();
        }

        @Override
        public void serialize(GameWriter jw) throws IOException {
            jw.beginObject();
            jw.name(CONVENTIONS);
            // Conventions writes its own value after the name; this needs mConventions to have
            // been set, either by the Game constructor or by deserialize.
            mConventions.serialize(jw);
            jw.name(GAME_LIMIT).value(mGameLimit);
            jw.endObject();
        }

        // ***** initialization

        public GameSettings() { } // no-args constructor for deserialization

        public GameSettings(Game game) {
            mConventions = game.getConventions();
            mGameLimit   = game.getGameLimit();
        }
    }

    /**
     * Lets the caller choose which Game subclass to build from the restored settings, before the
     * data files are read into it.
     */
    public interface GameFactory<T extends Game> {
        T createGame(GameSettings settings);
    }

    /**
     * Wraps a game already in memory. Nothing is read from storage, and saveGame can be called
     * right away.
     */
    public static <T extends Game> GameSerializer<T> forNewGame(String directory, FileSystemHandler fileSystemHandler, T game) {
        return new GameSerializer<T>(directory, fileSystemHandler, game);
    }

    public static <T extends Game> GameSerializer<T> forExistingGame(String directory, FileSystemHandler fileSystemHandler, GameFactory<T> factory) throws IOException {
        return new GameSerializer<T>(directory, fileSystemHandler, factory);
    }

    /**
     * SaveTask and LoadTask let saveFile and loadFile handle opening and closing streams, while
     * each callback only writes or reads the JSON content.
     */
    interface SaveTask {
        void run(GameWriter jw) throws IOException;
    }

    interface LoadTask<V> {
        V run(GameReader jr) throws IOException;
    }

    /**
     * Adapter for load tasks that fill an existing object; run always returns null after simpleRun
     * completes.
     */
    abstract static class SimpleLoadTask implements LoadTask<Void> {
        @Override
        public Void run(GameReader jr) throws IOException {
            simpleRun(jr);
            return null;
        }

        protected abstract void simpleRun(GameReader jr) throws IOException;
    }

    // ***** static data

    private static final String FILE_GAME_CONVENTIONS = "conventions";
    /**
     * File names used inside every save directory. The conventions file is read first because it
     * determines the game the factory builds.
     */
    private static final String FILE_GAME_STATIC      = "static";
    private static final String FILE_GAME_DYNAMIC     = "dynamic";
    private static final String FILE_GAME_DEAL_LAST   = "deal_last";
    private static final String FILE_GAME_SCORES      = "scores";

}
