/*
 * Defines the drawer menu entries, each pairing a string-resource title, a fixed subtitle and a
 * drawable icon, and builds the ordered entry lists shown to free and pro users. DrawerAdapter
 * reads the title and icon fields directly from these entries.
 */
package com.drarenor.transitworld.main;

import com.drarenor.transitworld.netherlands.R;

import java.util.ArrayList;

public enum  CityMenuItem {

    MENU_GO_PREMIUM(R.string.go_premium,
            "No Ads",
            R.drawable.anasolute_premium),
    MENU_STATIONS(R.string.transit_stations,
            "Search and view stops",
            R.drawable.map_station_marker),
    MENU_DEPARTURES(R.string.title_activity_departures_list,
            "Departure lines",
            R.drawable.train_icon),

    MENU_TRANSIT_MAPS(R.string.transit_maps,
            "Transit maps around the world",
            R.drawable.download_map_icon),
    MENU_TARIFF(R.string.tariff_info,
            "Know how much to pay",
            R.drawable.tariff),
    MENU_CLEAR_HISTORY(R.string.clear_history,
            "Clear History",
            R.drawable.delete_history),
    MENU_FEEDBACK(R.string.feedback,
            "We're listening!",
            R.drawable.feedback_icon),
    MENU_EXPLORE_MORE(R.string.explore,
            "More from developer",
            R.drawable.store_icon),
    MENU_PRIVACY(R.string.privacy,
            "Privacy policy",
            R.drawable.ic_privacy),
    MENU_RATE_US(R.string.rate_us,
            "Rate us on store!",
            R.drawable.rate_us_icon),
    MENU_BREAK(R.string.timepass,
            "Quick break",
            R.drawable.timepass),
    MENU_ABOUT(R.string.about,
            "Get to know about us",
            R.drawable.about_icon);


    /**
     * Package-private so adapters in this package read them without getters.
     */
    int mTitle;
    String mSubtitle;
    int mIcon;

    CityMenuItem(int title, String subtitle, int icon) {
        mTitle = title;
        mSubtitle = subtitle;
        mIcon = icon;
    }

    /**
     * Chooses the entry list by the pro flag; each call returns a new ArrayList that the caller
     * may change.
     */
    public static ArrayList<CityMenuItem> getCityMenus(boolean isPro) {
        if (!isPro) {
            return getFreeCityMenus();
        } else {
            return getProCityMenus();
        }
    }

    /**
     * Free users see MENU_GO_PREMIUM first. The rest follows the pro order, minus
     * MENU_EXPLORE_MORE.
     */
    private static ArrayList<CityMenuItem> getFreeCityMenus() {
        final ArrayList<CityMenuItem> menus = new ArrayList<>();
        menus.add(MENU_GO_PREMIUM);
        menus.add(MENU_STATIONS);
        menus.add(MENU_DEPARTURES);
        menus.add(MENU_TRANSIT_MAPS);
        menus.add(MENU_TARIFF);
        menus.add(MENU_CLEAR_HISTORY);
        menus.add(MENU_BREAK);
        menus.add(MENU_ABOUT);
        return menus;
    }

    private static ArrayList<CityMenuItem> getProCityMenus() {
        final ArrayList<CityMenuItem> menus = new ArrayList<>();
        menus.add(MENU_STATIONS);
        menus.add(MENU_DEPARTURES);
        menus.add(MENU_TRANSIT_MAPS);
        menus.add(MENU_TARIFF);
        menus.add(MENU_CLEAR_HISTORY);
        menus.add(MENU_EXPLORE_MORE);
        menus.add(MENU_BREAK);
        menus.add(MENU_ABOUT);
        return menus;
    }

    /**
     * Holds only the maps and clear-history entries.
     */
    private static ArrayList<CityMenuItem> getWorldMenus() {
        final ArrayList<CityMenuItem> menus = new ArrayList<>();
        menus.add(MENU_TRANSIT_MAPS);
        menus.add(MENU_CLEAR_HISTORY);
        return menus;
    }
}
