/*
 * Copies a Scores object into seven immutable fields so that it can be put in a Parcel. The Scores
 * constructor takes the values once. CREATOR uses the Parcel constructor, which reads them back in
 * the order writeToParcel wrote them: four strings, then three ints.
 */
package com.fendezo.ui.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendezo.core.game.Scores;

public class ParcelableScore implements Parcelable {
  public static final Creator<ParcelableScore> CREATOR = new Creator<ParcelableScore>() {
    @Override
    public ParcelableScore createFromParcel(Parcel source) {
      return new ParcelableScore(source);
    }

    @Override
    public ParcelableScore[] newArray(int size) {
      return new ParcelableScore[size];
    }
  };

  public final String poolHistory;
  public final String mountainHistory;
  public final String whistLeftHistory;
  public final String whistRightHistory;
  public final int pool;
  public final int total;
  public final int whistDelta;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Null history strings survive the round trip, since writeString and readString both carry
    // null.
    dest.writeString(poolHistory);
    dest.writeString(mountainHistory);
    dest.writeString(whistLeftHistory);
    dest.writeString(whistRightHistory);
    dest.writeInt(pool);
    dest.writeInt(total);
    dest.writeInt(whistDelta);
  }

  public ParcelableScore(Scores scores) {
    poolHistory = scores.poolHistory();
    mountainHistory = scores.mountainHistory();
    whistLeftHistory = scores.whistLeftHistory();
    whistRightHistory = scores.whistRightHistory();
    pool = scores.pool();
    total = scores.total();
    whistDelta = scores.whistDelta();
  }

  /**
   * The reads must follow writeToParcel field for field. Parcel keeps no field names, so swapping
   * two reads of the same type would silently swap the values instead of failing.
   */
  ParcelableScore(Parcel in) {
    poolHistory = in.readString();
    mountainHistory = in.readString();
    whistLeftHistory = in.readString();
    whistRightHistory = in.readString();
    pool = in.readInt();
    total = in.readInt();
    whistDelta = in.readInt();
  }
}
