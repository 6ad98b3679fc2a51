package com.renriza.at.occapp.framework.stationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renriza.at.occapp.framework.models.GeoSearchResult;
import com.renriza.at.occapp.framework.models.Station;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocatableItemTest {

    private static <T extends LocatableItem> T at(T item, int distance) {
        item.setDistance(distance);
        return item;
    }

    @Test
    public void stationsAndPlacesSortNearestFirst() {
        LocatableItem far = at(new Station.Builder("S1", "1", 48.2, 16.3).build(), 2500);
        LocatableItem place = at(new GeoSearchResult(), 800);
        LocatableItem near = at(new Station.Builder("S2", "2", 48.2, 16.4).build(), 120);
        LocatableItem farthest = at(new GeoSearchResult(), 90000);

        List<LocatableItem> items = new ArrayList<>(List.of(far, place, farthest, near));
        Collections.sort(items);

        assertEquals(List.of(near, place, far, farthest), items);
        assertSame(near, Collections.min(items));
    }
}
