/*
 * Names a user to call and the call media type from the Rong call library. There are no setters,
 * so both values are fixed at construction. The one-argument constructor chooses VIDEO as the
 * media type.
 */
package com.elvirio.library.entity;

import io.rong.calllib.RongCallCommon;

public class UserCallInfo {
    private String userId;
    private RongCallCommon.CallMediaType callMediaType;

    public UserCallInfo(String userId, RongCallCommon.CallMediaType callMediaType) {
        this.userId = userId;
        this.callMediaType = callMediaType;
    }

    public UserCallInfo(String userId) {
        this.userId = userId;
        this.callMediaType = RongCallCommon.CallMediaType.VIDEO;
    }

    public String getUserId() {
        return userId;
    }

    public RongCallCommon.CallMediaType getCallMediaType() {
        return callMediaType;
    }
}
