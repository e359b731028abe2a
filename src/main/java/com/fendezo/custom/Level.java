/*
 * Maps each level to the Player subclass that plays it. RANDOM instead holds four levels and picks
 * one of them each time its class is asked for.
 */
package com.fendezo.custom;

import com.fendezo.core.game.Player;

import java.util.Random;

public enum Level {
    NEWBIE (PlayerNewbie.class),
    STUDENT (PlayerStudent.class),
    BACHELOR (PlayerBachelor.class),
    ROBOT (PlayerRobot.class),
    MASTER (PlayerMaster.class),
    CHEATER (PlayerCheater.class),
    RANDOM (BACHELOR, ROBOT, MASTER, CHEATER),
    HUMAN (PlayerHuman.class);
    
    private final Class<? extends Player> playerClass;
    private final Level[] possibleLevels;
    
    private Level(Class<? extends Player> playerClass) {
        this.playerClass = playerClass;
        this.possibleLevels = null;
    }
    
    private Level(Level... possibleLevels) {
        this.playerClass = null;
        this.possibleLevels = possibleLevels;
    }
    
    public Class<? extends Player> getPlayerClass() {
        if (playerClass != null) {
            return playerClass;
        } else {
            // A new Random on each call picks among the four listed levels; each of them has its
            // own class, so the result is never null.
            Random random = new Random();
            int i = random.nextInt(possibleLevels.length);
            return possibleLevels[i].playerClass;
        }
    }
}
