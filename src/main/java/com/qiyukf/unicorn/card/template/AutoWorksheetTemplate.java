/*
 * Models an automatic work-sheet message card. Its annotated fields are bound from the message
 * JSON, then afterParse turns three JSON-text fields into typed lists: forms becomes FormField
 * objects, fieldRelations becomes RelationGroup objects, and cascadeDetails becomes CascadeDetail
 * objects, each holding a tree of CategoryItem nodes built by the recursive parseChildItems.
 * findCascadeItems and the getters read those lists afterwards. The parsed and hasCommit flags are
 * plain state that callers flip through markParsed and markCommitted.
 */
package com.qiyukf.unicorn.card.template;

import android.text.TextUtils;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.nimlib.ysf.attach.Attachment;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachField;
import com.qiyukf.unicorn.card.template.annotation.TemplateType;
import com.qiyukf.unicorn.core.template.BaseTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TemplateType(value = "auto_worksheet")
public class AutoWorksheetTemplate extends BaseTemplate implements Attachment {

    @AttachField(value = "sessionId")
    private String sessionId;

    @AttachField(value = "label")
    private String label;

    @AttachField(value = "autoGuide")
    private String autoGuide;

    @AttachField(value = "params")
    private String params;

    /**
     * Raw JSON text of the form array; afterParse only builds fields, relations and cascades when
     * this is non-empty and parses to an array.
     */
    @AttachField(value = "forms")
    private String forms;

    /**
     * JSON text fallback for cascade data, used only when the message object does not carry
     * cascadeDetails as a real array.
     */
    @AttachField(value = "cascadeDetails")
    private String cascadeDetails;

    @AttachField(value = "fieldRelations")
    private String fieldRelations;

    @AttachField(value = "id")
    private String id;

    @AttachField(value = "hasCommit")
    private boolean hasCommit;

    @AttachField(value = "isEco")
    private boolean isEco;

    @AttachField(value = "relationEnable")
    private int relationEnable;

    @AttachField(value = "cascadeEnable")
    private int cascadeEnable;

    /**
     * Never set during parsing; it stays false until markParsed, and nothing here resets it.
     */
    private boolean parsed = false;
    /**
     * These three lists are created once and reused: afterParse clears and refills them, so
     * references already handed out by the getters see the new contents.
     */
    private List<FormField> fields = new ArrayList<>();
    private List<RelationGroup> relations = new ArrayList<>();
    private List<CascadeDetail> cascades = new ArrayList<>();

