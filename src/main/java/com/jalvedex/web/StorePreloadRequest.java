/*
 * Fetches the four store lists (filter and sticker, each as carousel and as full catalog) through
 * one shared request method. Each public method names a request key, an effect key, the carousel
 * flag and a parser. The parser writes the parsed list into its static field and returns it. The
 * delegate marks the key as succeeded on a non-null list, then reports to the optional listener
 * through notifyListener on the main thread.
 */
package com.jalvedex.web;

import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.FilterEffectResponse;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.model.StickerEffectResponse;
import com.jalvedex.utils.UIUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the store lists early so the store tabs can show them at once. Each list is requested from
 * ApiUrl.requestAllResources(): with carousel=1 the server answers the carousel ("page") effects as
 * a flat array, without it every catalog as [{catelog, effects}]. A list is kept until a later
 * request parses again; listeners hear on the main thread.
 */
public class StorePreloadRequest {

    /**
     * These lists are null until their first successful parse, and a failed parse leaves the
     * previous list in place.
     */
    public static List<FilterEffect> effectFilterPageList;
    public static List<FilterEffectResponse> effectFilterList;
    public static List<StickerEffect> effectStickerPageList;
    public static List<StickerEffectResponse> effectStickerList;

    /**
     * Keys are added from request callbacks and never removed, so a later failure does not unmark
     * an earlier success.
     */
    private static final Set<String> successKeys = Collections.synchronizedSet(new HashSet<String>());

    private interface Parser {
        /**
         * Stores and returns the parsed list, or returns null when the body does not parse.
         */
        List parse(String body);
    }

    /**
     * All four requests start independently and without listeners; their results only fill the
     * static fields.
     */
    public static void requestResources() {
        requestFilterPage(null);
        requestFilterResources(null);
        requestStickerPage(null);
        requestStickerResources(null);
    }

    /**
     * key is the name of the request method, e.g. "requestFilterPage".
     */
    public static boolean isRequestSuccess(String key) {
        return successKeys.contains(key);
    }

    public static void requestFilterPage(OnRequestResultListener listener) {
        request("requestFilterPage", "filter", true, listener, new Parser() {
            @Override
            public List parse(String body) {
                List<FilterEffect> list = FilterEffect.parseJsonArray(body);
                if (list != null) {
                    effectFilterPageList = list;
                }
                return list;
            }
        });
    }

    public static void requestFilterResources(OnRequestResultListener listener) {
        request("requestFilterResources", "filter", false, listener, new Parser() {
            @Override
            public List parse(String body) {
                List<FilterEffectResponse> list = FilterEffectResponse.parseParentJsonArray(body);
                if (list != null) {
                    effectFilterList = list;
                }
                return list;
            }
        });
    }

    public static void requestStickerPage(OnRequestResultListener listener) {
        request("requestStickerPage", "sticker", true, listener, new Parser() {
            @Override
            public List parse(String body) {
                List<StickerEffect> list = StickerEffect.parseJsonArray(body);
                if (list != null) {
                    effectStickerPageList = list;
                }
                return list;
            }
        });
    }

    public static void requestStickerResources(OnRequestResultListener listener) {
        request("requestStickerResources", "sticker", false, listener, new Parser() {
            @Override
            public List parse(String body) {
                List<StickerEffectResponse> list = StickerEffectResponse.parseParentJsonArray(body);
                if (list != null) {
                    effectStickerList = list;
                }
                return list;
            }
        });
    }

    private static void request(final String requestKey, String effectKey, boolean carousel,
                                final OnRequestResultListener listener, final Parser parser) {
        // "key" selects filter or sticker, and the two catalog fields are sent empty. "carousel"
        // is sent only for page lists; otherwise it is left out, and the server then returns every
        // catalog.
        URLRequest request = new URLRequest(ApiUrl.requestAllResources());
        request.addPostParam("key", effectKey);
        request.addPostParam("catelog", "");
        request.addPostParam("category", "");
        if (carousel) {
            request.addPostParam("carousel", "1");
        }
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                // The parser's return value decides success: a body that does not parse is
                // reported like a failed request.
                List list = parser.parse(request.getString());
                if (list != null) {
                    successKeys.add(requestKey);
                }
                notifyListener(listener, list);
            }

            @Override
            public void requestFailed(URLRequest request, int statusCode) {
                notifyListener(listener, null);
            }
        }).start();
    }

    /**
     * A null list reports a failure.
     */
    private static void notifyListener(final OnRequestResultListener listener, final List list) {
        // With no listener, nothing is posted and the result lives only in the static fields.
        if (listener != null) {
            UIUtils.runInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        listener.onSuccessful(list);
                    } else {
                        listener.onFailure();
                    }
                }
            });
        }
    }
}
