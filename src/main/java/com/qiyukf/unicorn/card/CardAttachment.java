/*
 * Models a card message attachment whose fields map to JSON keys through AttachTag, then expands
 * the raw "cards" and "floatCards" JSON array strings into typed lists. Once the base class's
 * afterParse returns, parseCards turns those strings into CardContent and FloatCard objects held
 * in two final lists. setCardJson takes the same route from a caller-supplied JSON string. The
 * nested beans describe content, items, style and labels, and their getters substitute defaults
 * (padding, font size, theme palette colors) when a value is zero or empty. getCardData and
 * getCardPage reread floatCards on each call instead of using the parsed list.
 */
package com.qiyukf.unicorn.card;

import android.text.TextUtils;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.core.SdkContext;
import com.qiyukf.unicorn.protocol.attach.BaseAttachment;
import com.qiyukf.unicorn.protocol.attach.annotation.CmdId;
import com.qiyukf.unicorn.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡片消息
 */
@CmdId(id = 124)
public class CardAttachment extends BaseAttachment {

	@AttachTag(key = "sessionid")
	private long sessionId;

	@AttachTag(key = "msgtype")
	private String msgType;

	@AttachTag(key = "auto")
	private int auto;

	@AttachTag(key = "sendByUser")
	private int sendByUser;
	@AttachTag(key = "actionText")
	private String actionText;
	@AttachTag(key = "actionTextColor")
	private String actionTextColor;
	// 隐藏点击按钮
	@AttachTag(key = "hideAction")
	private int hideAction;

	/**
	 * Raw JSON array text that parseCards turns into cardList; it stays a string so it can be
	 * reparsed.
	 */
	@AttachTag(key = "cards")
	private String cards;

	/**
	 * Raw JSON array text that feeds floatCardList and is also read directly by getCardData and
	 * getCardPage.
	 */
	@AttachTag(key = "floatCards")
	private String floatCards;

	/**
	 * Holds whatever setCardJson received; setCardJson derives msgType, cards and floatCards from
	 * it.
	 */
	@AttachTag(key = "cardJson")
	private String cardJson;

	@AttachTag(key = "intent")
	private String intent;

	@AttachTag(key = "params")
	private String params;

	/**
	 * Only the value 1 counts as set; see isShowStyle.
	 */
	@AttachTag(key = "showStyle")
	private int showStyle;

	/**
	 * Zero, which is also the value when the key is absent, means no limit; see getCardLimit.
	 */
	@AttachTag(key = "cardLimit")
	private int cardLimit;

	@AttachTag(key = "isCanClick")
	private boolean canClick;

	@AttachTag(key = "isAutoShown")
	private boolean autoShown; // 是否自动显示

	@AttachTag(key = "currentPageIndex")
	private int currentPageIndex = 0;

	/**
	 * Final and filled in place by parseCards, so callers holding the list returned by getCardList
	 * see each refill.
	 */
	private final List<CardContent> cardList = new ArrayList<>();

	private final List<FloatCard> floatCardList = new ArrayList<>();

	public final long getSessionId() {
		return sessionId;
	}

	public final String getMsgType() {
		return msgType;
	}
	public final int getAuto() {
		return auto;
	}

	public final String getIntent() {
		return intent;
	}

	public final void setIntent(String intent){
		this.intent = intent;
	}

	public final String getParams() {
		return params;
	}

	public final void setParams(String params){
		this.params = params;
	}

	/**
	 * Strict comparison with 1: a value of 2 returns false, the same as 0.
	 */
	public final boolean isShowStyle(){
		return showStyle == 1;
	}

	public final int getCardLimit(){
		// Maps 0 to Integer.MAX_VALUE so callers can compare counts without a special case;
		// negative values are returned as they are.
		return cardLimit == 0 ? Integer.MAX_VALUE : cardLimit;
	}

	public final int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public final void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public final boolean isCanClick() {
		return canClick;
	}

	/**
	 * Has no counterpart: no method in this class sets canClick back to false.
	 */
	public final void enableCanClick(){
		this.canClick = true;
	}

	public final boolean isAutoShown() {
		return autoShown;
	}

	public final void enableAutoShown(){
		this.autoShown = true;
	}

	/**
	 * Parses floatCards again on each call and returns the "data" array of the card at position as
	 * a JSON string, so edits to floatCardList do not affect it.
	 */
	public final String getCardData(int position) {
		JSONArray cards = JsonUtils.parseArray(floatCards);
		return JsonUtils.getJSONArray(JsonUtils.getJSONObject(cards, position), "data").toString();
	}

