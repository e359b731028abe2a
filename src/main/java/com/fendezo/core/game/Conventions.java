/*
 * Holds one immutable set of preferans rules, built from a GameStyle preset plus a Provider of
 * adjustable options. Each GameStyle constant fixes its flags and index fields in its constructor.
 * The three-argument constructor copies some fields straight from the style and takes the rest
 * from the Provider. GameStyleProvider answers from the preset, with a few fixed defaults, while
 * Builder carries the values that restore reads back. serialize writes the style and the
 * Provider-sourced fields under string keys, and restore rebuilds an instance from them, deriving
 * the remaining fields again from the stored style.
 */
package com.fendezo.core.game;

import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameRestorable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Соглашения (правила) игры в преферанс
 */
public final class Conventions implements Serializable, GameRestorable<Conventions> {
    /**
     * Keys shared by serialize and restore. If a string is changed, data saved earlier no longer
     * matches it, restore skips that key, and the field keeps its Builder default (false or null).
     */
    private static final String GAME_STYLE = "GameStyle";
    private static final String AUTO_WHIST_CONTROL = "AutoWhistControl";
    private static final String GENTLEMAN_WHIST = "GentlemanWhist";
    private static final String STALINGRAD = "Stalingrad";
    private static final String CHECKED_ONLY_10 = "CheckedOnly10";
    private static final String COLLECTIVE_RESPONSE = "CollectiveResponce";
    private static final String ABANDON_3_ALLOWED = "Abandon3Allowed";
    private static final String REMISE_EXIT_ALLOWED = "RemiseExitAllowed";
    private static final String FIRST_TURN_DOWN = "FirstTurnDown";
    private static final String PROGRESSION = "Progression";
    private static final String RASPAS_SLIDING = "RaspasSliding";
    private static final String RASPAS_EXIT = "RaspasExit";
    private static final String WIDOW_TRICK_PRICE = "WidowTrickPrice";
    private static final String JUMP_BID = "JumpBid";
    private static final String DEAL_SHARPNESS = "DealSharpness";
    private static final String BELIEVING_DISABLED = "BelievingDisabled";
    /**
     * Fixed identifier for Java's built-in serialization through Serializable; changing it makes
     * instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8319645456393114370L;

    /**
     * The constructor picks a constant by position through GameStyle.PcPenalty, so reordering
     * these constants changes the penalty of every style.
     */
    public enum Penalty {
        MOUNTAIN_1(1),
        MOUNTAIN_2(2),
        WHIST_3(3),
        WHIST_4(4),
        WHIST_5(5),
        WHIST_8(8),
        WHIST_10(10);
        /**
         * Read-only grouping of MOUNTAIN_1 and MOUNTAIN_2; trying to modify it throws
         * UnsupportedOperationException.
         */
        public static final Set<Penalty> MOUNTAINS =
                Collections.unmodifiableSet(EnumSet.of(MOUNTAIN_1, MOUNTAIN_2));
        /**
         * Numeric amount carried by each constant, for example WHIST_8.value is 8.
         */
        public final int value;
        Penalty(int value) {
            this.value = value;
        }
    }

    /**
     * Chosen by index PcConsolation, which is 0 in all three styles, so every instance gets
     * WHIST_10.
     */
    public enum Consolation {
        WHIST_10,
        WHIST_15
    }

    /**
     * Chosen by index PcGoraDivider, which is 0 in all three styles, so every instance gets Dg2.
     */
    public enum GoraDivider {
        Dg2,
        Dg1
    }

    /**
     * GameStyleProvider resolves PcProgression by position: SOCHI has 1, giving SIMPLE, and the
     * other styles have 0, giving NONE.
     */
    public enum Progression {
        NONE,
        SIMPLE,
        ARITHMETIC_BOUND,
        GEOMETRIC_BOUND,
        ARITHMETIC_UNBOUND,
        GEOMETRIC_UNBOUND
    }

    /**
     * All three styles store index 0, so GameStyleProvider yields RsSliding; other values arrive
     * only through another Provider such as the restored Builder.
     */
    public enum RaspasSliding {
        RsSliding,
        Rs3Time,
        RsNoSliding
    }

    /**
     * All three styles store index 0, so GameStyleProvider yields NORMAL.
     */
    public enum RaspasExit {
        NORMAL,
        HARD,
        STRONG,
        SPECIAL
    }