    @Override
    protected void afterParse(JSONObject object) {
        super.afterParse(object);
        try {
            // When forms is empty or does not parse to an array, nothing below runs, so all three
            // lists keep whatever an earlier parse left in them.
            if (!TextUtils.isEmpty(this.forms)) {
                JSONArray formArray = JsonUtils.parseArray(this.forms);
                if (formArray != null) {
                    // Clearing happens only after forms parsed to a non-null array, so a null
                    // parse result leaves the previous fields in place.
                    this.fields.clear();
                    for (int i = 0; i < formArray.length(); i++) {
                        FormField formField = new FormField();
                        // An exception here goes to the outer handler, which leaves fields holding
                        // only the entries added before it and leaves relations and cascades
                        // untouched.
                        AttachBinder.bind(formField, JsonUtils.getJSONObject(formArray, i));
                        fields.add(formField);
                    }
                    // Relations are cleared even when fieldRelations is empty, so a template with
                    // forms but no relations ends with an empty list.
                    this.relations.clear();
                    if (!TextUtils.isEmpty(this.fieldRelations)) {
                        JSONArray relationArray = JsonUtils.parseArray(this.fieldRelations);
                        if (relationArray != null) {
                            for (int i = 0; i < relationArray.length(); i++) {
                                RelationGroup relationGroup = new RelationGroup();
                                AttachBinder.bind(relationGroup, JsonUtils.getJSONObject(relationArray, i));
                                this.relations.add(relationGroup);
                            }
                        }
                    }
                    // Cascade parsing has its own catch, so a bad cascade payload only logs:
                    // fields and relations built above are kept, and cascades holds the details
                    // added before the failure.
                    try {
                        this.cascades.clear();
                        // cascadeDetails may come as a JSON array or as a JSON string
                        JSONArray cascadeArray = JsonUtils.getJSONArray(object, "cascadeDetails");
                        // A real array under the key wins; the string field is parsed only when no
                        // array is found there, for example when the key holds the array as quoted
                        // text.
                        if (cascadeArray == null && !TextUtils.isEmpty(this.cascadeDetails)) {
                            cascadeArray = JsonUtils.parseArray(this.cascadeDetails);
                        }
                        // An empty array skips the loop and the success log, leaving cascades
                        // empty.
                        if (cascadeArray != null && cascadeArray.length() != 0) {
                            for (int i = 0; i < cascadeArray.length(); i++) {
                                CascadeDetail cascadeDetail = new CascadeDetail();
                                JSONObject detailObject = JsonUtils.getJSONObject(cascadeArray, i);
                                AttachBinder.bind(cascadeDetail, detailObject);
                                // Details without a categoryItemVOS array are still added but keep
                                // items null, which findCascadeItems then returns for that field.
                                JSONArray itemArray = JsonUtils.getJSONArray(detailObject, "categoryItemVOS");
                                if (itemArray != null) {
                                    List<CategoryItem> items = new ArrayList<>();
                                    for (int j = 0; j < itemArray.length(); j++) {
                                        CategoryItem categoryItem = new CategoryItem();
                                        JSONObject itemObject = JsonUtils.getJSONObject(itemArray, j);
                                        AttachBinder.bind(categoryItem, itemObject);
                                        // Recurses into the item's children key, so each top-level
                                        // item carries its full subtree.
                                        parseChildItems(categoryItem, itemObject);
                                        items.add(categoryItem);
                                    }
                                    cascadeDetail.setItems(items);
                                }
                                this.cascades.add(cascadeDetail);
                            }
                            UnicornLog.i("WorkSheetTemplate", "parseCascadeDetails success, size: " + cascades.size());
                        }
                    } catch (Exception e) {
                        UnicornLog.e("WorkSheetTemplate", "parseCascadeDetails: ", e);
                    }
                }
            }
        } catch (Exception e) {
            UnicornLog.e("WorkSheetTemplate", "afterParse: ", e);
        }
    }

    /**
     * Builds the subtree of parent depth-first from each object's children array, recursing with
     * no depth limit. Leaves keep children null rather than an empty list, which is why
     * hasChildren checks both. A failure at one level is caught here, so that parent gets no
     * children while its siblings and ancestors still parse.
     */
    private void parseChildItems(CategoryItem parent, JSONObject object) {
        try {
            JSONArray childArray = JsonUtils.getJSONArray(object, "children");
            if (childArray != null && childArray.length() != 0) {
                List<CategoryItem> children = new ArrayList<>();
                for (int i = 0; i < childArray.length(); i++) {
                    CategoryItem child = new CategoryItem();
                    JSONObject childObject = JsonUtils.getJSONObject(childArray, i);
                    AttachBinder.bind(child, childObject);
                    parseChildItems(child, childObject);
                    children.add(child);
                }
                parent.setChildren(children);
            }
        } catch (Exception e) {
            UnicornLog.e("WorkSheetTemplate", "parseCategoryItemChildren: ", e);
        }
    }

    public final boolean isEco() {
        return this.isEco;
    }

    public final int getRelationEnable() {
        return this.relationEnable;
    }

    /**
     * The only setter among the bound flags, so callers can override the relationEnable value
     * received in the message.
     */
    public final void setRelationEnable(int relationEnable) {
        this.relationEnable = relationEnable;
    }

