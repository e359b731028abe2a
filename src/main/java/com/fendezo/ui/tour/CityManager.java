/*
 * Builds the twenty tournament cities from parallel static tables and localized string arrays, all
 * indexed by city position, and serves them as a lazily created, softly held singleton. Each
 * city's difficulty is derived from its opponent levels. Cities with more than two candidate
 * levels become random-level cities. Because the instance can be collected or released, a later
 * getInstance call rebuilds the list and yields new City objects whose random levels are drawn
 * afresh.
 */
package com.fendezo.ui.tour;

import android.content.res.Resources;

import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.game.PlayerLevel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class CityManager {
    /**
     * Row count that each table and string array must supply; generate indexes them all from 0 to
     * this value minus one.
     */
    private final static int CITIES_TOTAL = 20;
    /**
     * The one random city built without the one-cheater rule and given a fixed difficulty.
     */
    private final static int TWO_CHEATER_INDEX = 19;

    private final static int[] CITY_IMAGES = new int[]{
            R.drawable.city_uryupinsk,
            R.drawable.city_babruysk,
            R.drawable.city_kryzhopil,
            R.drawable.city_zamkadie,
            R.drawable.city_sochi,
            R.drawable.city_rostov,
            R.drawable.city_arzamas,
            R.drawable.city_zhydachiv,
            R.drawable.city_kyiv,
            R.drawable.city_tbilisi,
            R.drawable.city_zaporizhia,
            R.drawable.city_odessa,
            R.drawable.city_moscow,
            R.drawable.city_chisinau,
            R.drawable.city_berlin,
            R.drawable.city_las_vegas,
            R.drawable.city_london,
            R.drawable.city_hashima,
            R.drawable.city_myrhorod,
            R.drawable.city_skolkovo,
    };

    private final static int[][] CITY_PLAYER_IMAGES = new int[][]{
            new int[]{R.drawable.tournament_city_01_left, R.drawable.tournament_city_01_right},
            new int[]{R.drawable.tournament_city_02_left, R.drawable.tournament_city_02_right},
            new int[]{R.drawable.tournament_city_03_left, R.drawable.tournament_city_03_right},
            new int[]{R.drawable.tournament_city_04_left, R.drawable.tournament_city_04_right},
            new int[]{R.drawable.tournament_city_05_left, R.drawable.tournament_city_05_right},
            new int[]{R.drawable.tournament_city_06_left, R.drawable.tournament_city_06_right},
            new int[]{R.drawable.tournament_city_07_left, R.drawable.tournament_city_07_right},
            new int[]{R.drawable.tournament_city_08_left, R.drawable.tournament_city_08_right},
            new int[]{R.drawable.tournament_city_09_left, R.drawable.tournament_city_09_right},
            new int[]{R.drawable.tournament_city_10_left, R.drawable.tournament_city_10_right},
            new int[]{R.drawable.tournament_city_11_left, R.drawable.tournament_city_11_right},
            new int[]{R.drawable.tournament_city_12_left, R.drawable.tournament_city_12_right},
            new int[]{R.drawable.tournament_city_13_left, R.drawable.tournament_city_13_right},
            new int[]{R.drawable.tournament_city_14_left, R.drawable.tournament_city_14_right},
            new int[]{R.drawable.tournament_city_15_left, R.drawable.tournament_city_15_right},
            new int[]{R.drawable.tournament_city_16_left, R.drawable.tournament_city_16_right},
            new int[]{R.drawable.tournament_city_17_left, R.drawable.tournament_city_17_right},
            new int[]{R.drawable.tournament_city_18_left, R.drawable.tournament_city_18_right},
            new int[]{R.drawable.tournament_city_19_left, R.drawable.tournament_city_19_right},
            new int[]{R.drawable.tournament_city_20_left, R.drawable.tournament_city_20_right},
    };

    /**
     * Minimum and maximum bid per city, copied straight into City.setBids.
     */
    private final static int[][] CITY_BIDS = new int[][]{
            {1, 1},
            {1, 1},
            {1, 1},
            {3, 6},
            {4, 7},
            {4, 7},
            {5, 8},
            {10, 15},
            {10, 15},
            {12, 17},
            {12, 17},
            {15, 20},
            {20, 25},
            {20, 25},
            {22, 27},
            {22, 27},
            {25, 30},
            {20, 50},
            {30, 70},
            {50, 500},
    };

    /**
     * A row of two entries fixes the left and right opponent; a row of four entries is the
     * candidate pool for a random city, drawn per side.
     */
    private final static PlayerLevel[][] CITY_LEVELS = new PlayerLevel[][]{
            {PlayerLevel.NEWBIE, PlayerLevel.NEWBIE},
            {PlayerLevel.NEWBIE, PlayerLevel.STUDENT},
            {PlayerLevel.STUDENT, PlayerLevel.NEWBIE},
            {PlayerLevel.STUDENT, PlayerLevel.STUDENT},
            {PlayerLevel.BACHELOR, PlayerLevel.STUDENT},
            {PlayerLevel.STUDENT, PlayerLevel.BACHELOR},
            {PlayerLevel.BACHELOR, PlayerLevel.BACHELOR},
            {PlayerLevel.ROBOT, PlayerLevel.STUDENT},
            {PlayerLevel.STUDENT, PlayerLevel.ROBOT},
            {PlayerLevel.ROBOT, PlayerLevel.BACHELOR},
            {PlayerLevel.BACHELOR, PlayerLevel.ROBOT},
            {PlayerLevel.ROBOT, PlayerLevel.ROBOT},
            {PlayerLevel.MASTER, PlayerLevel.BACHELOR},
            {PlayerLevel.BACHELOR, PlayerLevel.MASTER},
            {PlayerLevel.MASTER, PlayerLevel.ROBOT},
            {PlayerLevel.ROBOT, PlayerLevel.MASTER},
            {PlayerLevel.MASTER, PlayerLevel.MASTER},
            {PlayerLevel.MASTER, PlayerLevel.MASTER, PlayerLevel.MASTER, PlayerLevel.CHEATER},
            {PlayerLevel.MASTER, PlayerLevel.MASTER, PlayerLevel.CHEATER, PlayerLevel.CHEATER},
            {PlayerLevel.MASTER, PlayerLevel.CHEATER, PlayerLevel.CHEATER, PlayerLevel.CHEATER},
    };

    /**
     * Weights summed per city; for example, STUDENT plus BACHELOR gives 1.5.
     */
    private static final Map<PlayerLevel, Float> LEVEL_DIFFICULTIES = new EnumMap<PlayerLevel, Float>(PlayerLevel.class);

    static {
        LEVEL_DIFFICULTIES.put(PlayerLevel.NEWBIE, 0.f);
        LEVEL_DIFFICULTIES.put(PlayerLevel.STUDENT, 0.5f);
        LEVEL_DIFFICULTIES.put(PlayerLevel.BACHELOR, 1.0f);
        LEVEL_DIFFICULTIES.put(PlayerLevel.ROBOT, 1.5f);
        LEVEL_DIFFICULTIES.put(PlayerLevel.MASTER, 2.0f);
        LEVEL_DIFFICULTIES.put(PlayerLevel.CHEATER, 2.5f);
    }

    final List<City> mCityList;

    /**
     * Runs on the first getInstance call or after the soft reference is cleared, and reads the
     * string arrays through PrefApplication each time.
     */
    private final static CityManager generate() {
        List<City> list = new ArrayList<City>(CITIES_TOTAL);
        Resources r = PrefApplication.getLocalizedResources();
        String[] names = r.getStringArray(R.array.city_names);
        String[] titles = r.getStringArray(R.array.city_titles);
        String[] descriptions = r.getStringArray(R.array.city_descriptions);
        String[] left = r.getStringArray(R.array.left_players);
        String[] right = r.getStringArray(R.array.right_players);

        for (int i = 0; i < CITIES_TOTAL; i++) {
            // The loop index becomes the city id, so ids run 0 to 19 and line up with get(index).
            City.Builder builder = new City.Builder(i, CITY_IMAGES[i], names[i]);

            builder.setBids(CITY_BIDS[i][0], CITY_BIDS[i][1])
                    .setPlayerImages(CITY_PLAYER_IMAGES[i][0], CITY_PLAYER_IMAGES[i][1])
                    .setTitleAndDescription(titles[i], descriptions[i])
                    .setPlayerNames(left[i], right[i]);

            PlayerLevel[] levels = CITY_LEVELS[i];
            // Summed over every entry, so a four-entry pool adds up four weights.
            float difficulty = 0.f;
            for (PlayerLevel level : levels) {
                difficulty += LEVEL_DIFFICULTIES.get(level);
            }
            if (levels.length == 2) {
                builder.setLevels(levels[0], levels[1]);
                // Fixed cities use the plain sum; for example, MASTER and MASTER give 4.0.
                builder.setDifficulty(difficulty);
            } else {
                // Only index 19 allows both sides to be CHEATER; the other random cities keep the
                // one-cheater rule.
                boolean oneCheater = i != TWO_CHEATER_INDEX;
                builder.setRandomLevels(oneCheater, levels);
                if (i == TWO_CHEATER_INDEX) {
                    // Fixed value 5, the weight of two CHEATERs, used instead of the pool average.
                    builder.setDifficulty(5.f);
                } else {
                    // Average weight times two, scaling a four-entry pool to a two-player sum:
                    // index 17 gives (2+2+2+2.5)/2 = 4.25, and index 18 gives (2+2+2.5+2.5)/2 =
                    // 4.5.
                    builder.setDifficulty(difficulty / ((float) levels.length / 2));
                }
            }

            list.add(builder.build());
        }

        return new CityManager(list);
    }

    private CityManager(List<City> cityList) {
        mCityList = cityList;
    }

    public City get(int index) {
        return mCityList.get(index);
    }

    public int count() {
        return mCityList.size();
    }

    /**
     * The soft reference lets the collector reclaim the city list under memory pressure; both
     * static methods guard it with the class lock.
     */
    private static SoftReference<CityManager> mInstance;

    /**
     * Reads the reference once into a local, so a clear between the check and the return cannot
     * yield null.
     */
    public static synchronized CityManager getInstance() {
        CityManager instance = mInstance != null ? mInstance.get() : null;
        if (instance == null) {
            mInstance = new SoftReference<CityManager>(instance = generate());
        }
        return instance;
    }

    /**
     * Drops the cached instance; City objects already handed out keep their chosen levels, while
     * the next getInstance builds new ones.
     */
    public static synchronized void release() {
        mInstance = null;
    }
}
