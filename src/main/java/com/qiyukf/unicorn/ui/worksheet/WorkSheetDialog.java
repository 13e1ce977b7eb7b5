package com.qiyukf.unicorn.ui.worksheet;

/**
 * Holds the work sheet's attachment hook; the work-sheet dialog itself is not part of this
 * library.
 */
public final class WorkSheetDialog {

    /**
     * Lets the host pick attachments itself, up to the free count.
     */
    public interface SelectAnnexListener {
        /**
         * count is how many attachments may still be added.
         */
        void jumpSelectAnnexActivity(int count);
    }
}
