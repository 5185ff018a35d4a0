package com.evrovo.framework.mvp;

/**
 * The view side of a presenter. BaseActivity, BaseFragment and BaseDialogFragment implement it,
 * so a presenter can take any screen as its view; screen-specific view interfaces extend it.
 */
public interface BaseView {
}
