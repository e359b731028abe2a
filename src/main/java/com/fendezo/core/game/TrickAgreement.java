/*
 * Holds three values (an accepted flag, a `Hand` and an `int`) that are set through a nested
 * `Builder` and saved as an object with named fields. The `Builder` writes straight into the one
 * instance that `getTrickAgreement` returns. Any later setter call or `clear` therefore changes an
 * object that was already handed out. `deserialize` assigns only the fields present in the input
 * and skips unknown names, so a field missing from the input keeps its current value.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Hand;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameSerializable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;

public final class TrickAgreement implements GameSerializable {
    private static final String ACCEPTED = "Accepted";
    private static final String BELIEVER = "Believer";
    private static final String BELIEVING = "Believing";

    public static class Builder {
        /**
         * The builder owns exactly one instance for its whole life; it never creates a new one,
         * even after `clear`.
         */
        private final TrickAgreement mTrickAgreement = new TrickAgreement();

        public Builder setAccepted(boolean v) {
            mTrickAgreement.mAccepted = v;
            return this;
        }

        public Builder setBeliever(Hand v) {
            mTrickAgreement.mBeliever = v;
            return this;
        }

        public Builder setBelieving(int v) {
            mTrickAgreement.mBelieving = v;
            return this;
        }

        public TrickAgreement getTrickAgreement() {
            return mTrickAgreement;
        }

        /**
         * Resets to the same values a newly constructed instance has: `false`, `null` and `0`.
         */
        public void clear() {
            mTrickAgreement.mAccepted = false;
            mTrickAgreement.mBeliever = null;
            mTrickAgreement.mBelieving = 0;
        }
    }

    boolean mAccepted;
    Hand mBeliever;
    int mBelieving;

    /**
     * Package-private, so code outside this package obtains instances only through `Builder`.
     */
    TrickAgreement() {
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    public Hand getBeliever() {
        return mBeliever;
    }

    public int getBelieving() {
        return mBelieving;
    }

    @Override
    public void deserialize(GameReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case ACCEPTED:
                    mAccepted = reader.nextBoolean();
                    break;
                case BELIEVER:
                    mBeliever = reader.nextEnum(Hand.values());
                    break;
                case BELIEVING:
                    mBelieving = reader.nextInt();
                    break;
                // Unknown names are skipped rather than rejected, so input that carries extra
                // fields still loads.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginObject();
        writer.name(ACCEPTED).value(mAccepted);
        writer.name(BELIEVER).value(mBeliever);
        writer.name(BELIEVING).value(mBelieving);
        writer.endObject();
    }
}
