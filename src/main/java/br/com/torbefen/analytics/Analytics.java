/*
 * Builds the labels used in analytics calls. One method returns a two-item location list that
 * separates a fixed menu entry from a category entry by position. The other turns a rating word
 * into a number.
 */
package br.com.torbefen.analytics;

import br.com.torbefen.adapter.NavDrawerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    public static List<String> menuLocation(int position, ArrayList<String> menuTitles, NavDrawerListAdapter adapter) {
        List<String> currentLocation = new ArrayList<String>();

        // Positions below the title count are fixed menu entries. For example, with 5 titles,
        // position 5 is resolved through the adapter's category.
        if(position < menuTitles.size()) {
            currentLocation.add("Menu");
            currentLocation.add(menuTitles.get(position));
        }
        else {
            currentLocation.add("Categoria");
            currentLocation.add(adapter.getItem(position).getGameCategory().getName());
        }

        return currentLocation;
    }

    public static int rateValue(String rate) {
        // Any other word, including null, scores 1, the same as the lowest rating.
        return "awesome".equals(rate) ? 4 : "good".equals(rate) ? 3 : "average".equals(rate) ? 2 : 1;
    }
}