    /**
     * Resolved from PcWidowTrickPrice by position: ROSTOV stores 1, giving Wp5 with value 5, and
     * the other styles store 0, giving Wp0 with value 0.
     */
    public enum WidowTrickPrice {
        Wp0(0),
        Wp5(5),
        Wp7(7),
        WpTrick(10);
        public final int value;
        WidowTrickPrice(int widowPrice) {
            value = widowPrice;
        }
    }

    /**
     * GameStyleProvider always answers YES; NO and NO_TO_COMPUTER reach an instance only through
     * another Provider, such as the Builder filled by restore.
     */
    public enum JumpBid {
        YES,
        NO,
        NO_TO_COMPUTER
    }

    /**
     * GameStyleProvider always answers RANDOM; the other constants come only from another
     * Provider.
     */
    public enum DealSharpness {
        UNIFORM,
        RANDOM,
        LOW_SHARP,
        SHARP,
        HIGH_SHARP,
        MIXED
    }

    /**
     * Serialized. On restore, the style-derived fields declared further down are recomputed from
     * it instead of being read back.
     */
    public final GameStyle gameStyle;

    /**
     * Int fields are positions in the declaration order of other enums and are resolved with
     * values()[i]. A value outside that range makes construction throw
     * ArrayIndexOutOfBoundsException.
     */
    public enum GameStyle {
        LENINGRAD, SOCHI, ROSTOV;

        /**
         * Играют в джентельменский вист
         */
        final boolean PcGentlmanWhist;

        /**
         * Ответственный вист
         */
        final boolean PcResponsibleWhist;

        /**
         * Сталинград
         */
        final boolean PcStalingrad;

        /**
         * Полвиста
         */
        final boolean PcWhistPassHalfAllowed;

        /**
         * True for SOCHI and ROSTOV and false for LENINGRAD; it only seeds GameStyleProvider, so
         * another Provider can override it.
         */
        final boolean PcCheckedOnly10;

        /**
         * False in all three styles.
         */
        final boolean PcCollectiveResponce;

        /**
         * True only for ROSTOV.
         */
        final boolean PcAbandon3Allowed;

        /**
         * Прикуп вскрыт
         */
        final boolean PcFaceUpWidow;

        /**
         * True only for LENINGRAD.
         */
        final boolean PcRemiseExitAllowed;

        /**
         * Тузовые взятки
         */
        final boolean PcAceTrick;

        /**
         * Бабьи взятки
         */
        final boolean PcMarriageTrick;

        /**
         * Туз-король
         */
        final boolean PcAceKingTrick;

        /**
         * Два туза
         */
        final boolean PcTwoAceTrick;

        /**
         * False in all three styles.
         */
        final boolean PcFirstTurnDown;

        /**
         * Штраф (индекс в Penalty)
         */
        final int PcPenalty;

        /**
         * Прогрессия (индекс в Progression)
         */
        final int PcProgression;

        /**
         * Скольжение распасов
         * @see com.fendezo.core.game.Conventions.RaspasSliding
         */
        final int PcRaspasSliding;

        /**
         * Выход из распасов
         * @see com.fendezo.core.game.Conventions.RaspasExit
         */
        final int PcRaspasExit;

        /**
         * Консоляция (индекс в Consolation)
         */
        final int PcConsolation;

        /**
         * Цена взятки в прикупе (индекс в WidowTrickPrice)
         */
        final int PcWidowTrickPrice;

        /**
         * Делитель горы (индекс в GoraDivider)
         */
        final int PcGoraDivider;

