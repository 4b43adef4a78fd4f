package com.garvabex.secretchat;

/**
 * One user found by the search; publicId is the user's push registration id.
 */
public class ListUser {
    /**
     * Set only in the constructor; any may be null. AdapterUser checks image for null or empty.
     */
    private String id, name, login, image, publicId;

    public ListUser(String id, String name, String login, String image, String publicId) {
        this.id = id;
        this.name = name;
        this.login = login;
        this.image = image;
        this.publicId = publicId;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getImage() {
        return image;
    }

    public String getPublic() {
        return publicId;
    }
}
