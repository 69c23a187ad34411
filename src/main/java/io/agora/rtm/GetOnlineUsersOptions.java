/*
 * Mutable options for an online-user query: two flags that choose whether user ids and states are
 * included, and a page string. The shorter constructors fill in whatever the caller leaves out.
 */
package io.agora.rtm;

public class GetOnlineUsersOptions {

    public GetOnlineUsersOptions() {
        // Defaults are ids on, states off and an empty page.
        page = "";
        includeUserId = true;
        includeState = false;
    }

    public GetOnlineUsersOptions(boolean includeUserId, boolean includeState) {
        // This form leaves page as an empty string.
        page = "";
        this.includeUserId = includeUserId;
        this.includeState = includeState;
    }

    /**
     * This is the only constructor that sets page. A String such as
     * GetOnlineUsersResult.getNextPage fits here. A null page is stored as is.
     */
    public GetOnlineUsersOptions(boolean includeUserId, boolean includeState, String page) {
        this.includeUserId = includeUserId;
        this.includeState = includeState;
        this.page = page;
    }

    public boolean getIncludeState() {
        return includeState;
    }

    public boolean getIncludeUserId() {
        return includeUserId;
    }

    public String getPage() {
        return page;
    }

    public void setIncludeState(boolean includeState) {
        this.includeState = includeState;
    }

    public void setIncludeUserId(boolean includeUserId) {
        this.includeUserId = includeUserId;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public String toString() {
        return "GetOnlineUsersOptions {" +
                "includeUserId: " + includeUserId +
                ", includeState: " + includeState +
                ", page: " + page +
                "}";
    }

    private boolean includeUserId;
    private boolean includeState;
    private String page;
}
