/*
 * Serializable pair of a join flag and an AgoraModel; the flag is a boxed Boolean, so getJoin
 * returns null when it was never set.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class RoomModel implements Serializable {
    private Boolean isJoin;
    private AgoraModel agora;

    public Boolean getJoin() {
        return isJoin;
    }

    public void setJoin(Boolean join) {
        isJoin = join;
    }

    public AgoraModel getAgora() {
        return agora;
    }

    public void setAgora(AgoraModel agora) {
        this.agora = agora;
    }
}
