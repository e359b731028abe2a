/*
 * Enumerates player strengths, each building its own GamePlayer implementation for a given context
 * and seat. RANDOM builds nothing itself: callers resolve a level through getFinalLevel first,
 * which for RANDOM picks one of BACHELOR, ROBOT, MASTER or CHEATER and for every other level
 * returns that level unchanged.
 */
package com.fendezo.core.game;

import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.players.PlayerBachelor;
import com.fendezo.core.players.PlayerCheater;
import com.fendezo.core.players.PlayerHuman;
import com.fendezo.core.players.PlayerMaster;
import com.fendezo.core.players.PlayerNewbie;
import com.fendezo.core.players.PlayerRobot;
import com.fendezo.core.players.PlayerStudent;

import java.util.Random;

public enum PlayerLevel {
    NEWBIE {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            return new PlayerNewbie(parent, type);
        }
    },
    STUDENT {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            return new PlayerStudent(parent, type);
        }
    },
    BACHELOR {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            return new PlayerBachelor(parent, type);
        }
    },
    ROBOT {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            return new PlayerRobot(parent, type);
        }
    },
    MASTER {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            return new PlayerMaster(parent, type);
        }
    },
    CHEATER {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            return new PlayerCheater(parent, type);
        }
    },
    RANDOM {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            // Always throws; create the player from the level that getFinalLevel returns instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public PlayerLevel getFinalLevel() {
            return getRandomLevel(BACHELOR, ROBOT, MASTER, CHEATER);
        }
    },
    HUMAN {
        @Override
        public GamePlayer createPlayer(GameContext parent, PlayerType type) {
            return new PlayerHuman(parent, type);
        }
    };

    /**
     * Picks each given level with equal chance using a new Random per call; an empty argument list
     * makes nextInt(0) throw IllegalArgumentException.
     */
    static PlayerLevel getRandomLevel(PlayerLevel... types) {
        return types[new Random().nextInt(types.length)];
    }

    public abstract GamePlayer createPlayer(GameContext parent, PlayerType type);

    public PlayerLevel getFinalLevel() {
        return this;
    }
}
