/*
 * Event posted after a contact's new flag is cleared, asking listeners to refresh contact
 * statistics.
 */
package com.elvirio.contacts.event;

public class RefreshContactsStatisticInfo {

    private boolean refresh;

    public RefreshContactsStatisticInfo(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
