/*
 * An ArrayList that adds a getLast returning null when empty, and a back-to-front iterator whose
 * cursor starts at size(); next decrements the cursor before reading, and remove deletes the
 * element that next last returned.
 */
package com.fendezo.core.base;

import java.util.ArrayList;
import java.util.Iterator;

public class ExtList<T> extends ArrayList<T> {
    private static final long serialVersionUID = -8386951652967681070L;

    public T getLast() {
        int size = size();
        return size > 0 ? get(size - 1) : null;
    }

    public Iterator<T> descendingIterator() {
        return new Iterator<T>() {
            private int mCurrentIndex = size();

            @Override
            public boolean hasNext() {
                return mCurrentIndex > 0;
            }

            @Override
            public T next() {
                --mCurrentIndex;
                return get(mCurrentIndex);
            }

            @Override
            public void remove() {
                // Removing at the cursor shifts only later elements, so the lower indices still to
                // be visited stay valid.
                ExtList.this.remove(mCurrentIndex);
            }
        };
    }

}
