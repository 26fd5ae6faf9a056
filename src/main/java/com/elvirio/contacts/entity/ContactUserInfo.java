/*
 * Contact list item; adds nothing to the TouchUserInfo it extends.
 */
package com.elvirio.contacts.entity;

import com.elvirio.library.entity.TouchUserInfo;

public class ContactUserInfo extends TouchUserInfo {


}
