/*
 * Table-driven check of TankeMarkerBuilder. Each row gives a map item, a selection flag, the
 * expected icon key and the expected colour, and the loop checks both getMarkerIconKey and
 * getMapItemColor. Going by the rows, a partner operator gives a PARTNER pin, an unknown status
 * adds OFFLINE, search results take the matching colour, selection overrides that colour, and a
 * geo search place gets the CIRCLE pin.
 */
package com.at.wienenergie.tanke.map;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.at.wienenergie.tanke.R;
import com.renriza.at.occapp.framework.map.MapItem;
import com.renriza.at.occapp.framework.models.GeoSearchResult;
import com.renriza.at.occapp.framework.models.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TankeMarkerBuilderTest {

    /**
     * Every station sits at the same spot. Only the value passed to providerEvseId, the CSO name
     * and the status vary, and the last flag marks the item as a search result.
     */
    private static MapItem station(String operator, String cso, String status, boolean searchResult) {
        return new MapItem(new Station.Builder("S", "S", 48.2, 16.37).providerEvseId(operator).csoName(cso).status(status).build(), searchResult);
    }

    @Test
    public void keyAndColourFollowOperatorStateAndSelection() {
        Context context = RuntimeEnvironment.getApplication();
        TankeMarkerBuilder builder = new TankeMarkerBuilder(context);
        int own = ContextCompat.getColor(context, R.color.map_marker_own_stations);
        int partner = ContextCompat.getColor(context, R.color.map_marker_partner);
        int matching = ContextCompat.getColor(context, R.color.map_marker_matching);
        int selected = ContextCompat.getColor(context, R.color.map_marker_selected);
        GeoSearchResult place = new GeoSearchResult();
        place.setLatitude(48.2);
        place.setLongitude(16.37);
        // A key is the pin type, an optional OFFLINE, sel or unsel, and the colour's int value,
        // joined by underscores. For example, an unselected own station gives PIN_PUBLIC_unsel_
        // followed by the own colour.
        Object[][] cases = {
                // item, selected, key, colour
                {station("VIE", null, "AVAILABLE", false), false, "PIN_PUBLIC_unsel_" + own, own},
                {station("vna", "Wien Energie City", "AVAILABLE", false), false, "PIN_PUBLIC_unsel_" + own, own},
                {station("VNA", "Stadtwerk Nord", "AVAILABLE", false), false, "PIN_PARTNER_unsel_" + partner, partner},
                {station("DST", "Donau Strom", "OCCUPIED", false), false, "PIN_PARTNER_unsel_" + partner, partner},
                {station("VIE", null, "unknown", false), false, "PIN_PUBLIC_OFFLINE_unsel_" + own, own},
                {station("DST", null, "UNKNOWN", false), true, "PIN_PARTNER_OFFLINE_sel_" + selected, selected},
                {station("DST", null, "AVAILABLE", true), false, "PIN_PARTNER_unsel_" + matching, matching},
                {station("VIE", null, "AVAILABLE", true), true, "PIN_PUBLIC_sel_" + selected, selected},
                {new MapItem(place), false, "PIN_CIRCLE_unsel_" + matching, matching},
        };
        for (Object[] c : cases) {
            MapItem item = (MapItem) c[0];
            boolean isSelected = (Boolean) c[1];
            assertEquals(c[2], builder.getMarkerIconKey(item, isSelected));
            // The expected key is the failure message, so a wrong colour shows which row broke.
            assertEquals(c[2].toString(), c[3], builder.getMapItemColor(item, isSelected));
        }
    }
}