    public final int getCascadeEnable() {
        return this.cascadeEnable;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getAutoGuide() {
        return this.autoGuide;
    }

    public final String getParams() {
        return this.params;
    }

    /**
     * Live list, not a copy; it is empty until afterParse finds forms.
     */
    public final List<FormField> getFields() {
        return this.fields;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isParsed() {
        return this.parsed;
    }

    public final void markParsed() {
        this.parsed = true;
    }

    public final List<RelationGroup> getRelations() {
        return this.relations;
    }

    /**
     * Linear search that returns the items of the first cascade detail whose fieldId equals the
     * argument; TextUtils.equals treats two nulls as equal, so a null argument matches a detail
     * with no fieldId. Returns null both when nothing matches and when the match had no
     * categoryItemVOS array. With cascades for fields a and b, findCascadeItems("b") returns b's
     * own item list.
     */
    public final List<CategoryItem> findCascadeItems(String fieldId) {
        CascadeDetail cascadeDetail = null;
        if (cascades != null) {
            for (CascadeDetail detail : cascades) {
                if (TextUtils.equals(detail.getFieldId(), fieldId)) {
                    cascadeDetail = detail;
                    break;
                }
            }
        }
        if (cascadeDetail != null) {
            return cascadeDetail.getItems();
        }
        return null;
    }

    public final boolean isHasCommit() {
        return this.hasCommit;
    }

    /**
     * One-way: nothing here sets hasCommit back to false once it is marked.
     */
    public final void markCommitted() {
        this.hasCommit = true;
    }

    /**
     * Per-field cascade options: fieldId is bound from JSON, while items is set by afterParse from
     * categoryItemVOS.
     */
    public static final class CascadeDetail implements Attachment {
        private static final long serialVersionUID = 1;
        @AttachField(value = "fieldId")
        private String fieldId;
        private List<CategoryItem> items;

        public final String getFieldId() {
            return this.fieldId;
        }

        public final List<CategoryItem> getItems() {
            return this.items;
        }

        public final void setItems(List<CategoryItem> items) {
            this.items = items;
        }
    }

    /**
     * A node in a cascade option tree; only id and name come from binding, and children are
     * attached by parseChildItems.
     */
    public static final class CategoryItem implements Attachment, Serializable {
        private static final long serialVersionUID = 1;
        private List<CategoryItem> children;
        @AttachField(value = "id")
        private long id;
        @AttachField(value = "name")
        private String name;

        public final long getId() {
            return this.id;
        }

        /**
         * Sets id to 0, the same value a fresh item holds before binding.
         */
        public final void clearId() {
            this.id = 0;
        }

        public final String getName() {
            return this.name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final List<CategoryItem> getChildren() {
            return this.children;
        }

        public final void setChildren(List<CategoryItem> children) {
            this.children = children;
        }

        /**
         * False for both null and empty children, so callers need not null-check getChildren
         * first.
         */
        public final boolean hasChildren() {
            return this.children != null && !this.children.isEmpty();
        }
    }

    public static final class RelationGroup implements Attachment {
        @AttachField(value = "relationFields")
        private List<RelationField> relationFields;

        public final List<RelationField> getRelationFields() {
            return this.relationFields;
        }
    }

    /**
     * Pairs a referenced field with the list of checked string values bound for it.
     */
    public static final class RelationField implements Attachment {
        @AttachField(value = "checked")
        private List<String> checked;
        @AttachField(value = "field")
        private CategoryRef field;

        public final List<String> getChecked() {
            return this.checked;
        }

        public final CategoryRef getField() {
            return this.field;
        }
    }

    public static final class CategoryRef implements Attachment {
        @AttachField(value = "id")
        private String id;

        public final String getId() {
            return this.id;
        }
    }

    /**
     * One form input bound from a single element of the forms array.
     */
    public static final class FormField implements Attachment {
        @AttachField(value = "label")
        private String label;
        @AttachField(value = "required")
        private int required;
        @AttachField(value = "type")
        private int type;
        @AttachField(value = "prefill")
        private String prefill;
        @AttachField(value = "hint")
        private String hint;
        @AttachField(value = "id")
        private String id;
        @AttachField(value = "details")
        private String details;
        /**
         * Not annotated, so binding never fills it; it changes only through setExtra.
         */
        private String extra;
        /**
         * Bound from JSON but also settable, so later calls can change it after parsing.
         */
        @AttachField(value = "relationVisible")
        private boolean relationVisible;

        public final String getLabel() {
            return this.label;
        }

        public final int getRequired() {
            return this.required;
        }

        public final int getType() {
            return this.type;
        }

        public final String getPrefill() {
            return this.prefill;
        }

        public final String getHint() {
            return this.hint;
        }

        public final String getId() {
            return this.id;
        }

        public final String getDetails() {
            return this.details;
        }

        public final String getExtra() {
            return this.extra;
        }

        public final void setExtra(String extra) {
            this.extra = extra;
        }

        public final boolean isRelationVisible() {
            return this.relationVisible;
        }

        public final void setRelationVisible(boolean relationVisible) {
            this.relationVisible = relationVisible;
        }
    }

}
