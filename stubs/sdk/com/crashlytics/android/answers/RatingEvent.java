package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' RatingEvent, which no registry serves: it keeps its
 * attributes for Answers to log.
 */
public class RatingEvent extends AnswersEvent<RatingEvent> {

    public RatingEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }

    public RatingEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }

    public RatingEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public RatingEvent putRating(int rating) {
        return put("rating", rating);
    }
}
