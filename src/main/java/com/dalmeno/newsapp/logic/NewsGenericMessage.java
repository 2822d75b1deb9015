/*
 * Holds an item id, a comment id, a user name, a progress value and a position as public fields,
 * all set by the constructor.
 */
package com.dalmeno.newsapp.logic;

public class NewsGenericMessage {
	public String Id;
	public String Comment_id;
	public String User_name;
	public int Progress;
	public int position;

	public NewsGenericMessage(String id, int progress, String comment_id,
			String user_name, int position){
		
		this.Id = id;
		this.Progress = progress;
		this.Comment_id = comment_id;
		this.User_name = user_name;
		this.position = position;
	}
}
