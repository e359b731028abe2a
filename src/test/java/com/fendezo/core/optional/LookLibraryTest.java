/*
 * Checks that the tables read from the shipped asset files match the ones LookLibraryCalc
 * computes, comparing cardList, NoSeq, NoSeqAndRen and TrtTab element by element.
 */
package com.fendezo.core.optional;

import com.fendezo.core.optional.defaults.LookLibraryCalc;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class LookLibraryTest {

    /**
     * The four asset files ServiceGame.initCore loads hold exactly the tables LookLibraryCalc
     * computes.
     */
    @Test
    public void shippedAssetsEqualCalculatedTables() {
        LookLibrary calculated = new LookLibrary();
        new LookLibraryCalc().initialize(calculated);

        LookLibrary shipped = new LookLibrary(new LookLibraryLoader() {
            @Override
            public FileInputStream getInputStream(String fileName) {
                try {
                    // Paths are relative to the working directory, which is the project root in a
                    // normal test run; a missing asset fails the test at once instead of returning
                    // null.
                    return new FileInputStream("src/main/assets/" + fileName);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        });

        assertTrue(shipped.isValid());
        assertArrayEquals(calculated.cardList, shipped.cardList);
        assertArrayEquals(calculated.NoSeq, shipped.NoSeq);
        assertArrayEquals(calculated.NoSeqAndRen, shipped.NoSeqAndRen);
        assertArrayEquals(calculated.TrtTab, shipped.TrtTab);
    }
}
