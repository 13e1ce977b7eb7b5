/*
 * Describes a card_layout card as a label, a top-level action and a list of CardGroup blocks. Each
 * group holds its own action and a grid of CardCell values stored as a list of rows, each row a
 * list of cells. Cells carry type, value, colour and alignment text plus an integer flag mask read
 * through hasFlag. DetailViewTemplate reuses CardGroup and CardCell for its own layout.
 */
package com.qiyukf.unicorn.card.template;

import com.qiyukf.nimlib.ysf.attach.Attachment;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachField;
import com.qiyukf.unicorn.card.template.annotation.TemplateType;
import com.qiyukf.unicorn.core.template.BaseTemplate;

import java.util.List;

@TemplateType(value = "card_layout")
public class CardLayoutTemplate extends BaseTemplate {

    @AttachField(value = "label")
    private String label;

    @AttachField(value = "list")
    private List<CardGroup> items;

    @AttachField(value = "action")
    private CardAction action;

    public final String getLabel() {
        return label;
    }

    public final List<CardGroup> getItems() {
        return items;
    }

    public final CardAction getAction() {
        return action;
    }

    public static final class CardGroup implements Attachment {

        @AttachField(value = "action")
        private CardAction action;

        /**
         * The outer list holds rows and each inner list holds the cells of one row, so
         * rows.get(0).get(1) is the second cell of the first row.
         */
        @AttachField(value = "list")
        private List<List<CardCell>> rows;

        public final CardAction getAction() {
            return action;
        }

        public final List<List<CardCell>> getRows() {
            return rows;
        }

    }

    public static final class CardCell implements Attachment {

        @AttachField(value = "type")
        private String type;

        @AttachField(value = "value")
        private String value;

        @AttachField(value = "color")
        private String color;

        @AttachField(value = "align")
        private String align;

        /**
         * Bit mask of cell options, tested through hasFlag rather than read directly.
         */
        @AttachField(value = "flag")
        private int flag;

        public final String getType() {
            return type;
        }

        public final String getValue() {
            return value;
        }

        public final String getColor() {
            return color;
        }

        public final String getAlign() {
            return align;
        }

        // true if any of the given bits is set in the cell's flag mask
        public final boolean hasFlag(final int flagValue) {
            // For flag 5 (binary 101), hasFlag(4) is true and hasFlag(2) is false; hasFlag(0) is
            // always false.
            return (flag & flagValue) != 0;
        }

    }

    /**
     * Action bound from JSON; all five fields are kept as raw strings, and params is not parsed
     * here.
     */
    public static final class CardAction implements Attachment {

        @AttachField(value = "target")
        private String target;

        @AttachField(value = "params")
        private String params;

        @AttachField(value = "type")
        private String type;

        @AttachField(value = "label")
        private String label;

        @AttachField(value = "title")
        private String title;

        public final String getTarget() {
            return target;
        }

        public final String getParams() {
            return params;
        }

        public final String getType() {
            return type;
        }

        public final String getLabel() {
            return label;
        }

        public final String getTitle() {
            return title;
        }

    }

}
