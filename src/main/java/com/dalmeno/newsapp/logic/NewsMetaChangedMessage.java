package com.dalmeno.newsapp.logic;

/**
 * Carries changed metadata for one news item. The changedProperty bits tell which fields hold new
 * values.
 */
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
	 * The bits are 0x01 rate, 0x02 comment, 0x04 favorite, 0x08 finish loading, 0x10 progress,
	 * 0x20 comment other and 0x40 login status. Setters only add bits and never clear them.
	 */
	public int changedProperty = 0;
	public void setRateChanged(){
		changedProperty |=(int)0x0001;
	}
	public void setFinishLoadingChanged(){
		changedProperty |=(int)0x0008;
	}
	public void setCommentChanged() {
		changedProperty |= (int) 0x0002;
	}
	
	public void setCommentOther(){
		changedProperty|=(int)0x0020;
	}
	
	public void setProgressChanged(){
		changedProperty|=(int)0x0010;
	}
	
	public void setFavoriteChanged() {
		changedProperty |= (int) 0x0004;
	}

	public void setLoginStatusChanged() { changedProperty |= (int) 0x0040; }
	
	public boolean getRateChanged(){
		return (changedProperty & (int)0x0001) == (int)0x0001;
	}
	public boolean getCommentChanged() {
		return (changedProperty & (int) 0x0002) == (int) 0x0002;
	}
	
	public boolean getFavoriteChanged() {
		return (changedProperty & (int) 0x0004) == (int) 0x0004;
	}
	
	public boolean getFinishLoadingChanged(){
		return (changedProperty & (int) 0x0008) == (int) 0x0008;
	}
	
	public boolean getProgressChanged(){
		return (changedProperty & (int)0x0010) == (int) 0x0010;
	} 
	
	public boolean getCommentOtherChanged(){
		return (changedProperty & (int)0x0020) == (int) 0x0020;
	}

	public boolean getLoginStatusChanged(){
		return (changedProperty & (int)0x0040) == (int) 0x0040;
	}

}
