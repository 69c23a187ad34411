/*
 * Holds a user's id, name, nickname and avatar string, exposed through getters only.
 */
package com.mirelin.common.models;

import java.io.Serializable;

public class UserModel implements Serializable {
    private int id;
    private String name;
    private String nickname;
    private String avatar;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
