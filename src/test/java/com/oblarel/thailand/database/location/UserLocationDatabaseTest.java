/*
 * Checks UserLocationDatabase's region tree: child lookup by parent code, joined full names and
 * the ancestor chain of the code passed at construction, which also marks every region on that
 * chain as chosen.
 */
package com.oblarel.thailand.database.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblarel.thailand.data.region.UserRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserLocationDatabaseTest {

    @Test
    public void regionTreeAnswersChildrenFullNamesAndChosenChain() {
        // The second argument is the chosen region code; it decides which isChosen flags come back
        // true at every level.
        UserLocationDatabase db = new UserLocationDatabase(RuntimeEnvironment.getApplication(), "440106");

        // The empty string asks for the top level, where each entry reports parentId "1" and has
        // children.
        List<UserRegion> top = db.getChildRegions("");
        UserRegion guangdong = null;
        for (UserRegion region : top) {
            assertEquals("1", region.parentId);
            assertTrue(region.hasChild);
            if ("440000".equals(region.code)) guangdong = region;
        }
        // Guangdong is marked chosen because 440106 lies beneath it; if no top-level region had
        // code 440000, this line would throw on null.
        assertTrue(guangdong.isChosen);

        List<UserRegion> cities = db.getChildRegions("440000");
        assertEquals(2, cities.size());
        List<UserRegion> districts = db.getChildRegions("440100");
        for (UserRegion district : districts) {
            assertFalse(district.hasChild);
            // Among the leaf districts, only the chosen code is flagged.
            assertEquals("440106".equals(district.code), district.isChosen);
        }

        assertEquals("广东省_天河区", db.getFullNameByCode("440106"));
        assertEquals("广东省", db.getFullNameByCode("440000"));
        // An unknown code gives an empty string rather than null.
        assertEquals("", db.getFullNameByCode("999999"));
        // The chain runs from province at index 0 to the chosen district at index 2.
        List<UserRegion> path = db.getRegionPathByCode("440106");
        assertEquals("440000", path.get(0).code);
        assertEquals("440106", path.get(2).code);
    }
}
