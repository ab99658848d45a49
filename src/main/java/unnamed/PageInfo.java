/*
 * A plain mutable holder with no checks or derived values: each String field stays null and both
 * counts stay zero until a setter runs, so readers must allow for nulls in fields a task did not
 * fill.
 */
package unnamed;

/**
 * A Facebook page, live video or scheduled broadcast as the Graph tasks read it; some tasks keep
 * other values in its slots (the live video id in name, its stream URL in pageId, its status in accessToken).
 */
public class PageInfo implements DataModel {
    private String name;
    private String category;
    private String email;
    /**
     * Usually the id a page is addressed by in later Graph calls; since some tasks store a stream
     * URL here instead, a reader has to know which task produced the object before using it as an
     * id.
     */
    private String pageId;
    private String phone;
    private String location;
    /**
     * For a page this is the token that acts on the page's behalf; it may hold a status string
     * instead, so it is not always a usable token.
     */
    private String accessToken;
    private String picture;
    private String website;
    private String about;
    private String link;
    /**
     * Taken as given with no range check; an unset count reads back as zero, which looks the same
     * as a real zero.
     */
    private int fanCount;
    private int talkingAbout;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFanCount() {
        return fanCount;
    }

    public void setFanCount(int fanCount) {
        this.fanCount = fanCount;
    }

    public int getTalkingAbout() {
        return talkingAbout;
    }

    public void setTalkingAbout(int talkingAbout) {
        this.talkingAbout = talkingAbout;
    }
}
