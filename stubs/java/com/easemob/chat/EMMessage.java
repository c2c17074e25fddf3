/*
 * Stand-in for the Easemob chat SDK's EMMessage: one chat message kept in memory (sender, receiver
 * or group, time, body, direction and send status).
 */
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat,
		GroupChat
	}

	public enum Direct {
		SEND,
		RECEIVE
	}

	public enum Status {
		CREATE,
		INPROGRESS,
		SUCCESS,
		FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	final Type type;
	private ChatType mChatType = ChatType.Chat;
	private MessageBody mBody;
	private String mFrom;
	private String mTo;
	private final long mMsgTime = System.currentTimeMillis();

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A message to send, from the logged-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.mFrom = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	/** Sets the receiver: a user name, or the group id of a group chat. */
	public void setReceipt(String to) {
		mTo = to;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}

	public long getMsgTime() {
		return mMsgTime;
	}
}
