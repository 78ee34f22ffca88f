/*
 * Wraps the list of chat messages returned by a message query.
 */
package com.smarthome.data.result;

import com.smarthome.data.bean.ChatMessage;

import java.util.List;

/**
 * 消息结果类
 */
public class MessageResult {

	public List<ChatMessage> messages;
	
}
