/*
 * Round-trips games through GameSerializer into a JUnit temporary folder. The anonymous
 * FileSystemHandler maps each directory name to a subfolder of that folder. When mUnwritable names
 * a file, it hands out a stream whose writes fail. Tests save a game, load it back with a factory
 * that builds a TestGame from the saved settings, and compare saved directories byte for byte with
 * assertSameFiles; the last test checks that a save failing midway leaves the earlier files in
 * place.
 */
package com.fendezo.core.serialization;

import com.fendezo.core.base.Hand;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.Game;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.TestGame;
import com.fendezo.core.game.TrickAgreement;
import com.fendezo.core.optional.LookLibrary;
import com.fendezo.core.optional.LookLibraryLoader;
import com.fendezo.core.serialization.json.JsonGameReader;
import com.fendezo.core.serialization.json.JsonGameWriter;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GameSerializerTest {

    @org.junit.Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();

    /** A file name whose writes fail, as on a full disk. */
    private String mUnwritable;

    /**
     * Directories under the test's folder, as GameSerializer expects of the app's handler.
     */
    private final FileSystemHandler mFiles = new FileSystemHandler() {
        @Override
        public InputStream getInputFile(String directory, String fileName) {
            try {
                // A missing file gives null rather than an exception.
                return new FileInputStream(new File(dir(directory), fileName));
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        @Override
        public OutputStream getOutputFile(String directory, String fileName) throws IOException {
            // Directories are made on first write, so a save needs no directory set up beforehand.
            dir(directory).mkdirs();
            if (fileName.equals(mUnwritable)) {
                // Opening succeeds and only the first write throws, so the failure shows up inside
                // the serializer's writing.
                return new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("No space left on device");
                    }
                };
            }
            return new FileOutputStream(new File(dir(directory), fileName));
        }

        @Override
        public boolean directoryExists(String directory) {
            return dir(directory).isDirectory();
        }

        @Override
        public boolean clearDirectory(String directory) {
            boolean result = true;
            // Deleting goes on after a failure, and &= makes the result false if any delete
            // failed.
            for (File file : dir(directory).listFiles()) {
                result &= file.delete();
            }
            return result;
        }

        @Override
        public boolean removeDirectory(String directory) {
            // File.delete removes only an empty directory.
            return dir(directory).delete();
        }

        @Override
        public boolean renameDirectory(String dirOld, String dirNew) {
            // File.renameTo reports failure by returning false, not by throwing.
            return dir(dirOld).renameTo(dir(dirNew));
        }
    };

    private File dir(String directory) {
        return new File(mFolder.getRoot(), directory);
    }

    private static TestGame newGame() {
        // Seed 0 is the seed load() gives every reloaded game, so an original and its reloaded
        // copy deal later deals alike; the game is not started here.
        TestGame game = new TestGame(new Conventions(Conventions.GameStyle.SOCHI), 10, 0);
        game.setPlayer(PlayerType.LEFT, PlayerLevel.STUDENT);
        game.setPlayer(PlayerType.BOTTOM, PlayerLevel.MASTER);
        game.setPlayer(PlayerType.RIGHT, PlayerLevel.CHEATER);
        return game;
    }

    private void save(Game game, String directory) throws IOException {
        GameSerializer.forNewGame(directory, mFiles, game).saveGame();
    }

    private TestGame load(String directory) throws IOException {
        return GameSerializer.forExistingGame(directory, mFiles, new GameSerializer.GameFactory<TestGame>() {
            @Override
            public TestGame createGame(GameSerializer.GameSettings settings) {
                // Seed 0 matches newGame().
                return new TestGame(settings.getConventions(), settings.getGameLimit(), 0);
            }
        }).getGame();
    }

    private void assertSameFiles(String directory1, String directory2) throws IOException {
        File[] files = dir(directory1).listFiles();
        // Each saved game has exactly five files. Each must equal the file of the same name in the
        // other directory byte for byte, and a missing counterpart makes readAllBytes throw.
        assertEquals(5, files.length);
        for (File file : files) {
            assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()),
                    Files.readAllBytes(new File(dir(directory2), file.getName()).toPath()));
        }
    }

    @Test
    public void gameSavedInTheMiddleOfADealContinuesAfterLoading() throws IOException {
        // Uses the tables read from the shipped assets; TestGame computes them only when no
        // instance is set.
        LookLibrary.setInstance(new LookLibrary(new LookLibraryLoader() {
            @Override
            public InputStream getInputStream(String fileName) {
                try {
                    return new FileInputStream("src/main/assets/" + fileName);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }));
        TestGame game = newGame();
        game.startGame();
        // Up to the fourth trick of the first deal that is played out.
        while (game.getStage() != Stage.PLAY || game.getStep() != Stage.Step.BEFORE_TURN
                || game.getGameState().getCurrentTrickNumber() < 4) {
            // nextStep returns false once the game is over, which fails the test before the wanted
            // point is reached.
            assertTrue(game.nextStep());
        }

        save(game, "game");
        TestGame loaded = load("game");
        // Saving the reloaded game and matching the files shows that loading lost nothing that
        // saving writes.
        save(loaded, "copy");
        assertSameFiles("game", "copy");

        // Both play the deal out the same way and score it alike.
        do {
            // The two games advance in lock step. The do-while takes at least one step, since both
            // start in PLAY, and stops when a new deal begins.
            assertTrue(game.nextStep());
            assertTrue(loaded.nextStep());
            assertEquals(game.getStage(), loaded.getStage());
            assertEquals(game.getStep(), loaded.getStep());
        } while (game.getStage() != Stage.DEAL);
        // After the deal is scored, both saves must still agree.
        save(game, "game");
        save(loaded, "copy");
        assertSameFiles("game", "copy");
    }

    /**
     * ServiceGame saves a cleared trick agreement, whose believer is null, with every game. An
     * empty data file loads as that part of the game left unloaded.
     */
    @Test
    public void nullEnumAndEmptyFileAreRead() throws IOException {
        StringWriter json = new StringWriter();
        GameWriter writer = new JsonGameWriter(json);
        // A fresh builder holds the cleared agreement, whose believer is null.
        new TrickAgreement.Builder().getTrickAgreement().serialize(writer);
        writer.close();

        TrickAgreement.Builder builder = new TrickAgreement.Builder().setBeliever(Hand.HAND_2).setBelieving(5);
        // Reading into an agreement that holds HAND_2 and 5 must overwrite both, leaving the
        // believer null and believing 0.
        builder.getTrickAgreement().deserialize(new JsonGameReader(new StringReader(json.toString())));
        assertNull(builder.getTrickAgreement().getBeliever());
        assertEquals(0, builder.getTrickAgreement().getBelieving());

        save(newGame(), "game");
        // Truncates the saved scores file to zero bytes; loading must still succeed and keep the
        // player levels.
        new FileOutputStream(new File(dir("game"), "scores")).close();
        assertEquals(PlayerLevel.CHEATER, load("game").getPlayerLevel(PlayerType.RIGHT));
    }

    @Test
    public void aSaveThatCannotBeWrittenFailsAndKeepsThePreviousOne() throws IOException {
        TestGame game = newGame();
        save(game, "game");
        save(game, "copy");
        // From here on, every write to a file named scores throws.
        mUnwritable = "scores";
        try {
            save(game, "game");
            // Reached only if saveGame did not pass the write error on.
            fail("the failed write was not reported");
        } catch (IOException expected) {
        }
        // The earlier save, identical to copy, is still in place after the failed one.
        assertSameFiles("game", "copy");
    }
}
