/*
 * Holds a session's scope rules and the consultancies chosen so far, bound from JSON and written
 * back under the same tagged keys. setSelectedItems swaps in new choices. save writes the whole
 * object into LocalCache under the session id, and a later save for the same session replaces the
 * earlier one.
 */
package com.qiyukf.unicorn.protocol.attach.consult;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;
import com.qiyukf.unicorn.storage.LocalCache;

import java.util.ArrayList;
import java.util.List;

/**
 * How a session's consultation scope is chosen, as the service sends it, with the choices made
 * so far. save() keeps it for UnicornSdk.getConsultationScopeConfig, across restarts too.
 */
public class ConsultationScopeConfig implements AttachBean {

    @AttachTag(key = "sessionId")
    private String sessionId;

    @AttachTag(key = "maxSelection")
    private int maxSelection;

    @AttachTag(key = "required")
    private boolean required;

    @AttachTag(key = "cancelable")
    private boolean cancelable;

    /**
     * Starts empty, not null, until binding or the setter replaces it.
     */
    @AttachTag(key = "selectedItems")
    private List<Consultancy> selectedItems = new ArrayList<>();

    public int getMaxSelection() {
        return maxSelection;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public List<Consultancy> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show here and in the
     * next save.
     */
    public void setSelectedItems(List<Consultancy> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Writes every tagged field, the selections included. The storage key is LocalCache's prefix
     * followed by sessionId.
     */
    public void save() {
        LocalCache.saveConsultationScopeConfig(sessionId, AttachBinder.toJson(this).toString());
    }
}
