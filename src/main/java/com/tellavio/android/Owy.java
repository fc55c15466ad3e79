/*
 * Data record for one entry; it is Serializable so it can travel as a Bundle extra, and the
 * no-argument constructor leaves every field at its default.
 */
package com.tellavio.android;

import java.io.Serializable;
import java.util.Date;

public class Owy implements Serializable {
    long id;
    String title;
    String ower;
    Date since;
    String image;
    boolean isDark = false;

    public Owy(long id, String title, String ower, Date since, String imagePath, boolean isDark) {
        this.id = id;
        this.title = title;
        this.ower = ower;
        this.since = since;
        this.image = imagePath;
        this.isDark = isDark;
    }

    public Owy() {
    }
}
