/*
 * Enumerates the main tab kinds Card, Contacts, Message and Me, plus an All value.
 */
package com.elvirio.library.entity;

public enum MainTabType {

    Card,
    Contacts,
    Message,
    Me,
    All
}
