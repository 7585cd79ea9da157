/*
 * Contract for binding annotated view fields from an activity, from a view's descendants, or into
 * any handler object from a given view.
 */
package com.jalvedex.annotations;

import android.app.Activity;
import android.view.View;

public interface ViewInjector {

    /**
     * 通过activity来绑定所有注解了id属性的view
     */
    void inject(Activity activity);

    /**
     * 通过view来绑定所有注解了id属性的descendant view
     */
    void inject(View view);

    /**
     * 自定义方式来绑定
     */
    void inject(Object handler, View view);
}
