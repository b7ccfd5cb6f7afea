/*
 * Value holder for one cast member: name, character played and avatar URL, set once in the
 * constructor and read by CastAdapter through getters, with no setters.
 */
package com.example.viumo.fragments.home.cast;

/**
 * One cast member from the details response.
 */
public class Cast {
    private String name;
    private String character;
    private String avatarUrl;

    public Cast(String name, String character, String avatarUrl) {
        this.name = name;
        this.character = character;
        this.avatarUrl = avatarUrl;
    }

    public String getName() { return name; }
    public String getCharacter() { return character; }
    public String getAvatarUrl() { return avatarUrl; }
}
