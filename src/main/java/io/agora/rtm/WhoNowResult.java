/*
 * Holds one page of user states together with a total occupancy count and a nextPage string. All
 * three values are stored as given and returned unchanged by the getters.
 */
package io.agora.rtm;

import java.util.ArrayList;

public class WhoNowResult {
    private final String nextPage;
    private final int totalOccupancy;
    private final ArrayList<UserState> userStateList;

    /**
     * The argument order differs from the field order: the list comes second and the count last,
     * so positional callers must follow this order.
     */
    public WhoNowResult(String nextPage, ArrayList<UserState> userStateList, int totalOccupancy) {
        this.nextPage = nextPage;
        this.totalOccupancy = totalOccupancy;
        this.userStateList = userStateList;
    }

    public String getNextPage() {
        return nextPage;
    }

    public int getTotalOccupancy() {
        return totalOccupancy;
    }

    public ArrayList<UserState> getUserStateList() {
        return userStateList;
    }

    @Override
    public String toString() {
        return "WhoNowResult { " +
                "totalOccupancy: " + totalOccupancy +
                ", nextPage: " + nextPage +
                ", userStateList" + userStateList +
                "}";
    }
}
