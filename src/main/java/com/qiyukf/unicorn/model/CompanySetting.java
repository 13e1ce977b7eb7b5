/*
 * Holds three display switches bound from the settings JSON by their keys, with a has-flag beside
 * each one. The has-flags carry no key of their own and start false; only their setters change
 * them. A missing key and a sent false both read as false, so only the has-flag tells them apart.
 */
package com.qiyukf.unicorn.model;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;

/**
 * The company's SDK settings. The has-flags tell a key the server sent from one left at its
 * default.
 */
public class CompanySetting implements AttachBean {

    @AttachTag(key = "showNavBarNew")
    private boolean showNavBarNew;

    @AttachTag(key = "showVisitorPortrait")
    private boolean showVisitorPortrait;

    @AttachTag(key = "showStaffPortrait")
    private boolean showStaffPortrait;

    private boolean hasShowNavBarNew;
    private boolean hasShowVisitorPortrait;
    private boolean hasShowStaffPortrait;

    /**
     * False when the key was absent, so check hasShowNavBarNew first.
     */
    public boolean isShowNavBarNew() {
        return showNavBarNew;
    }

    public boolean isShowVisitorPortrait() {
        return showVisitorPortrait;
    }

    public boolean isShowStaffPortrait() {
        return showStaffPortrait;
    }

    public boolean hasShowNavBarNew() {
        return hasShowNavBarNew;
    }

    public void setHasShowNavBarNew(boolean hasShowNavBarNew) {
        this.hasShowNavBarNew = hasShowNavBarNew;
    }

    public boolean hasShowVisitorPortrait() {
        return hasShowVisitorPortrait;
    }

    public void setHasShowVisitorPortrait(boolean hasShowVisitorPortrait) {
        this.hasShowVisitorPortrait = hasShowVisitorPortrait;
    }

    public boolean hasShowStaffPortrait() {
        return hasShowStaffPortrait;
    }

    public void setHasShowStaffPortrait(boolean hasShowStaffPortrait) {
        this.hasShowStaffPortrait = hasShowStaffPortrait;
    }
}
