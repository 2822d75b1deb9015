/*
 * Extends the generic message with value fields and a bit mask recording which of them changed.
 * Each set method ORs one bit into changedProperty and the matching get method tests it: rate
 * 0x01, comment 0x02, favorite 0x04, finish loading 0x08, progress 0x10, comment other 0x20, login
 * status 0x40.
 */
package com.dalmeno.newsapp.logic;

public class NewsMetaChangedMessage extends NewsGenericMessage {

	public NewsMetaChangedMessage(String id, int progress, String comment_id,
			String user_name, int position) {
		super(id, progress, comment_id, user_name, position);

	}

	public int rateChangedCount = 0;
	public int commentChangedCount = 0;
	public boolean isFavorite = false;
	public String  commentInfo ="";
	public boolean isFinishLoading =false;
	public boolean commentOther =false;
	public boolean loginStatus = false;
	/**
	 * Bits only accumulate through the setters; for example setRateChanged then setFavoriteChanged
	 * gives 0x05, so getCommentChanged stays false.
	 */
	public int changedProperty = 0;
	public void setRateChanged(){
		changedProperty |=0x0001;
	}
	public void setFinishLoadingChanged(){
		changedProperty |=0x0008;
	}
	public void setCommentChanged() {
		changedProperty |= 0x0002;
	}
	
	public void setCommentOther(){
		changedProperty|=0x0020;
	}
	
	public void setProgressChanged(){
		changedProperty|=0x0010;
	}
	
	public void setFavoriteChanged() {
		changedProperty |= 0x0004;
	}

	public void setLoginStatusChanged() { changedProperty |= 0x0040; }
	
	public boolean getRateChanged(){
		return (changedProperty & 0x0001) == 0x0001;
	}
	public boolean getCommentChanged() {
		return (changedProperty & 0x0002) == 0x0002;
	}
	
	public boolean getFavoriteChanged() {
		return (changedProperty & 0x0004) == 0x0004;
	}
	
	public boolean getFinishLoadingChanged(){
		return (changedProperty & 0x0008) == 0x0008;
	}
	
	public boolean getProgressChanged(){
		return (changedProperty & 0x0010) == 0x0010;
	} 
	
	public boolean getCommentOtherChanged(){
		return (changedProperty & 0x0020) == 0x0020;
	}

	public boolean getLoginStatusChanged(){
		return (changedProperty & 0x0040) == 0x0040;
	}

}
