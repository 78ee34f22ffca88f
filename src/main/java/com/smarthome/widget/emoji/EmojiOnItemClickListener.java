/*
 * Callbacks for a tapped emoji cell and for the delete cell.
 */
package com.smarthome.widget.emoji;

 /** 表情item 点击事件 */
public interface EmojiOnItemClickListener {
	
	public void OnItemClick(EmojiGrid.Emoji emoji);
	public void OnItemClickDel(EmojiGrid.Emoji emoji);

}
