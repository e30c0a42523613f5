/*
 * Tracks open activities in one process-wide Stack so they can be closed together. Callers push
 * with addActivity and drop with removeActivity. finishAll finishes every tracked activity, and
 * finishAllExceptLogin skips LoginActivity instances; both then empty the stack.
 */
package com.seldato.book.mgr;

import android.app.Activity;

import com.seldato.book.act.LoginActivity;

import java.util.Stack;

/**
 * Activity 栈管理器
 * <p>
 */

public class ActivityStackManager {

    private static ActivityStackManager instance;
    private Stack<Activity> stack;

    public static ActivityStackManager getInstance() {
        if (null == instance) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (null == stack) {
            stack = new Stack<>();
        }

        stack.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (null == stack) {
            stack = new Stack<>();
        }

        if (stack.contains(activity)) {
            stack.remove(activity);
        }
    }

    public void finishAll() {
        if (null == stack) {
            return;
        }
        for (Activity activity : stack) {
            activity.finish();
        }
        stack.clear();
    }
    /**
     * 除了登录页面，其他页面关闭
     */
    public void finishAllExceptLogin() {
        if (null == stack) {
            return;
        }
        for (Activity activity : stack) {
            if(activity instanceof LoginActivity){
                continue;
            }
            activity.finish();
        }
        // LoginActivity instances stay open but are still dropped from the stack, so a later
        // finishAll no longer reaches them.
        stack.clear();
    }
}
