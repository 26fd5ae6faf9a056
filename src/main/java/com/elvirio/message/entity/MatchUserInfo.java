/*
 * A match-list entry that takes all of its fields from TouchUserInfo.
 */
package com.elvirio.message.entity;

import com.elvirio.library.entity.TouchUserInfo;

public class MatchUserInfo extends TouchUserInfo {

}