	// 将data平均分成pageCount页，取出第pageIndex页的数据
	public final String getCardPage(int position, int pageCount, int pageIndex) {
		JSONArray cards = JsonUtils.parseArray(floatCards);
		JSONArray card = JsonUtils.getJSONArray(JsonUtils.getJSONObject(cards, position), "data");
		// count is the number of items per page: the data is split into pageCount pages. For
		// example, 10 items with pageCount 3 gives ceil(10/3) = 4 per page, so page 2 holds items
		// 8 and 9.
		int count = (int) Math.ceil(card.length() / (double)pageCount);
		JSONArray dataValue = new JSONArray();
		// The i < card.length() bound trims the last page, and a pageIndex past the end yields an
		// empty array.
		for (int i = count * pageIndex; i < count * pageIndex + count && i < card.length(); i++){
			// Each element is copied as a JSON object into the page array, keeping the original
			// order.
			JsonUtils.put(dataValue, JsonUtils.getJSONObject(card, i));
		}
		return dataValue.toString();
	}

	// 根据cards字段解析出的卡片数据
	public final List<CardContent> getCardList() {
		// Returns the live list, not a copy; its contents are replaced on the next successful
		// parseCards.
		return cardList;
	}

	// 根据floatCards字段解析出的卡片数据
	public final List<FloatCard> getFloatCardList() {
		return floatCardList;
	}

	public final int getSendByUser() {
		return sendByUser;
	}

	public final void setSendByUser(int sendByUser) {
		this.sendByUser = sendByUser;
	}

	public final String getActionText() {
		return actionText;
	}

	public final void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public final String getActionTextColor() {
		// The palette text color is looked up on each call when actionTextColor is null or empty,
		// and the field itself stays empty.
		return TextUtils.isEmpty(actionTextColor) ? SdkContext.getInstance().getThemeConfig().getPalette().getTextColor() : actionTextColor;
	}

	public final void setActionTextColor(String actionTextColor) {
		this.actionTextColor = actionTextColor;
	}

	public final int getHideAction(){
		return hideAction;
	}

	public final String getCardJson() {
		return cardJson;
	}

	@Override
	protected void afterParse(JSONObject data) {
		// The base afterParse runs first, so parseCards reads cards and floatCards as they stand
		// after it returns.
		super.afterParse(data);
		parseCards();
	}

	public final void setCardJson(String cardJson) {
		// cardJson is stored even when it fails to parse below; in that case msgType, cards and
		// floatCards keep their previous values.
		this.cardJson = cardJson;

		JSONObject jsonObject = JsonUtils.parse(cardJson);
		if (jsonObject == null) {
			UnicornLog.e("CardMessageAttachment", "card message cardJson parse error, not a valid json string");
			return;
		}

		// A JSON object without "msgtype" is labelled "cardMessage".
		if (jsonObject.has("msgtype")) {
			msgType = JsonUtils.getString(jsonObject, "msgtype");
		} else {
			msgType = "cardMessage";
		}

		// 保存cards字段对应的json原文
		if (jsonObject.has("cards")) {
			cards = JsonUtils.getJSONArray(jsonObject, "cards").toString();
		}

		// 保存floatCards字段对应的json原文
		if (jsonObject.has("floatCards")) {
			floatCards = JsonUtils.getJSONArray(jsonObject, "floatCards").toString();
		}

		parseCards();
	}

	// 解析出多个卡片数据
	private void parseCards() {
		// A null or empty string leaves cardList untouched rather than clearing it.
		if (!TextUtils.isEmpty(cards)) {
			JSONArray array = JsonUtils.parseArray(cards);
			// Returning here also skips the floatCards block, so floatCardList keeps its previous
			// contents too.
			if (array == null) {
				UnicornLog.e("CardMessageAttachment", "card message cards parse error, not a valid json array string");
				return;
			}

			// Clearing before refilling stops a second call, such as afterParse followed by
			// setCardJson, from duplicating entries.
			cardList.clear();
			for (int i = 0; i < array.length(); i++) {
				CardContent content = new CardContent();
				AttachBinder.bind(content, JsonUtils.getJSONObject(array, i));
				cardList.add(content);
			}
		}

		if (!TextUtils.isEmpty(floatCards)) {
			JSONArray array = JsonUtils.parseArray(floatCards);
			if (array == null) {
				UnicornLog.e("CardMessageAttachment", "card message floatCards parse error, not a valid json array string");
				return;
			}

			floatCardList.clear();
			for (int i = 0; i < array.length(); i++) {
				FloatCard floatCard = new FloatCard();
				AttachBinder.bind(floatCard, JsonUtils.getJSONObject(array, i));
				floatCardList.add(floatCard);
			}
		}
	}

