/*
 * Contacts tab fragment that reuses the library ContactsChildFragment and only swaps in this app's
 * ContactsAdapter, built with the given context and tab type.
 */
package com.torvolor.date.video.chat.fragment;

import android.content.Context;

import com.elvirio.contacts.entity.ContactsTabType;
import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.torvolor.date.video.chat.adapter.ContactsAdapter;

public class ContactsChildFragment extends com.elvirio.contacts.fragment.ContactsChildFragment {

    @Override
    protected GeneralRecyclerAdapter getContactsAdapter(Context context, ContactsTabType type) {
        return new ContactsAdapter(context, type);
    }
}
