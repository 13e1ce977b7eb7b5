/*
 * Holds the list of work sheets bound from the service's JSON under "list". Each WorkSheet is
 * bound from its own keys and read through getters that return the bound values unchanged. Only
 * getDefaultTitle builds text, from a string resource and the sheet's id.
 */
package com.qiyukf.unicorn.protocol.attach.response;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;

import java.util.List;

/**
 * The service's answer with the user's work sheets.
 */
public class UserWorkSheetResponse implements AttachBean {

    @AttachTag(key = "list")
    private List<WorkSheet> list;

    public List<WorkSheet> getList() {
        return list;
    }

    /**
     * Bound from each entry of "list". It has no setters, so its fields change only by binding.
     */
    public static class WorkSheet implements AttachBean {

        @AttachTag(key = "id")
        private long id;

        @AttachTag(key = "title")
        private String title;

        @AttachTag(key = "creator")
        private String creator;

        /**
         * The numeric status, kept as sent beside the text in statusText.
         */
        @AttachTag(key = "status")
        private int status;

        @AttachTag(key = "statusText")
        private String statusText;

        @AttachTag(key = "time")
        private long time;

        /**
         * urgeStatus and supplementStatus are plain ints, returned as bound.
         */
        @AttachTag(key = "urgeStatus")
        private int urgeStatus;

        @AttachTag(key = "supplementStatus")
        private int supplementStatus;

        @AttachTag(key = "content")
        private String content;

        public String getTitle() {
            return title;
        }

        /**
         * The title shown for a work sheet that has none: "Work sheet" and its id.
         */
        public String getDefaultTitle() {
            // The id fills the format argument of ysf_work_sheet_default_title. This needs
            // UnicornSdk's context to be set.
            return UnicornSdk.getContext().getString(R.string.ysf_work_sheet_default_title, id);
        }

        public String getCreator() {
            return creator;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusText() {
            return statusText;
        }

        public long getTime() {
            return time;
        }

        public int getUrgeStatus() {
            return urgeStatus;
        }

        public int getSupplementStatus() {
            return supplementStatus;
        }

        public String getContent() {
            return content;
        }
    }
}
