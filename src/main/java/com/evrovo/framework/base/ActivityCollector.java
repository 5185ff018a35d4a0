package com.evrovo.framework.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens, newest on top. BaseActivity adds each screen when it is created and
 * removes it when it is destroyed.
 */
public enum ActivityCollector {
    INSTANCE;

    private final Stack<Activity> mStack = new Stack<>();

    public void addActivity(Activity activity) {
        mStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mStack.remove(activity);
    }

    /**
     * The top screen, or null when none is open.
     */
    public Activity peek() {
        return mStack.isEmpty() ? null : mStack.peek();
    }

    public Stack<Activity> getStackList() {
        return mStack;
    }

    /**
     * Takes the screen off the stack at once and finishes it.
     */
    public void killActivity(Activity activity) {
        mStack.remove(activity);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
