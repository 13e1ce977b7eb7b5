/*
 * Describes a detail_view card: a thumbnail that reuses CardLayoutTemplate.CardGroup, and a
 * DetailSection with a label and rows of DetailPair entries. Each pair holds a left and a right
 * CardCell, which asArray exposes as a two-slot array.
 */
package com.qiyukf.unicorn.card.template;

import com.qiyukf.nimlib.ysf.attach.Attachment;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachField;
import com.qiyukf.unicorn.card.template.annotation.TemplateType;
import com.qiyukf.unicorn.core.template.BaseTemplate;

import java.util.List;

@TemplateType(value = "detail_view")
public class DetailViewTemplate extends BaseTemplate {

    @AttachField(value = "thumbnail")
    private CardLayoutTemplate.CardGroup thumbnail;

    @AttachField(value = "detail")
    private DetailSection detail;

    public final CardLayoutTemplate.CardGroup getThumbnail() {
        return thumbnail;
    }

    public final DetailSection getDetail() {
        return detail;
    }

    public static final class DetailSection implements Attachment {

        @AttachField(value = "label")
        private String label;

        /**
         * Each row is a list of pairs, and each pair holds two cells.
         */
        @AttachField(value = "list")
        private List<List<DetailPair>> rows;

        public final String getLabel() {
            return label;
        }

        public final List<List<DetailPair>> getRows() {
            return rows;
        }

        public static final class DetailPair implements Attachment {

            @AttachField(value = "left")
            private CardLayoutTemplate.CardCell left;

            @AttachField(value = "right")
            private CardLayoutTemplate.CardCell right;

            /**
             * Builds a new two-element array on every call, left at index 0 and right at index 1;
             * either slot is null if that cell was never bound.
             */
            public final CardLayoutTemplate.CardCell[] asArray() {
                return new CardLayoutTemplate.CardCell[]{left, right};
            }

        }

    }

}
