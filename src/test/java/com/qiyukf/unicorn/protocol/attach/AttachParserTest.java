/*
 * Checks that AttachParser turns JSON text into card attachments and template objects, and that
 * those objects answer the right values. Fixtures are written with single quotes and turned into
 * valid JSON by swapping in double quotes before parsing. Tests that need resources, such as the
 * card label or dp-to-px sizes, call UnicornSdk.init first. One test clears the SDK's static
 * context through reflection to reach the fallback path. The worksheet fixture holds a CASCADE
 * placeholder, so the same cascade tree can be fed in as a JSON array or as a JSON string.
 */
package com.qiyukf.unicorn.protocol.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.card.CardAttachment;
import com.qiyukf.unicorn.card.CardListMessage;
import com.qiyukf.unicorn.card.template.AutoWorksheetTemplate;
import com.qiyukf.unicorn.card.template.BubbleListTemplate;
import com.qiyukf.unicorn.card.template.CardLayoutTemplate;
import com.qiyukf.unicorn.card.template.DetailViewTemplate;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachParserTest {

    /**
     * One card holds a single product item and a style of "16px" font and top padding 4. One float
     * card holds five items. The card's fields and the float card's size are what the assertions
     * below count on.
     */
    private static final String CARD = "{'cmd':124,'sessionid':7,'cardLimit':2,'isCanClick':true,"
            + "'cards':[{'type':'product','numInRow':2,'style':{'fontSize':'16px','pt':4},"
            + "'data':[{'title':'Shoe','picture':'http://x/p.png','payMoney':'9.9','action':1}],"
            + "'customLabel':{'orderId':'No.'}}],"
            + "'floatCards':[{'type':'order','data':[{'title':'a'},{'title':'b'},{'title':'c'},{'title':'d'},{'title':'e'}]}]}";

    private static CardAttachment card() {
        // parseAttachment picks the attachment class from the cmd value, so this cast only holds
        // while the cmd stays mapped to CardAttachment.
        return (CardAttachment) AttachParser.parseAttachment(CARD.replace('\'', '"'));
    }

    @Test
    public void cardMessageIsBuiltFromItsCmd() throws Exception {
        // The context from init lets the card resolve dp sizes and its localised content label.
        UnicornSdk.init(RuntimeEnvironment.getApplication(), "key", null);
        CardAttachment card = card();
        assertEquals(7, card.getSessionId());
        assertEquals(2, card.getCardLimit());
        assertTrue(card.isCanClick());
        CardAttachment.CardContent content = card.getCardList().get(0);
        assertEquals("product", content.getType());
        assertEquals(2, content.getNumInRow());
        // The "16px" string is parsed to the number 16. The next line's padding comes from the
        // "pt" key.
        assertEquals(16, content.getStyle().getFontSizePx());
        assertEquals(4, content.getStyle().getPaddingTop());
        // The fixture gives no font colour, so this checks the style's default value.
        assertEquals("#333333", content.getStyle().getFontColor());
        assertEquals("9.9", content.getData().get(0).getPayMoney());
        assertEquals(1, content.getData().get(0).getAction());
        assertEquals("No.", content.getCustomLabel().getOrderId());
        assertEquals("order", card.getFloatCardList().get(0).getType());
        // A length of five matches the float card's data, not the single item in cards.
        assertEquals(5, new JSONArray(card.getCardData(0)).length());
        assertEquals("[Card]", card.getContent());

        // A different cmd yields a card list message with one item per data entry. A cmd the
        // parser does not map yields null.
        CardListMessage list = (CardListMessage) AttachParser.parseAttachment(
                "{\"cmd\":89761,\"data\":[{\"title\":\"x\",\"price\":\"1\"},{\"title\":\"y\"}]}");
        assertEquals(2, list.getCardItems().size());
        assertEquals("1", list.getCardItems().get(0).getPrice());
        assertNull(AttachParser.parseAttachment("{\"cmd\":1}"));
    }

    /**
     * At xxhdpi the density is 3. The fixture's 16 becomes 48 px, and a style with no font size
     * gives 42, which is a default of 14 times 3.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void cardFontSizesAreInDpFallbackIncluded() {
        UnicornSdk.init(RuntimeEnvironment.getApplication(), "key", null);
        assertEquals(48, card().getCardList().get(0).getStyle().getFontSize());
        assertEquals(42, new CardAttachment.CardStyle().getFontSize());
    }

    @Test
    public void cardPagesSplitTheDataIntoTheGivenNumberOfPages() throws Exception {
        CardAttachment card = card();
        // 5 items in 2 pages: 3 on the first, 2 on the second, none past the end
        assertEquals("c", new JSONArray(card.getCardPage(0, 2, 0)).getJSONObject(2).getString("title"));
        assertEquals(2, new JSONArray(card.getCardPage(0, 2, 1)).length());
        assertEquals(0, new JSONArray(card.getCardPage(0, 2, 2)).length());
    }

    /**
     * Text that is not JSON is still stored as the card JSON, but the earlier parsed card list is
     * kept.
     */
    @Test
    public void invalidCardJsonKeepsTheEarlierCards() {
        CardAttachment card = card();
        card.setCardJson("not json");
        assertEquals("not json", card.getCardJson());
        assertEquals(1, card.getCardList().size());

        // Valid JSON with only a cards key replaces the card list and sets the message type. The
        // float cards parsed earlier stay in place.
        card.setCardJson("{\"cards\":[{\"type\":\"a\"},{\"type\":\"b\"}]}");
        assertEquals("cardMessage", card.getMsgType());
        assertEquals(2, card.getCardList().size());
        assertEquals("order", card.getFloatCardList().get(0).getType());
    }

    @Test
    public void contentWithoutContextFallsBackToTheBase() throws Exception {
        // Clears the SDK's static context so that getContent cannot load its label and falls back
        // to an empty string.
        Field context = UnicornSdk.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        assertEquals("", card().getContent());
    }

    /**
     * CASCADE is a placeholder that callers replace with cascade JSON, either an array or a quoted
     * string.
     */
    private static final String WORKSHEET = "{'template':'auto_worksheet','id':'t1','hasCommit':1,"
            + "'forms':[{'id':'f1','label':'Kind','required':1,'type':2},{'id':'f2','label':'Note'}],"
            + "'fieldRelations':[{'relationFields':[{'checked':['a','b'],'field':{'id':'f2'}}]}],"
            + "'cascadeDetails':CASCADE}";

    /**
     * The first category has a three-level chain of children. The second has none, which the
     * hasChildren check relies on.
     */
    private static final String CASCADE = "[{'fieldId':'f1','categoryItemVOS':[{'id':1,'name':'Phone',"
            + "'children':[{'id':2,'name':'Screen','children':[{'id':3,'name':'Cracked'}]}]},{'id':4,'name':'Other'}]}]";

    @Test
    public void templatesAreBuiltFromTheirType() {
        // hasCommit 1 binds to true. The first form's type 2 and the nested relation field id are
        // read back through the object graph.
        AutoWorksheetTemplate worksheet = worksheet(CASCADE);
        assertEquals("t1", worksheet.getId());
        assertTrue(worksheet.isHasCommit());
        assertEquals(2, worksheet.getFields().size());
        assertEquals(2, worksheet.getFields().get(0).getType());
        assertEquals("f2", worksheet.getRelations().get(0).getRelationFields().get(0).getField().getId());
        assertEquals("b", worksheet.getRelations().get(0).getRelationFields().get(0).getChecked().get(1));

        BubbleListTemplate bubbles = (BubbleListTemplate) AttachParser.parseTemplate(json(
                "{'template':'bubble_list','title':'Orders','action':{'target':'url','label':'More'},"
                        + "'list':[{'title':'one'},{'title':'two'}]}"));
        assertEquals("Orders", bubbles.getTitle());
        assertEquals("More", bubbles.getAction().getLabel());
        assertEquals("two", bubbles.getItems().get(1).getTitle());
        // An unknown template name gives null rather than a default template.
        assertNull(AttachParser.parseTemplate("{\"template\":\"none\"}"));
    }

    @Test
    public void nestedListsOfListsAreBound() {
        CardLayoutTemplate layout = (CardLayoutTemplate) AttachParser.parseTemplate(json(
                "{'template':'card_layout','action':{'target':'t'},'list':[{'action':{'type':'url'},"
                        + "'list':[[{'type':'text','value':'a','flag':5}],[{'value':'b'},{'value':'c'}]]}]}"));
        // Each item's list is an array of arrays, so it binds to rows of cells: two rows here, and
        // the second row holds two cells.
        List<List<CardLayoutTemplate.CardCell>> rows = layout.getItems().get(0).getRows();
        assertEquals(2, rows.size());
        assertEquals("c", rows.get(1).get(1).getValue());
        // The cell's flag value is 5, and hasFlag(4) is asserted to be true for it.
        assertTrue(rows.get(0).get(0).hasFlag(4));
        assertEquals("url", layout.getItems().get(0).getAction().getType());

        DetailViewTemplate detail = (DetailViewTemplate) AttachParser.parseTemplate(json(
                "{'template':'detail_view','thumbnail':{'list':[[{'value':'img'}]]},'detail':{'label':'L',"
                        + "'list':[[{'left':{'value':'k'},'right':{'value':'v'}}]]}}"));
        assertEquals("img", detail.getThumbnail().getRows().get(0).get(0).getValue());
        // A detail cell with left and right parts comes back from asArray with right at index 1.
        assertEquals("v", detail.getDetail().getRows().get(0).get(0).asArray()[1].getValue());
    }

    @Test
    public void cascadeTreeIsBuiltFromAnArrayOrAString() {
        // Wraps the cascade array in a JSON string with its quotes escaped, so the parser must
        // unwrap a string value as well as read an array.
        String asString = "\"" + json(CASCADE).replace("\"", "\\\"") + "\"";
        for (String cascade : new String[]{json(CASCADE), asString}) {
            AutoWorksheetTemplate worksheet = (AutoWorksheetTemplate) AttachParser.parseTemplate(
                    json(WORKSHEET).replace("CASCADE", cascade));
            List<AutoWorksheetTemplate.CategoryItem> items = worksheet.findCascadeItems("f1");
            assertEquals(2, items.size());
            AutoWorksheetTemplate.CategoryItem screen = items.get(0).getChildren().get(0);
            assertEquals("Screen", screen.getName());
            assertEquals(3, screen.getChildren().get(0).getId());
            assertTrue(!items.get(1).hasChildren());
            // A field with no cascade entry returns null, not an empty list.
            assertNull(worksheet.findCascadeItems("f2"));
        }
    }

    /**
     * Inserts the single-quoted cascade before converting quotes, so only the array form can be
     * passed here.
     */
    private static AutoWorksheetTemplate worksheet(String cascade) {
        return (AutoWorksheetTemplate) AttachParser.parseTemplate(json(WORKSHEET.replace("CASCADE", cascade)));
    }

    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }
}
