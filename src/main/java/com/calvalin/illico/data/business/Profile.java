/*
 * Holds one user profile: id, display name, avatar key, adult-content flag and whether it is the
 * current profile; equals and hashCode rest on the id alone.
 */
package com.calvalin.illico.data.business;

public class Profile {

    private String id;
    private String name;
    /**
     * Key of Constants.PROFILE_AVATAR_COLOR_MAP.
     */
    private String avatar;
    private boolean showAdultContent;
    private boolean currentProfile;

    public Profile() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // A missing name reads as an empty string, so callers can show or compare it without a
        // null check.
        if (name == null) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isShowAdultContent() {
        return showAdultContent;
    }

    public void setShowAdultContent(boolean showAdultContent) {
        this.showAdultContent = showAdultContent;
    }

    public boolean isCurrentProfile() {
        return currentProfile;
    }

    /**
     * Profiles are the same when their ids are; a profile without id only equals itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Profile) || id == null) {
            return false;
        }
        return id.equals(((Profile) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and without an id the identity hash
        // keeps the profile apart from every other instance.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
