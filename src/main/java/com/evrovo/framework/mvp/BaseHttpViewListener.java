package com.evrovo.framework.mvp;

import androidx.annotation.Nullable;

import com.evrovo.framework.bean.HttpErrorItem;

import java.util.List;

/**
 * Callback from a presenter request to the screen that made it.
 */
public interface BaseHttpViewListener<T> {

    /**
     * Success. data is the single result and list the list result; either may be null,
     * depending on the request. code is a number the request defines, such as a page count, and
     * args are extra values the request passes back.
     */
    void setSuccess(@Nullable T data, @Nullable List<T> list, int code, Object... args);

    void setError(HttpErrorItem error, Object... args);
}