	@Override
	public String getContent() {
		// Without an application context, the text comes from the base class instead of the string
		// resource.
		if (UnicornSdk.getContext() != null) {
			return UnicornSdk.getContext().getString(R.string.ysf_msg_notify_card);
		}

		return super.getContent();
	}

	/**
	 * 卡片消息
	 */
	public static final class CardContent implements AttachBean {

		@AttachTag(key = "img")
		private String img; // 图片URL

		@AttachTag(key = "content")
		private String content; // 标题

		@AttachTag(key = "subContent")
		private String subContent; // 标题说明

		@AttachTag(key = "url")
		private String url; // 卡片点击后的跳转链接

		@AttachTag(key = "type")
		private String type; // 卡片类型

		@AttachTag(key = "numInRow")
		private int numInRow;

		@AttachTag(key = "orderTime")
		private String orderTime;

		@AttachTag(key = "orderId")
		private String orderId;

		@AttachTag(key = "style")
		private CardStyle style;

		@AttachTag(key = "data")
		private List<CardItem> data;

		@AttachTag(key = "customLabel")
		private CustomLabel customLabel;

		public final String getImage() {
			return img;
		}

		public final int getNumInRow(){
			// 0, the value when the key is absent, is treated as one card per row.
			return numInRow == 0 ? 1 : numInRow;
		}

		public final String getContent() {
			return content;
		}

		public final String getSubContent() {
			return subContent;
		}

		public final String getUrl() {
			return url;
		}

		public final String getType() {
			// Writes the empty string back into the field, so this getter and later reads of the
			// field are never null.
			if (TextUtils.isEmpty(type)) {
				type = "";
			}

			return type;
		}

		public final String getOrderTime() {
			return orderTime;
		}

		public final String getOrderId() {
			return orderId;
		}

		public final CardStyle getStyle() {
			// The default style is created on first access and kept, so later calls return the
			// same instance; its getters then apply padding, font and color defaults.
			if (style == null){
				style = new CardStyle();
			}
			return style;
		}

		public final List<CardItem> getData() {
			// Returns null when the JSON had no "data" key; no default list is created.
			return data;
		}

		public final CustomLabel getCustomLabel() {
			if (customLabel == null){
				customLabel = new CustomLabel();
			}
			return customLabel;
		}
	}

	/**
	 * 卡片消息
	 */
	public static final class CardItem implements AttachBean {

		@AttachTag(key = "title")
		private String title;

		@AttachTag(key = "picture")
		private String picture; //内容icon

		@AttachTag(key = "url")
		private String url; // 子卡片点击后的跳转链接

		@AttachTag(key = "desc")
		private String desc; //商品描述

		@AttachTag(key = "price")
		private String price;

		@AttachTag(key = "payMoney")
		private String payMoney;

		@AttachTag(key = "count")
		private String count;

		@AttachTag(key = "sku")
		private String sku;

		@AttachTag(key = "content")
		private String content;

		@AttachTag(key = "status")
		private String status;

		@AttachTag(key = "action")
		private int action;

		@AttachTag(key = "subtitle")
		private String subtitle;

		@AttachTag(key = "optionId")
		private String optionId;

		@AttachTag(key = "current")
		private int current;

		public final int getCurrent() {
			return current;
		}

		public final String getSubtitle() {
			return subtitle;
		}

		public final String getTitle(){
			return title;
		}

		public final String getPrice(){
			return price;
		}

		public final int getAction(){
			return action;
		}

		public final String getPicture(){
			return picture;
		}

		public final String getUrl(){
			return url;
		}

		public final String getDesc(){
			return desc;
		}

		public final String getPayMoney(){
			return payMoney;
		}

		public final String getCount(){
			return count;
		}

		public final String getSku(){
			return sku;
		}

		public final String getStatus(){
			return status;
		}

		public final String getContent() {
			return content;
		}


		public final String getOptionId(){
			return optionId;
		}
	}

	/**
	 * 浮动卡片
	 */
	public static final class FloatCard implements AttachBean {

		@AttachTag(key = "type")
		private String type;

		@AttachTag(key = "numInRow")
		private int numInRow;

		@AttachTag(key = "style")
		private CardStyle style;

