package com.like;

/**
 * Stand-in for the unserved LikeButton library: told when the heart is switched on or off.
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
