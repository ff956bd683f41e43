/*
 * Checks PLUploader.runCarNo2Code, which turns a plate string into ten characters. Plates with or
 * without a region, with a space or with hyphens each give their code; an unknown region or
 * letter, or an all-zero number, gives ten zeros.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PLUploaderTest {
    @Test
    void platesOfEachFormBecomeTenHexCharacters() {
        assertEquals("9912003456", PLUploader.runCarNo2Code("12가 3456"));
        assertEquals("8123004567", PLUploader.runCarNo2Code("123가4567"));
        assertEquals("0001002345", PLUploader.runCarNo2Code("서울1가2345"));
        assertEquals("0012003456", PLUploader.runCarNo2Code("서울12가3456"));
        assertEquals("9812981234", PLUploader.runCarNo2Code("외교-12-1234"));
    }

    @Test
    void unknownRegionOrLetterOrZeroRunGivesAllZeros() {
        assertEquals("0000000000", PLUploader.runCarNo2Code("01관0005"));
        assertEquals("0000000000", PLUploader.runCarNo2Code("강서1가2345"));
        assertEquals("0000000000", PLUploader.runCarNo2Code("12가0000"));
    }
}