		/**
		 * Unlike CardContent.getType, this can return null.
		 */
		public final String getType() {
			return type;
		}

		public final CardStyle getStyle() {
			if (style == null){
				style = new CardStyle();
			}
			return style;
		}
		public final int getNumInRow(){
			return numInRow == 0 ? 1 : numInRow;
		}

	}

	/**
	 * 卡片消息样式
	 */
	public static final class CardStyle implements AttachBean {

		@AttachTag(key = "pb")
		private int paddingBottom; // 底部Padding

		@AttachTag(key = "pt")
		private int paddingTop; // 顶部Padding

		@AttachTag(key = "pl")
		private int paddingLeft; // 左Padding

		@AttachTag(key = "pr")
		private int paddingRight; // 右Padding

		@AttachTag(key = "divider")
		private int divider; // divider的显示与隐藏

		@AttachTag(key = "fontSize")
		private String fontSize;

		@AttachTag(key = "subFontSize")
		private String subFontSize; //副标题字体大小

		@AttachTag(key = "fontColor")
		private String fontColor;

		@AttachTag(key = "subFontColor")
		private String subFontColor;

		@AttachTag(key = "backgroundColor")
		private String backgroundColor;

		/**
		 * Bound from the JSON key "sunFontColor", so input must use that exact spelling to set the
		 * highlight color.
		 */
		@AttachTag(key = "sunFontColor")
		private String highlightFontColor; //高亮字体颜色

		public final int getPaddingBottom() {
			// 0 falls back to 8 for top and bottom and 12 for left and right, so an explicit zero
			// padding cannot be expressed.
			return paddingBottom == 0 ? 8 : paddingBottom;
		}

		public final int getPaddingTop() {
			return paddingTop == 0 ? 8 : paddingTop;
		}

		public final int getPaddingLeft() {
			return paddingLeft == 0 ? 12 : paddingLeft;
		}

		public final int getPaddingRight() {
			return paddingRight == 0 ? 12 : paddingRight;
		}

		public final int getDivider() {
			return divider;
		}

		public final int getFontSizePx() {
			try {
				// Accepts "16px" or "16" and returns 16 unconverted; a null value or text such as
				// "1.5" throws inside the try and yields 14.
				if (fontSize.contains("px")) {
					return Integer.parseInt(fontSize.replace("px", ""));
				} else {
					return Integer.parseInt(fontSize);
				}
			} catch (Exception e){
				return 14;

			}
		}

		/**
		 * Unlike getFontSizePx, this returns the value through ScreenUtils.dpToPx, the fallback of
		 * 14 included.
		 */
		public final int getFontSize() {
			try {
				if (fontSize.contains("px")) {
					return ScreenUtils
							.dpToPx(Integer.parseInt(fontSize.replace("px", "")));
				} else {
					return ScreenUtils.dpToPx(Integer.parseInt(fontSize));
				}
			} catch (Exception e){
				return ScreenUtils.dpToPx(14);

			}
		}

		public final int getSubFontSize(){
			// Parses the same way as getFontSizePx and returns the number without dp conversion,
			// falling back to 14 on null or non-integer text.
			try {
				if (subFontSize.contains("px")) {
					return Integer.parseInt(subFontSize.replace("px", ""));
				} else {
					return Integer.parseInt(subFontSize);
				}
			} catch (Exception e){
				return 14;

			}
		}

		public final String getFontColor(){
			return TextUtils.isEmpty(fontColor) ? SdkContext.getInstance().getThemeConfig().getPalette().getTextColor() : fontColor;
		}

		public final String getSubFontColor(){
			// The sub text color fallback is shared with getHighlightFontColor, so both render
			// alike unless set.
			return TextUtils.isEmpty(subFontColor) ? SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor() : subFontColor;
		}

		public final String getBackgroundColor(){
			return TextUtils.isEmpty(backgroundColor) ? SdkContext.getInstance().getThemeConfig().getPalette().getBackgroundColor() : backgroundColor;
		}

		public final String getHighlightFontColor() {
			return TextUtils.isEmpty(highlightFontColor) ? SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor() : highlightFontColor;
		}
	}

	/**
	 * 卡片自定义标签
	 */
	public static final class CustomLabel implements AttachBean {

		@AttachTag(key = "orderId")
		private String orderId;

		@AttachTag(key = "orderTime")
		private String orderTime;

		public final String getOrderId() {
			return orderId;
		}

		public final String getOrderTime() {
			return orderTime;
		}
	}
}
