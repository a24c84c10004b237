package com.gallebex.scanningschool.bean;

/**
 * Answer of the update check: the server's version, whether the update is forced (1) or not (0),
 * where the apk lies, and which share domain to use.
 */
public class VersionEntity {

    private String current;
    private int force;
    private String url;
    private int domain;

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDomain() {
        return domain;
    }

    public void setDomain(int domain) {
        this.domain = domain;
    }
}
