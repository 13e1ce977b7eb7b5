/*
 * Holds the data for a bubble_list card: a label and title, a hint string for when the list has
 * nothing to show, one action and the list of items. Every field is bound from the JSON key named
 * in its @AttachField annotation and exposed only through getters, with no setters.
 */
package com.qiyukf.unicorn.card.template;

import com.qiyukf.nimlib.ysf.attach.annotation.AttachField;
import com.qiyukf.unicorn.card.template.annotation.TemplateType;
import com.qiyukf.unicorn.card.template.entry.TemplateAction;
import com.qiyukf.unicorn.card.template.entry.TemplateItem;
import com.qiyukf.unicorn.core.template.BaseTemplate;

import java.util.List;

@TemplateType(value = "bubble_list")
public class BubbleListTemplate extends BaseTemplate {

    @AttachField(value = "label")
    private String label;

    @AttachField(value = "title")
    private String title;

    /**
     * Bound from the snake_case key empty_list_hint, unlike the other keys in this class.
     */
    @AttachField(value = "empty_list_hint")
    private String emptyListHint;

    @AttachField(value = "action")
    private TemplateAction action;

    @AttachField(value = "list")
    private List<TemplateItem> items;

    public final String getLabel() {
        return label;
    }

    public final String getEmptyListHint() {
        return emptyListHint;
    }

    public final TemplateAction getAction() {
        return action;
    }

    public final List<TemplateItem> getItems() {
        return items;
    }

    public final String getTitle() {
        return title;
    }

}
