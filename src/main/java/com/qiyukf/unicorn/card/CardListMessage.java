/*
 * Models a list-style card message attachment whose fields map to JSON keys through AttachTag,
 * with setters for building one and getters for reading it. Items stay as a raw JSON array string
 * in data and are bound into new CardItem objects on every getCardItems call. The style is
 * defaulted lazily, and the notification text comes from a string resource when an application
 * context exists.
 */
package com.qiyukf.unicorn.card;

import android.text.TextUtils;

import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.protocol.attach.BaseAttachment;
import com.qiyukf.unicorn.protocol.attach.annotation.CmdId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 卡片消息列表样式
 */
@CmdId(id = 89761)
public class CardListMessage extends BaseAttachment {

	@AttachTag(key = "sessionid")
	private long sessionId;

	@AttachTag(key = "type")
	private String type;

	@AttachTag(key = "msgtype")
	private String msgType;

	@AttachTag(key = "auto")
	private int auto;

	/**
	 * Raw JSON array text; getCardItems parses it on each call, so setData replaces the whole item
	 * list.
	 */
	@AttachTag(key = "data")
	private String data;

	@AttachTag(key = "style")
	private CardAttachment.CardStyle style;

	@AttachTag(key = "numInRow")
	private int numInRow;

	public final void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public final String getType() {
		// A null type is normalized to the empty string and stored, so callers can compare it
		// without a null check.
		if (TextUtils.isEmpty(type)) {
			type = "";
		}

		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public final void setAuto(int auto) {
		this.auto = auto;
	}

	/**
	 * Returns a new list each call, empty when data is null, empty or not a JSON array, and never
	 * null; changes to returned items are not kept.
	 */
	public final List<CardAttachment.CardItem> getCardItems() {
		List<CardAttachment.CardItem> result = new ArrayList<>();
		if (TextUtils.isEmpty(data)) {
			return result;
		}

		JSONArray array = JsonUtils.parseArray(data);
		if (array == null) {
			return result;
		}

		for (int i = 0; i < array.length(); i++) {
			CardAttachment.CardItem cardItem = new CardAttachment.CardItem();
			AttachBinder.bind(cardItem, JsonUtils.getJSONObject(array, i));
			result.add(cardItem);
		}

		return result;
	}

	public final void setData(String data) {
		this.data = data;
	}

	public final CardAttachment.CardStyle getStyle() {
		// The default style is created on first access and kept, so later calls return the same
		// instance with default padding and colors.
		if (style == null) {
			style = new CardAttachment.CardStyle();
		}

		return style;
	}

	public final void setStyle(CardAttachment.CardStyle style) {
		this.style = style;
	}

	public final void setNumInRow(int numInRow) {
		this.numInRow = numInRow;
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
}
