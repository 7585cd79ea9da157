/*
 * Fills annotated fields and click handlers of a handler object by reflection. Each inject call
 * builds a ViewFinder over an activity or a root view, then injectObject walks the handler's class
 * chain from the top down and runs injectFields and then injectMethods for each class. The
 * ViewFinder caches every lookup for the length of that one inject call. The singleton holds no
 * state, so inject can be called again on a new view tree.
 */
package com.jalvedex.annotations;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets the @BindView fields and wires the @OnClick methods of a handler and its superclasses
 * (up to the framework classes) from the views of an activity or a view tree.
 */
public final class ViewInjectorImpl implements ViewInjector {

    private static volatile ViewInjectorImpl instance;

    private ViewInjectorImpl() {
    }

    public static ViewInjector registerInstance() {
        // Double-checked locking: because instance is volatile, a thread that skips the lock still
        // sees a fully built object.
        if (instance == null) {
            synchronized (ViewInjectorImpl.class) {
                if (instance == null) {
                    instance = new ViewInjectorImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void inject(Activity activity) {
        injectObject(activity, new ViewFinder(activity, null));
    }

    @Override
    public void inject(View view) {
        injectObject(view, new ViewFinder(null, view));
    }

    @Override
    public void inject(Object handler, View view) {
        // Lets a handler that is not itself a view, such as a fragment, take its fields and clicks
        // from the given view tree.
        injectObject(handler, new ViewFinder(null, view));
    }

    private static void injectObject(Object handler, ViewFinder finder) {
        // Superclasses first, so a subclass binding of the same id wins.
        List<Class<?>> classes = new ArrayList<>();
        // The walk stops at the first java., javax. or android. class, so members declared by
        // framework superclasses are never scanned. Inserting at index 0 puts the topmost class
        // first.
        for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            classes.add(0, cls);
        }
        for (Class<?> cls : classes) {
            injectFields(handler, cls, finder);
            injectMethods(handler, cls, finder);
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static void injectFields(Object handler, Class<?> cls, ViewFinder finder) {
        for (Field field : cls.getDeclaredFields()) {
            BindView bindView = field.getAnnotation(BindView.class);
            if (bindView == null) {
                continue;
            }
            View view = finder.findViewById(bindView.value(), bindView.parentId());
            // When a view is missing, the field keeps its current value instead of being set to
            // null.
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void injectMethods(final Object handler, Class<?> cls, ViewFinder finder) {
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // setAccessible is called once here, so the listener can later invoke private handler
            // methods.
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The method gets the clicked view as its only argument. A method whose
                        // parameters do not fit (View) fails only at click time, with an
                        // IllegalArgumentException that is not caught here.
                        method.invoke(handler, v);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so the handler's own runtime exception or
                        // error surfaces unchanged; a checked cause is wrapped in a
                        // RuntimeException.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            };
            for (int id : onClick.value()) {
                // Click ids are looked up with parentId 0, so they are searched directly in the
                // activity or under the root.
                View view = finder.findViewById(id, 0);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Looks views up in an activity or under a root view, keeping each view found, so a parent
     * shared by several bindings is searched once.
     */
    private static class ViewFinder {

        private final Activity activity;

        private final View root;

        private final Map<ViewInfo, View> views = new HashMap<>();

        ViewFinder(Activity activity, View root) {
            this.activity = activity;
            this.root = root;
        }

        View findViewById(int id, int parentId) {
            ViewInfo info = new ViewInfo();
            info.value = id;
            info.parentId = parentId;
            // containsKey is used rather than a null check on get, so a view cached as null (not
            // found) is not searched for again.
            if (views.containsKey(info)) {
                return views.get(info);
            }
            View view;
            if (parentId != 0) {
                // The parent is looked up through the same cache with parentId 0, and the child is
                // then searched only inside that parent; a missing parent yields null for the
                // child.
                View parent = findViewById(parentId, 0);
                view = parent == null ? null : parent.findViewById(id);
            } else if (activity != null) {
                view = activity.findViewById(id);
            } else {
                view = root.findViewById(id);
            }
            views.put(info, view);
            return view;
        }
    }
}
