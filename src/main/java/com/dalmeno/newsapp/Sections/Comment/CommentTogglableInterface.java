package com.dalmeno.newsapp.Sections.Comment;

public interface CommentTogglableInterface {
    /**
     * Tells a host whether the comment input bar has opened or closed.
     */
    public void commentBarToggled(boolean isToggled);
}
