package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' ShareEvent, which no registry serves: it keeps its
 * attributes for Answers to log.
 */
public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }

    public ShareEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ShareEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