        /**
         * Every final field must be assigned on each branch of the switch. A new field therefore
         * needs an assignment in all three branches, or compilation fails.
         */
        GameStyle() {
            // enum constants are not yet available inside the constructor, so branch on ordinal
            switch (ordinal()) {
                // LENINGRAD, the first-declared constant: gentleman whist, face-up widow, remise
                // exit allowed, and penalty index 1, which resolves to MOUNTAIN_2.
                case 0:
                    PcGentlmanWhist = true; PcResponsibleWhist = false; PcStalingrad = false; PcWhistPassHalfAllowed = false;
                    PcCheckedOnly10 = false; PcCollectiveResponce = false; PcAbandon3Allowed = false; PcFaceUpWidow = true;
                    PcRemiseExitAllowed = true;
                    PcAceTrick = true; PcMarriageTrick = true; PcAceKingTrick = true; PcTwoAceTrick = true;
                    PcFirstTurnDown = false; PcPenalty = 1; PcProgression = 0; PcRaspasSliding = 0;
                    PcRaspasExit = 0; PcConsolation = 0; PcWidowTrickPrice = 0; PcGoraDivider = 0;
                    break;
                // SOCHI: responsible whist with Stalingrad, penalty index 0 resolving to
                // MOUNTAIN_1, and progression index 1 resolving to SIMPLE.
                case 1:
                    PcGentlmanWhist = false; PcResponsibleWhist = true; PcStalingrad = true; PcWhistPassHalfAllowed = false;
                    PcCheckedOnly10 = true; PcCollectiveResponce = false; PcAbandon3Allowed = false; PcFaceUpWidow = true;
                    PcRemiseExitAllowed = false;
                    PcAceTrick = true; PcMarriageTrick = true; PcAceKingTrick = true; PcTwoAceTrick = true;
                    PcFirstTurnDown = false; PcPenalty = 0; PcProgression = 1; PcRaspasSliding = 0;
                    PcRaspasExit = 0; PcConsolation = 0; PcWidowTrickPrice = 0; PcGoraDivider = 0;
                    break;
                // Reached by ROSTOV and by any constant declared after it: widow face down,
                // abandon 3 allowed, penalty index 4 resolving to WHIST_5, and widow trick price
                // index 1 resolving to Wp5.
                default:
                    PcGentlmanWhist = true; PcResponsibleWhist = false; PcStalingrad = false; PcWhistPassHalfAllowed = false;
                    PcCheckedOnly10 = true; PcCollectiveResponce = false; PcAbandon3Allowed = true; PcFaceUpWidow = false;
                    PcRemiseExitAllowed = false;
                    PcAceTrick = true; PcMarriageTrick = true; PcAceKingTrick = true; PcTwoAceTrick = true;
                    PcFirstTurnDown = false; PcPenalty = 4; PcProgression = 0; PcRaspasSliding = 0;
                    PcRaspasExit = 0; PcConsolation = 0; PcWidowTrickPrice = 1; PcGoraDivider = 0;
                    break;
            }
        }
    }

    /**
     * Fields from here through believingDisabled come from the Provider and are serialized.
     * GameStyleProvider sets this one to true, while a restore whose data lacks the key leaves it
     * false.
     */
    public final boolean autoWhistControl;

    /** Играют в джентельменский вист */
    public final boolean gentlmanWhist;

    /** Сталинград */
    public final boolean stalingrad;

    public final boolean checkedOnly10;

    public final boolean collectiveResponce;

    public final boolean abandon3Allowed;

    public final boolean remiseExitAllowed;

    public final boolean firstTurnDown;
    public final Progression progression;
    public final RaspasSliding raspasSliding;
    public final RaspasExit raspasExit;
    public final WidowTrickPrice widowTrickPrice;
    public final JumpBid jumpBid;
    public final DealSharpness dealSharpness;
    public final boolean believingDisabled;

    /**
     * Fields from here through goraDivider are copied from the GameStyle, never from the Provider,
     * and serialize does not write them, so they always match the preset of gameStyle.
     */
    public final boolean responsibleWhist;
    public final boolean whistPassHalfAllowed;
    public final boolean faceUpWidow;
    public final boolean aceTrick;
    public final boolean marriageTrick;
    public final boolean aceKingTrick;
    public final boolean twoAceTrick;
    public final Penalty penalty;
    public final Consolation consolation;
    public final GoraDivider goraDivider;
    /**
     * Initialized at declaration, so every instance holds true regardless of style or Provider; it
     * is not serialized.
     */
    public final boolean misereUnWidow = true;
    
    /**
     * Field-by-field holder that restore fills. Any key missing from the data leaves its boolean
     * false or its enum null, and the constructor stores these as they are. gameStyle must be set
     * before new Conventions(builder), because the constructor reads preset fields from it.
     */
    static class Builder implements Provider {
        GameStyle gameStyle;
        boolean autoWhistControl;
        boolean gentlmanWhist;
        boolean stalingrad;
        boolean checkedOnly10;
        boolean collectiveResponce;
        boolean abandon3Allowed;
        boolean remiseExitAllowed;
        boolean firstTurnDown;
        Progression progression;
        RaspasSliding raspasSliding;
        RaspasExit raspasExit;
        WidowTrickPrice widowTrickPrice;
        JumpBid jumpBid;
        DealSharpness dealSharpness;
        boolean believingDisabled;

