/*
 * Holds the server's relative API paths as constants, with a static accessor for each that returns
 * it unchanged.
 */
package com.jalvedex.web;

/**
 * Server paths, relative to CameraConfig.HOST.
 */
public class ApiUrl {
    public static final String MESSAGES_LIST = "api/get_messages_list";
    public static final String FEEDBACK = "api/feedback";
    public static final String CHECK_USER_PAY = "api/check_user_pay";
    public static final String USER_PAY = "api/user_pay";
    public static final String ALL_RESOURCES = "api/get_all_resources";

    /**
     * Each accessor returns the bare relative path; the host is not added here.
     */
    public static String requestMessagesListUrl() {
        return MESSAGES_LIST;
    }

    public static String requestFeedBackUrl() {
        return FEEDBACK;
    }

    public static String requestCheckUserPayUrl() {
        return CHECK_USER_PAY;
    }

    public static String requestUserPayUrl() {
        return USER_PAY;
    }

    public static String requestAllResources() {
        return ALL_RESOURCES;
    }
}
