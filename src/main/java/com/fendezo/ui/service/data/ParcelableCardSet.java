/*
 * Makes a CardSet travel inside an Android Parcel by writing its single long field mData and
 * reading it back. CREATOR rebuilds instances through the package-private Parcel constructor, so
 * the write and the read must stay matched.
 */
package com.fendezo.ui.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendezo.core.cards.CardSet;

public class ParcelableCardSet extends CardSet implements Parcelable {
  private static final long serialVersionUID = -5372635529176647531L;

  public static final Creator<ParcelableCardSet> CREATOR = new Creator<ParcelableCardSet>() {
    @Override
    public ParcelableCardSet createFromParcel(Parcel source) {
      return new ParcelableCardSet(source);
    }

    @Override
    public ParcelableCardSet[] newArray(int size) {
      return new ParcelableCardSet[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The whole set is held in one long, so this one value is the complete state that the Parcel
    // constructor restores.
    dest.writeLong(mData);
  }

  public ParcelableCardSet() {
  }

  ParcelableCardSet(Parcel in) {
    mData = in.readLong();
  }
}
