/*
 * Stand-in for the social network SDK's sharer, under the names the code calls: only its result.
 */
package com.facebook.share;

public interface Sharer {
    /** A share's result: the id of the post it made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