        @Override public boolean getAutoWhistControl() { return autoWhistControl; }
        @Override public boolean getGentlemanWhist() { return gentlmanWhist; }
        @Override public boolean getStalingrad() { return stalingrad; }
        @Override public boolean getCheckedOnly10() { return checkedOnly10; }
        @Override public boolean getCollectiveResponse() { return collectiveResponce; }
        @Override public boolean getAbandon3Allowed() { return abandon3Allowed; }
        @Override public boolean getRemiseExitAllowed() { return remiseExitAllowed; }
        @Override public boolean getFirstTurnDown() { return firstTurnDown; }
        @Override public Progression getProgression() { return progression; }
        @Override public RaspasSliding getRaspasSliding() { return raspasSliding; }
        @Override public RaspasExit getRaspasExit() { return raspasExit; }
        @Override public WidowTrickPrice getWidowTrickPrice() { return widowTrickPrice; }
        @Override public JumpBid getJumpBid() {	return jumpBid; }
        @Override public DealSharpness getDealSharpness() { return dealSharpness; }
        @Override public boolean isBelievingDisabled() { return believingDisabled; }
    }
    
    /**
     * Answers style-dependent getters from the preset, turning index fields into constants with
     * values()[i]. Auto-whist control, jump bid, deal sharpness and believing are fixed values
     * that ignore the style.
     */
    public static class GameStyleProvider implements Provider {
        private final GameStyle style;

        public GameStyleProvider(GameStyle style) {
            this.style = style;
        }

        @Override public boolean getAutoWhistControl() { return true; }
        @Override public boolean getGentlemanWhist() { return style.PcGentlmanWhist; }
        @Override public boolean getStalingrad() { return style.PcStalingrad; }
        @Override public boolean getCheckedOnly10() { return style.PcCheckedOnly10; }
        @Override public boolean getCollectiveResponse() { return style.PcCollectiveResponce; }
        @Override public boolean getAbandon3Allowed() {	return style.PcAbandon3Allowed; }
        @Override public boolean getRemiseExitAllowed() { return style.PcRemiseExitAllowed; }
        @Override public boolean getFirstTurnDown() { return style.PcFirstTurnDown; }
        @Override public Progression getProgression() { return Progression.values()[style.PcProgression]; }
        @Override public RaspasSliding getRaspasSliding() { return RaspasSliding.values()[style.PcRaspasSliding]; }
        @Override public RaspasExit getRaspasExit() { return RaspasExit.values()[style.PcRaspasExit]; }
        @Override public WidowTrickPrice getWidowTrickPrice() { return WidowTrickPrice.values()[style.PcWidowTrickPrice]; }
        @Override public JumpBid getJumpBid() {	return JumpBid.YES; }
        @Override public DealSharpness getDealSharpness() {	return DealSharpness.RANDOM; }
        @Override public boolean isBelievingDisabled() { return true; }
    }

    /**
     * Supplies the fifteen fields that are both adjustable and serialized; the three-argument
     * constructor calls each getter exactly once.
     */
    public interface Provider {
        boolean getAutoWhistControl();
        boolean getGentlemanWhist();
        boolean getStalingrad();
        boolean getCheckedOnly10();
        boolean getCollectiveResponse();
        boolean getAbandon3Allowed();
        boolean getRemiseExitAllowed();
        boolean getFirstTurnDown();
        Progression getProgression();
        RaspasSliding getRaspasSliding();
        RaspasExit getRaspasExit();
        WidowTrickPrice getWidowTrickPrice();
        JumpBid getJumpBid();
        DealSharpness getDealSharpness();
        boolean isBelievingDisabled();
    }

    /**
     * Pure preset: every Provider-sourced field follows the style, plus the fixed defaults of
     * GameStyleProvider.
     */
    public Conventions(GameStyle style) {
        this(style, new GameStyleProvider(style));
    }

    /**
     * The builder supplies the style for the fixed fields and also acts as the Provider for the
     * rest.
     */
    public Conventions(Builder builder) {
        this(builder.gameStyle, builder);
    }

    /**
     * style must be non-null. Provider answers are stored without checks, so a null enum from the
     * Provider stays null.
     */
    public Conventions(GameStyle style, Provider provider) {
        gameStyle = style;

        responsibleWhist = style.PcResponsibleWhist;
        whistPassHalfAllowed = style.PcWhistPassHalfAllowed;
        faceUpWidow = style.PcFaceUpWidow;
        aceTrick = style.PcAceTrick;
        marriageTrick = style.PcMarriageTrick;
        aceKingTrick = style.PcAceKingTrick;
        twoAceTrick = style.PcTwoAceTrick;
        // Example: LENINGRAD has PcPenalty 1, so Penalty.values()[1] gives MOUNTAIN_2.
        penalty = Penalty.values()[style.PcPenalty];
        consolation = Consolation.values()[style.PcConsolation];
        goraDivider = GoraDivider.values()[style.PcGoraDivider];

        autoWhistControl = provider.getAutoWhistControl();
        gentlmanWhist = provider.getGentlemanWhist();
        stalingrad = provider.getStalingrad();
        checkedOnly10 = provider.getCheckedOnly10();
        collectiveResponce = provider.getCollectiveResponse();
        abandon3Allowed = provider.getAbandon3Allowed();
        remiseExitAllowed = provider.getRemiseExitAllowed();
        firstTurnDown = provider.getFirstTurnDown();
        progression = provider.getProgression();
        raspasSliding = provider.getRaspasSliding();
        raspasExit = provider.getRaspasExit();
        widowTrickPrice = provider.getWidowTrickPrice();
        jumpBid = provider.getJumpBid();
        dealSharpness = provider.getDealSharpness();
        believingDisabled = provider.isBelievingDisabled();
    }

