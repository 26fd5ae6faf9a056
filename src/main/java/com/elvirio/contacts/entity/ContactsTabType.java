/*
 * Tabs of the contacts screen; All matches every tab in refresh events.
 */
package com.elvirio.contacts.entity;

public enum ContactsTabType {
    MyLikes,
    LikedMe,
    All
}
