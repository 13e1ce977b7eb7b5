/*
 * Turns message or template JSON into a typed object. create reads the type key, walks a fixed
 * class list, and makes a new instance of the first class whose annotation value equals that type.
 * The parse methods then hand the same JSON to that object's fromJson. Messages are matched by
 * "cmd", templates by "template".
 */
package com.qiyukf.unicorn.protocol.attach;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.unicorn.card.CardAttachment;
import com.qiyukf.unicorn.card.CardListMessage;
import com.qiyukf.unicorn.card.template.AutoWorksheetTemplate;
import com.qiyukf.unicorn.card.template.BubbleListTemplate;
import com.qiyukf.unicorn.card.template.CardLayoutTemplate;
import com.qiyukf.unicorn.card.template.DetailViewTemplate;
import com.qiyukf.unicorn.card.template.annotation.TemplateType;
import com.qiyukf.unicorn.core.template.BaseTemplate;
import com.qiyukf.unicorn.protocol.attach.annotation.CmdId;

import org.json.JSONObject;

/**
 * Builds the attachment whose @CmdId matches a message's "cmd", or the template whose
 * @TemplateType matches a template's "template", binds it and runs its afterParse.
 */
public final class AttachParser {

    /**
     * Searched in this order, and the first match wins. If two classes declared the same cmd, only
     * the earlier one would ever be built.
     */
    private static final Class<?>[] ATTACHMENTS = {CardAttachment.class, CardListMessage.class};

    private static final Class<?>[] TEMPLATES = {AutoWorksheetTemplate.class, BubbleListTemplate.class,
            CardLayoutTemplate.class, DetailViewTemplate.class};

    /**
     * Returns null for invalid JSON or a type no class is built for.
     */
    public static BaseAttachment parseAttachment(String json) {
        JSONObject object = JsonUtils.parse(json);
        // fromJson runs only when an object was built, so unknown types and failed builds return
        // null without any binding.
        BaseAttachment attachment = (BaseAttachment) create(ATTACHMENTS, object, "cmd");
        if (attachment != null) {
            attachment.fromJson(object);
        }
        return attachment;
    }

    public static BaseTemplate parseTemplate(String json) {
        JSONObject object = JsonUtils.parse(json);
        BaseTemplate template = (BaseTemplate) create(TEMPLATES, object, "template");
        if (template != null) {
            template.fromJson(object);
        }
        return template;
    }

    private static Object create(Class<?>[] classes, JSONObject object, String typeKey) {
        String type = JsonUtils.getString(object, typeKey);
        for (Class<?> c : classes) {
            CmdId cmdId = c.getAnnotation(CmdId.class);
            TemplateType templateType = c.getAnnotation(TemplateType.class);
            // Every listed class must carry @CmdId or @TemplateType. @CmdId is checked first and
            // its int is turned into text, so @CmdId(id = 11057) is compared as "11057".
            String declared = cmdId != null ? String.valueOf(cmdId.id()) : templateType.value();
            // equals is called on the declared value, so JSON without the type key simply matches
            // nothing.
            if (declared.equals(type)) {
                try {
                    // Needs a no-argument constructor. If building throws, the error is logged and
                    // the search goes on through the remaining classes.
                    return c.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    UnicornLog.e("AttachParser", "create " + c.getName() + " failed", e);
                }
            }
        }
        // Reached when no class matched, or when every matching class failed to build.
        return null;
    }
}
