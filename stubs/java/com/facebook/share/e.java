/*
 * Stand-in for the social network SDK's sharer, under the names the code calls: only its result.
 */
package com.facebook.share;

public interface e {
    /** A share's result: the id of the post it made. */
    final class a_2 {
        private final String postId;

        public a_2(String postId) {
            this.postId = postId;
        }

        public String a() {
            return postId;
        }
    }
}