    /**
     * Reads one object whose keys may come in any order. If a key appears twice, the later value
     * overwrites the earlier one in the Builder.
     */
    public static Conventions restore(GameReader reader) throws IOException {
        Builder builder = new Builder();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name)
            {
                case AUTO_WHIST_CONTROL: builder.autoWhistControl = reader.nextBoolean(); break;
                case GENTLEMAN_WHIST: builder.gentlmanWhist = reader.nextBoolean(); break;
                case STALINGRAD: builder.stalingrad = reader.nextBoolean(); break;
                case CHECKED_ONLY_10: builder.checkedOnly10 = reader.nextBoolean(); break;
                case COLLECTIVE_RESPONSE: builder.collectiveResponce = reader.nextBoolean(); break;
                case ABANDON_3_ALLOWED: builder.abandon3Allowed = reader.nextBoolean(); break;
                case REMISE_EXIT_ALLOWED: builder.remiseExitAllowed = reader.nextBoolean(); break;
                case FIRST_TURN_DOWN: builder.firstTurnDown = reader.nextBoolean(); break;
                // The style is read with the full constant array, the same way as the other enum
                // fields below.
                case GAME_STYLE: builder.gameStyle = reader.nextEnum(GameStyle.values()); break;
                case PROGRESSION: builder.progression = reader.nextEnum(Progression.values()); break;
                case RASPAS_SLIDING: builder.raspasSliding = reader.nextEnum(RaspasSliding.values()); break;
                case RASPAS_EXIT: builder.raspasExit = reader.nextEnum(RaspasExit.values()); break;
                case WIDOW_TRICK_PRICE: builder.widowTrickPrice = reader.nextEnum(WidowTrickPrice.values()); break;
                case JUMP_BID: builder.jumpBid = reader.nextEnum(JumpBid.values()); break;
                case DEAL_SHARPNESS: builder.dealSharpness = reader.nextEnum(DealSharpness.values()); break;
                case BELIEVING_DISABLED: builder.believingDisabled = reader.nextBoolean(); break;
                // Unknown keys must have their value consumed here, so that the next nextName call
                // lands on a name rather than on a leftover value.
                default: reader.skipValue(); break;
            }
        }
        // Closes the object so the reader is positioned after it for whatever the caller reads
        // next.
        reader.endObject();
        // Passing the filled Builder through the constructor rederives penalty, consolation,
        // goraDivider and the other preset fields from the restored style.
        return new Conventions(builder);
    }

    /**
     * Writes the style first and then the fifteen Provider fields. Restore matches by name, so the
     * order is free, but each key must stay equal to the one restore switches on.
     */
    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginObject();
        writer.name(GAME_STYLE).value(gameStyle);
        writer.name(AUTO_WHIST_CONTROL).value(autoWhistControl);
        writer.name(GENTLEMAN_WHIST).value(gentlmanWhist);
        writer.name(STALINGRAD).value(stalingrad);
        writer.name(CHECKED_ONLY_10).value(checkedOnly10);
        writer.name(COLLECTIVE_RESPONSE).value(collectiveResponce);
        writer.name(ABANDON_3_ALLOWED).value(abandon3Allowed);
        writer.name(REMISE_EXIT_ALLOWED).value(remiseExitAllowed);
        writer.name(FIRST_TURN_DOWN).value(firstTurnDown);
        writer.name(PROGRESSION).value(progression);
        writer.name(RASPAS_SLIDING).value(raspasSliding);
        writer.name(RASPAS_EXIT).value(raspasExit);
        writer.name(WIDOW_TRICK_PRICE).value(widowTrickPrice);
        writer.name(JUMP_BID).value(jumpBid);
        writer.name(DEAL_SHARPNESS).value(dealSharpness);
        writer.name(BELIEVING_DISABLED).value(believingDisabled);
        writer.endObject();
    }
}
